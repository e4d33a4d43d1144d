/*
 * Starts MainActivity through startMain, waits until the drawer list has an adapter, then prints
 * the action bar title, the tab count, each drawer row with its index, and whether the now-playing
 * bar is visible. It makes no assertions and only prints the main screen's state.
 */
package com.qualaria.playmusic;

import android.view.View;
import android.widget.ListView;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;

import org.junit.Test;

/**
 * The start example: MainActivity created as Android would, with the song server stand-in
 * answering; prints what the main screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + ((PagerSlidingTab) activity.findViewById(R.id.tabs)).getTabCount());
        System.out.println("Drawer rows:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + i + " " + drawer.getAdapter().getItem(i));
        }
        // Any visibility other than VISIBLE, such as GONE or INVISIBLE, is printed as hidden.
        boolean shown = activity.findViewById(R.id.nowplaying).getVisibility() == View.VISIBLE;
        System.out.println("Now-playing bar: " + (shown ? "shown" : "hidden (nothing playing)"));
    }
}
