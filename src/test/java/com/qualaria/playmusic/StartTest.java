/*
 * Robolectric tests of MainActivity's start in three cases: with songs fetched, with no active
 * network, and a second start in the same process after the first host has ended. They rely on
 * startMain, waitUntil and endHost from AppTest and read views by id.
 */
package com.qualaria.playmusic;

import android.content.Context;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.activity.artist.ArtistFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startFillsDrawerFromFetchedSongs() throws Exception {
        final MainActivity activity = startMain();
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);

        assertEquals(15, drawer.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
        // The ended screen lets go of the background service it bound
        endHost();
        // After endHost, the application must have no service connection left bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void startWithoutNetworkShowsErrorState() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start take the error path, so the error layout is shown
        // and the pager is gone.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        // Home opens the empty drawer, which slides in as the screen draws its frames
        shadowOf(activity).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each round draws a frame and idles 20 ms to advance the drawer's slide, for at most 50
        // rounds, about one second of looper time.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            activity.getWindow().getDecorView().draw(new Canvas());
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void reopenedInTheSameProcessStartsAgainWithWorkingSearchTabs() throws Exception {
        MainActivity first = startMain();
        waitUntil(() -> ((ListView) first.findViewById(R.id.left_drawer)).getAdapter() != null);
        endHost();
        // The second start follows endHost in the same process, so state left by the first run
        // must not break the artist tab's search.
        MainActivity activity = startMain();
        waitUntil(() -> ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter() != null);

        View artists = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        ((TextView) artists.findViewById(R.id.screenKeywordEdit)).setText("mara");
        artists.findViewById(R.id.screenSearchBtn).performClick();
        // Idling runs the fragment switch, after which page 1 must hold the ArtistFragment result
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                instanceof ArtistFragment);
    }
}
