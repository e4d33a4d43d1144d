/*
 * Robolectric tests of MainActivity's pager tabs other than search, and of the grid pager opened
 * from the drawer. Data is set up before start through the static PlayQueue.songs list, a file in
 * the music cache path, or PlayerSession saves built by saveSongs and song. Tabs are then selected
 * with setCurrentItem, and waitUntil polls the row counts. searchTab and back work as a pair: the
 * first swaps a tab for its result screen, and the second pops it and checks that the search
 * screen is back with a view.
 */
package com.qualaria.playmusic;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.activity.artist.ArtistFragment;
import com.qualaria.playmusic.activity.folder.FolderDetailFragment;
import com.qualaria.playmusic.activity.queue.QueueDetailFragment;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.HistoryFragment;
import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.model.Song;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.search.ArtistListFragment;
import com.qualaria.playmusic.search.FolderFragment;
import com.qualaria.playmusic.search.QueueFragment;
import com.qualaria.playmusic.search.SimpleAlbumsFragment;
import com.qualaria.playmusic.search.SimpleSongsFragment;
import com.qualaria.playmusic.tictoe.MusicPaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pager's other tabs: the keyword tabs with their result screens, the song lists and the
 * library tabs of the drawer's grid screen.
 */
public class TabsTest extends AppTest {

    @Before
    public void freshTabs() {
        // PlayQueue.songs is static, so a queue left by another test would shift the sizes and
        // indexes asserted here.
        PlayQueue.songs.clear();
    }

    @Test
    public void keywordTabsOpenTheirResultsAndBackRestoresTheSearch() throws Exception {
        new File(MusicPaths.getMusicCachePath()).mkdirs();
        // An empty file named after a song id is placed in the cache path before start, and the
        // folder tab's search for 0004 later expects exactly one row.
        new File(MusicPaths.getMusicCachePath(), "vid0000004.mp3").createNewFile();
        // Two queued songs, with Mara Vell's at index 1, which is the entry the queue search for
        // mara finds.
        PlayQueue.songs.add(Song2.from(song("vid0000006", "Orbit Cafe", "Nine Small Moons", "Low Gravity", "Electronic")));
        PlayQueue.songs.add(Song2.from(song("vid0000004", "Copper Wire Blues", "Mara Vell", "Ironbound", "Blues")));
        MainActivity activity = startMain();
        waitUntil(() -> ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter() != null);

        // The keyword tabs used here are 1 for artists, 4 for folders and 5 for the queue, and
        // each expects a result fragment with the given row count.
        searchTab(activity, 1, "mara", ArtistFragment.class, 2);
        back(activity, 1, ArtistListFragment.class);
        searchTab(activity, 4, "0004", FolderDetailFragment.class, 1);
        back(activity, 4, FolderFragment.class);
        // A tap on a queue result plays that entry and keeps the queue
        ListView queued = searchTab(activity, 5, "mara", QueueDetailFragment.class, 1);
        // Clearing started services leaves only the one started by the tap to be read next.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(queued).performItemClick(0);
        assertEquals("com.qualaria.playmusic.musicplayer.action.PLAY",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The tap keeps the queue at its two songs and points currentIndex at the tapped entry,
        // index 1.
        assertEquals(2, PlayQueue.songs.size());
        assertEquals(1, PlayQueue.currentIndex);
        back(activity, 5, QueueFragment.class);
    }

    @Test
    public void songListTabsShowTheirRowsAndASongTapPlaysIt() throws Exception {
        saveSongs();
        MainActivity activity = startMain();
        FragmentManager manager = activity.getSupportFragmentManager();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Selecting page 2 also makes the pager build the neighbouring page 3, so both can be
        // waited on together.
        pager.setCurrentItem(2);
        // The history page on tab 3 keeps its rows under a different list id.
        waitUntil(() -> rows(page(manager, 2), R.id.screenListView) == 3
                && rows(page(manager, 3), R.id.songYoutubeListView) == 1);
        assertTrue(page(manager, 2) instanceof SimpleSongsFragment && page(manager, 3) instanceof HistoryFragment);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Row 1 is Salt and Cedar, and tapping it fills the queue with all three saved songs and
        // plays that one.
        shadowOf((ListView) page(manager, 2).getView().findViewById(R.id.screenListView)).performItemClick(1);
        assertEquals("com.qualaria.playmusic.musicplayer.action.PLAY",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals(3, PlayQueue.songs.size());
        assertEquals("Salt and Cedar", PlayQueue.songs.get(PlayQueue.currentIndex).getTitle());

        // The second row's more button opens the song menu; add to queue puts it at the end
        ListView saved = (ListView) page(manager, 2).getView().findViewById(R.id.screenListView);
        saved.getAdapter().getView(1, null, saved).findViewById(R.id.moreFunctionLayout).performClick();
        // Item 0 of the song menu is add to queue, which appends the song as the fourth queue
        // entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(4, PlayQueue.songs.size());
        assertEquals("Salt and Cedar", PlayQueue.songs.get(3).getTitle());
        // A row that held another song's art shows the placeholder for a song without any
        View row = saved.getAdapter().getView(0, null, saved);
        ImageView art = (ImageView) row.findViewById(R.id.thumbnailImg);
        // A 1x1 bitmap is set on the reused row's art view before the row is bound again.
        art.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Passing row as the convertView makes the adapter rebind it for position 1, and the image
        // must be reset to the placeholder resource.
        saved.getAdapter().getView(1, row, saved);
        assertEquals(R.drawable.cover_placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(6);
        // Page 6 is the album tab, which shows the two albums among the saved songs.
        waitUntil(() -> rows(page(manager, 6), R.id.screenListView) == 2);
        assertTrue(page(manager, 6) instanceof SimpleAlbumsFragment);
    }

    @Test
    public void libraryTabsShowTheirRows() throws Exception {
        saveSongs();
        MainActivity activity = startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);
        // Drawer row 14 opens the grid screen, and idling lets its transaction run before the grid
        // pager is read.
        shadowOf(drawer).performItemClick(14);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager grid = (ViewPager) activity.findViewById(R.id.gridPager);
        FragmentManager manager = MainActivity.gridFragment.getChildFragmentManager();
        // Expected row counts for grid tabs 0 to 3, in order.
        int[] expected = {1, 2, 3, 2};
        for (int position = 0; position < 4; position++) {
            // The lambda needs a final copy of the loop index.
            final int tab = position;
            grid.setCurrentItem(tab);
            // The grid's child pages are tagged with the grid pager id rather than the main pager
            // id.
            waitUntil(() -> rows(manager.findFragmentByTag("android:switcher:" + R.id.gridPager + ":" + tab),
                    R.id.screenListView) == expected[tab]);
        }
    }

    /** Enters the keyword in the tab's search box and sees its result rows; returns their list. */
    private static ListView searchTab(MainActivity activity, int tab, String keyword, Class<?> result, int count)
            throws Exception {
        FragmentManager manager = activity.getSupportFragmentManager();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        // Idling lets the pager attach the selected page's view before its search box is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) page(manager, tab).getView().findViewById(R.id.screenKeywordEdit)).setText(keyword);
        page(manager, tab).getView().findViewById(R.id.screenSearchBtn).performClick();
        // The wait needs both the switch to the result fragment type and the expected row count.
        waitUntil(() -> result.isInstance(page(manager, tab)) && rows(page(manager, tab), R.id.screenListView) == count);
        return (ListView) page(manager, tab).getView().findViewById(R.id.screenListView);
    }

    /** Back shows the tab's search screen again. */
    private static void back(MainActivity activity, int tab, Class<?> search) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Back pops the result screen, and idling runs the transaction before the tab is checked.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isInstance(page(manager, tab)) && page(manager, tab).getView() != null);
    }

    /** Three saved songs of two albums and two genres, one of them played. */
    private static void saveSongs() {
        PlayerSession session = PlayerSession.getInstance(RuntimeEnvironment.getApplication());
        // Two songs share the album Harbor Lights and the genre Pop, while the third has Ironbound
        // and Blues and is also added to the history.
        session.saveSong(song("vid0000001", "Paper Lanterns", "The Quiet Harbors", "Harbor Lights", "Pop"));
        session.saveSong(song("vid0000002", "Salt and Cedar", "The Quiet Harbors", "Harbor Lights", "Pop"));
        session.saveSong(song("vid0000004", "Copper Wire Blues", "Mara Vell", "Ironbound", "Blues"));
        session.addToHistory(Song2.from(song("vid0000004", "Copper Wire Blues", "Mara Vell", "Ironbound", "Blues")));
    }

    private static Song song(String id, String title, String artist, String album, String genre) {
        // Both setId and setSongId receive the same id.
        Song song = new Song();
        song.setId(id);
        song.setSongId(id);
        song.setTitle(title);
        song.setAuthor(artist);
        song.setAlbum(album);
        song.setGenre(genre);
        return song;
    }

    private static Fragment page(FragmentManager manager, int position) {
        return manager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static int rows(Fragment screen, int listId) {
        // -1 marks a page that is missing or has no view yet, so waits keep polling.
        if (screen == null || screen.getView() == null) return -1;
        return ((ListView) screen.getView().findViewById(listId)).getAdapter().getCount();
    }
}
