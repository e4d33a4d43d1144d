/*
 * Drives MainActivity's pager tabs, the drawer's library screen, the settings tab,
 * SettingsActivity and the YouTube panel through Robolectric. Each test first seeds the
 * PlayerSession store, then checks adapter counts, started service intents, broadcasts and
 * dialogs. Loads run in the background, so results are awaited with waitUntil, which idles the
 * main looper. List rows can be clicked only after layout() has created child views. resetState
 * restores the static flags and queue that the tests change.
 */
package com.qualaria.playmusic;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.google.android.youtube.player.StandInYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer;
import com.qualaria.playmusic.activity.*;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.*;
import com.qualaria.playmusic.gui.gadget.DraggablePanel;
import com.qualaria.playmusic.gui.loadmore.LoadMoreListView;
import com.qualaria.playmusic.model.*;
import com.qualaria.playmusic.tictoe.MusicPaths;
import com.qualaria.playmusic.util.MusicServiceHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history, library, settings and YouTube screens and the store behind them. */
public class LibraryScreensTest extends AppTest {
    /**
     * Action and extra names are built by appending to these prefixes: broadcasts under BROADCAST,
     * MusicService commands under ACTION.
     */
    private static final String BROADCAST = "com.qualaria.playmusic.broadcast.";
    private static final String ACTION = "com.qualaria.playmusic.musicplayer.action.";

    @Before
    public void resetState() {
        AppConfig.useMusicService = true;
        PlayQueue.songs.clear();
        AppConstants.autoCacheSongEnabled = false;
        MainState.searchKeyword = "";
    }

    @Test
    public void historyScreenListsPlaysAndActsOnSongs() throws Exception {
        PlayerSession store = store();
        // Seven plays with ids vid0000001 to vid0000007.
        for (int i = 1; i <= 7; i++) {
            store.addToHistory(song("vid000000" + i, "Song " + i));
        }
        MainActivity activity = startLoaded();
        View view = pagerPage(activity, 3);
        final ListView history = (ListView) view.findViewById(R.id.songYoutubeListView);
        final LoadMoreListView top = (LoadMoreListView) view.findViewById(R.id.songYoutubeTopListView);
        // History shows all seven plays, while the top list's first page holds five.
        waitUntil(() -> history.getAdapter().getCount() == 7 && top.getAdapter().getCount() == 5);

        // Load more pages the top list; a reload on a song status keeps every page
        layout(top);
        // An idle scroll state on a laid-out list loads the next page, which brings the top list
        // to 7.
        top.onScrollStateChanged(top, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(7, top.getAdapter().getCount());
        store.addToHistory(song("vid0000008", "Song 8"));
        // Only the history's count is awaited; the top list must show 8 too, so the reload keeps
        // the extra page.
        songStatus(activity);
        waitUntil(() -> history.getAdapter().getCount() == 8);
        assertEquals(8, top.getAdapter().getCount());

        // A row tap plays the song through the queue and MusicService
        layout(history);
        // Plays the second row, so the queue's current index becomes 1.
        shadowOf(history).performItemClick(1);
        assertEquals(ACTION + "PLAY", lastStartedService().getAction());
        assertEquals(1, PlayQueue.currentIndex);

        // The more button's menu: add to queue (at the end), play next (after the current song),
        // details (fetched and saved, shown at once in the saved-songs tab)
        View more = history.getChildAt(0).findViewById(R.id.moreFunctionLayout);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Items 0, 1 and 2 are add to queue, play next and details. The queue holds 8 after the
        // tap; add puts Song 8 at index 9 and play next puts it at index 2, right after current
        // index 1, which makes 10.
        for (int which = 0; which < 3; which++) {
            more.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        }
        assertEquals(10, PlayQueue.songs.size());
        assertEquals("Song 8", PlayQueue.songs.get(9).getTitle());
        assertEquals("Song 8", PlayQueue.songs.get(2).getTitle());
        // Details fetches the song from the server and saves it, so the store gains exactly one
        // saved song.
        waitUntil(() -> store.getSavedSongs().size() == 1);
        View saved = pagerPage(activity, 2);
        waitUntil(() -> ((ListView) saved.findViewById(R.id.screenListView)).getAdapter().getCount() == 1);

        // Clean history asks first
        tap(view, R.id.cleanHistoryLayout);
        // The positive button confirms; the history list then empties.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> history.getAdapter().getCount() == 0);

        // The queue tab lists the song where it was played, queued and put next
        View queueTab = pagerPage(activity, 5);
        ((TextView) queueTab.findViewById(R.id.screenKeywordEdit)).setText("Song 8");
        tap(queueTab, R.id.screenSearchBtn);
        final ListView queued = (ListView) pagerPage(activity, 5).findViewById(R.id.screenListView);
        // Three rows, one for each place Song 8 now holds in the queue: 1, 2 and 9.
        waitUntil(() -> queued.getAdapter().getCount() == 3);
    }

    @Test
    public void libraryScreenListsRefreshesOnSongStatusAndPlays() throws Exception {
        PlayerSession store = store();
        store.saveSong(song("vid0000004", "Copper Wire Blues").toSong());
        store.addToHistory(song("vid0000001", "Paper Lanterns"));
        MainActivity activity = startLoaded();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 9, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        final ListView subscribe = (ListView) view.findViewById(R.id.artistSubscribeListView);
        final ListView youtube = (ListView) view.findViewById(R.id.artistYoutubeListView);
        // One saved song in the subscribe list and one played song in the YouTube list.
        waitUntil(() -> subscribe.getAdapter().getCount() == 1 && youtube.getAdapter().getCount() == 1);

        // A song status broadcast reloads the lists
        store.addToHistory(song("vid0000002", "Salt and Cedar"));
        songStatus(activity);
        waitUntil(() -> youtube.getAdapter().getCount() == 2);

        layout(subscribe);
        // Tapping the saved song queues and plays it; with one song queued, the more menu's add
        // below puts vid0000002 at index 1.
        shadowOf(subscribe).performItemClick(0);
        assertEquals(ACTION + "PLAY", lastStartedService().getAction());
        assertEquals("vid0000004", PlayQueue.songs.get(PlayQueue.currentIndex).getSongId());

        // The more button's menu acts as History's
        layout(youtube);
        youtube.getChildAt(0).findViewById(R.id.moreFunctionLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("vid0000002", PlayQueue.songs.get(1).getSongId());
    }

    @Test
    public void settingsTabDialogsStoreActAndReport() throws Exception {
        PlayerSession store = store();
        store.addToHistory(song("vid0000001", "Paper Lanterns"));
        store.addSong(new Song());
        // A file in the music cache that clean cache must delete.
        File cached = new File(MusicPaths.getMusicCachePath(), "vid0000001.mp3");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        MainActivity activity = startLoaded();
        View view = pagerPage(activity, 7);
        String[] ids = activity.getResources().getStringArray(R.array.util_region_ids);
        String[] names = activity.getResources().getStringArray(R.array.util_region_names);

        // Region and YouTube region: the tapped row is stored and its name shown
        tap(view, R.id.regionLayout);
        // Rows of the region dialog carry their position as tag, so tag 1 selects ids[1] and
        // names[1].
        dialogView().findViewWithTag(1).performClick();
        assertEquals(ids[1], MusicServiceHolder.getInstance(activity).getRegion().getId());
        assertEquals(names[1], text(view, R.id.nameRegionTxt));
        tap(view, R.id.regionYoutubeLayout);
        dialogView().findViewWithTag(2).performClick();
        assertEquals(ids[2], MusicServiceHolder.getInstance(activity).getRegionYoutube().getId());
        assertEquals(names[2], text(view, R.id.nameRegionYoutubeTxt));

        // Sleep timer: 15 minutes later playback is stopped
        tap(view, R.id.setTimeSleepLayout);
        // Item 1 is the 15-minute choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("15 minutes", text(view, R.id.valueTimeSleepTxt));
        // Advancing the main looper's clock 15 minutes fires the sleep timer, which sends STOP to
        // MusicService.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.MINUTES);
        assertEquals(ACTION + "STOP", lastStartedService().getAction());

        // Reset score and clean cache confirm, act and report
        confirm(view, R.id.resetScoreFavorAllSongLayout);
        // After the reset, the top-songs query returns nothing.
        assertTrue(store.getTopSongs(0, 5).isEmpty());
        confirm(view, R.id.cleanCacheSongLayout);
        // Clean cache ends the process and finishes the activity, and the file and queue must be
        // gone.
        waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(activity.isFinishing());
        assertFalse(cached.exists());
        assertTrue(PlayQueue.songs.isEmpty());
    }

    @Test
    public void settingsActivityFromMenuShowsValuesAndOpensActions() throws Exception {
        // A stored keyword gives the search tab (page 0) one row.
        store().addKeyword("lantern");
        MainActivity main = startLoaded();
        final ListView keywords = (ListView) pagerPage(main, 0).findViewById(R.id.songListView);
        waitUntil(() -> keywords.getAdapter().getCount() == 1);
        shadowOf(main).clickMenuItem(R.id.actionSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(text(view, R.id.versionTxt).endsWith("1.0"));
        // The most-listen count is shown as 20.
        assertEquals("20", text(view, R.id.valueNumberMostListenTxt));

        // The check boxes store their values
        tap(view, R.id.autoCacheSongCheckBox);
        tap(view, R.id.autoPlaySongCheckBox);
        // Both check boxes start unchecked here, so one tap each turns both settings on.
        assertTrue(MusicServiceHolder.getInstance(activity).isAutoCacheSong());
        assertTrue(AppConstants.autoCacheSongEnabled);
        assertTrue(MusicServiceHolder.getInstance(activity).isAutoPlaySong());

        // Clean keywords confirms, acts and reports; the search tab behind lists none at once
        confirm(view, R.id.cleanKeySearchLayout);
        // The store's history list must be empty after the keyword clean.
        assertTrue(store().getHistory().isEmpty());
        waitUntil(() -> keywords.getVisibility() == View.GONE);

        // Sound effects: a toast without a system panel, else the panel
        tap(view, R.id.soundEffectLayout);
        // No activity resolves the effects panel intent yet, so the tap shows a toast.
        assertEquals(activity.getString(R.string.hieokvn_6jrauqyl_29kytmx3cavbiyzi3qkab0k6), ShadowToast.getTextOfLatestToast());
        Intent panel = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "EffectsPanel";
        // Registering a resolver for the panel action makes the next tap start that panel for a
        // result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(panel, info);
        tap(view, R.id.soundEffectLayout);
        assertEquals(panel.getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Rate, share, feedback and about
        tap(view, R.id.rateLayout);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tap(view, R.id.shareLayout);
        // Share and feedback go through a chooser, so chosen() unwraps the inner intent.
        assertEquals(Intent.ACTION_SEND, chosen(activity).getAction());
        tap(view, R.id.feedbackLayout);
        assertEquals(Intent.ACTION_SENDTO, chosen(activity).getAction());
        tap(view, R.id.aboutLayout);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Home leaves the settings
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youtubePanelPlaysTappedSongAndFollowsCommands() throws Exception {
        // false sends playback to the YouTube panel instead of MusicService; the finally block
        // restores it for later tests.
        AppConfig.useMusicService = false;
        try {
            store().addToHistory(song("vid0000001", "Paper Lanterns"));
            MainActivity activity = startLoaded();
            View view = pagerPage(activity, 3);
            final ListView history = (ListView) view.findViewById(R.id.songYoutubeListView);
            waitUntil(() -> history.getAdapter().getCount() == 1);
            layout(history);
            shadowOf(history).performItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            // The row tap sets PlayerFragment.currentSong and maximizes the panel.
            assertEquals("vid0000001", PlayerFragment.currentSong.getVideoId());
            DraggablePanel panel = (DraggablePanel) activity.findViewById(R.id.draggable_panel);
            assertTrue(panel.isMaximized());
            YouTubeFragment fragment = (YouTubeFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.gui_panel_top_container);
            StandInYouTubePlayer player = player(fragment);
            assertEquals("vid0000001", player.getVideoId());
            assertTrue(player.isPlaying());

            // Pause: its event goes out on the panel's channel and does not restart the video
            youtube(activity, "PAUSE");
            assertFalse(player.isPlaying());
            // After PAUSE, the last VIEW_DRAG_PLAY_TUBE broadcast carries DATA_YOUTUBE_PLAY, while
            // the player stays paused.
            assertEquals(BROADCAST + "DATA_YOUTUBE_PLAY", lastBroadcast("VIEW_DRAG_PLAY_TUBE"));
            youtube(activity, "RESUME");
            assertTrue(player.isPlaying());
            String[] commands = {"NEXT", "PREV", "COMPLETE"};
            // NEXT, PREV and COMPLETE each load whatever currentSong holds at that moment:
            // vid0000002, vid0000003 and vid0000004 in turn.
            for (int i = 0; i < 3; i++) {
                PlayerFragment.currentSong = song("vid000000" + (i + 2), "Next");
                youtube(activity, commands[i]);
                assertEquals("vid000000" + (i + 2), player.getVideoId());
            }
            // An ended video reaches COMPLETE, which loads the current song (the stand-in player
            // holds the fragment's listener, as the real player would)
            PlayerFragment.currentSong = song("vid0000005", "Next");
            Field listener = StandInYouTubePlayer.class.getDeclaredField("stateListener");
            listener.setAccessible(true);
            ((YouTubePlayer.PlayerStateChangeListener) listener.get(player)).onVideoEnded();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("vid0000005", player.getVideoId());

            // Fullscreen and orientation
            fragment.onFullscreen(true);
            // Fullscreen on broadcasts DATA_FULL_SCREEN; a portrait configuration then broadcasts
            // DATA_MINIMIZE_SCREEN.
            assertEquals(BROADCAST + "DATA_FULL_SCREEN", lastBroadcast("FULL_SCREEN"));
            Configuration config = new Configuration(activity.getResources().getConfiguration());
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            activity.onConfigurationChanged(config);
            assertEquals(BROADCAST + "DATA_MINIMIZE_SCREEN", lastBroadcast("FULL_SCREEN"));

            // Back minimizes the panel, and the player loses its controls
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(panel.isMaximized());
            // A minimized panel switches the player to the chromeless style.
            assertEquals(YouTubePlayer.PlayerStyle.CHROMELESS, player.getPlayerStyle());
        } finally {
            AppConfig.useMusicService = true;
        }
    }

    /**
     * Sends a YouTube status command and idles the looper, so receivers have acted before the
     * caller asserts.
     */
    private static void youtube(MainActivity activity, String command) {
        Intent intent = new Intent(BROADCAST + "ACTION_STATUS_YOUTUBE_PLAYING");
        intent.putExtra(BROADCAST + "VALUE_STATUS_YOUTUBE_PLAYING", BROADCAST + "DATA_YOUTUBE_" + command);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song status as MusicService sends it. */
    private static void songStatus(MainActivity activity) {
        // No looper idle here; callers follow with waitUntil, which idles.
        Intent intent = new Intent(BROADCAST + "ACTION_STATUS_SONG_PLAYING");
        intent.putExtra(BROADCAST + "VALUE_STATUS_SONG_PLAYING", "playing");
        activity.sendBroadcast(intent);
    }

    /** The value of the last broadcast named name. */
    private static String lastBroadcast(String name) {
        // Scans every broadcast in send order and keeps the last match's value; null when none
        // matched.
        String last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals(BROADCAST + "ACTION_" + name)) {
                last = intent.getStringExtra(BROADCAST + "VALUE_" + name);
            }
        }
        return last;
    }

    /** The intent inside the chooser that was started last. */
    private static Intent chosen(SettingsActivity activity) {
        // A chooser intent carries the real intent in EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static PlayerSession store() {
        return PlayerSession.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the fragment's private youTubePlayer field through reflection.
     */
    private static StandInYouTubePlayer player(YouTubeFragment fragment) throws Exception {
        Field field = YouTubeFragment.class.getDeclaredField("youTubePlayer");
        field.setAccessible(true);
        return (StandInYouTubePlayer) field.get(fragment);
    }

    /** Taps the row, confirms, and sees the result dialog that follows. */
    private static void confirm(View view, int row) throws Exception {
        view.findViewById(row).performClick();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a newer dialog than the confirmation to become the latest one and be showing,
        // which is the result report.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static View dialogView() {
        // The decor view lets findViewWithTag search the dialog's rows.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static Intent lastStartedService() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The last service start; the list must not be empty.
        return started.get(started.size() - 1);
    }

    /**
     * songId and videoId get the same id, so both queue lookups and the YouTube player see it.
     */
    private static Song2 song(String id, String title) {
        Song2 song = new Song2();
        song.setSongId(id);
        song.setVideoId(id);
        song.setTitle(title);
        return song;
    }

    /** MainActivity once its songs are fetched (drawer and panel set up). */
    private static MainActivity startLoaded() throws Exception {
        MainActivity activity = startMain();
        // The drawer gets its adapter only after the song fetch completes.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter() != null);
        return activity;
    }

    /** Shows the pager's page and returns its fragment's view. */
    private static View pagerPage(MainActivity activity, int page) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Idling lets the pager create the page's fragment under the
        // "android:switcher:<pagerId>:<position>" tag used below.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return fragment.getView();
    }

    private static void layout(View view) {
        // A fixed 480 by 800 measure and layout makes list views create their row views, which
        // getChildAt and performItemClick need.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
