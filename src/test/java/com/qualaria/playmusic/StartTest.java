package com.qualaria.playmusic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startShowsEightTabsAndFillsDrawerFromFetchedSongs() throws Exception {
        final MainActivity activity = startMain();
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);

        assertEquals(8, ((PagerSlidingTab) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(15, drawer.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void startWithoutNetworkShowsErrorState() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
    }
}
