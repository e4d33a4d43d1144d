/*
 * Robolectric tests that start MainActivity and drive it through its navigation drawer, its tab
 * strip and pager, its options menu, the back key, the draggable player panel, app broadcasts, and
 * the background services it starts or binds. Several tests change static flags on MainActivity,
 * AppConstants and AppConfig, so freshScreens and restoreFlags set them back around each test.
 * Every interaction is followed by idle(), which runs the main looper so that fragment
 * transactions, broadcasts and posted work finish before the asserts. send and lastValue both
 * build names from BROADCAST, so a value sent under ACTION_x is read back under VALUE_x.
 */
package com.qualaria.playmusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.activity.SettingsActivity;
import com.qualaria.playmusic.activity.artist.ArtistFragment;
import com.qualaria.playmusic.config.AppConfig;
import com.qualaria.playmusic.config.AppConstants;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.PlayQueue;
import com.qualaria.playmusic.fragment.PlayerFragment;
import com.qualaria.playmusic.fragment.YouTubeFragment;
import com.qualaria.playmusic.gui.TabPagerAdapter2;
import com.qualaria.playmusic.gui.gadget.DraggablePanel;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.search.*;
import com.qualaria.playmusic.servicepro.BgService;
import com.qualaria.playmusic.servicepro.TimerService;
import com.qualaria.playmusic.util.MusicServiceHolder;
import com.qualaria.playmusic.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.qualaria.playmusic.activity.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    /**
     * Prefix for both action and extra names; for example, send(activity, "FULL_SCREEN", d) sends
     * the action BROADCAST + "ACTION_FULL_SCREEN" with d under BROADCAST + "VALUE_FULL_SCREEN".
     */
    private static final String BROADCAST = "com.qualaria.playmusic.broadcast.";

    /**
     * isPanelMaximized is a static imported from MainActivity, so it survives from one activity to
     * the next; it is cleared here so that a panel maximized in one test does not change how back
     * is handled in the next.
     */
    @Before
    public void freshScreens() {
        isPanelMaximized = false;
        AppConstants.showHelpEnabled = false;
    }

    /**
     * Two tests set useMusicService to false and one broadcast turns appVisible off; these flags
     * are static, so they are put back here.
     */
    @After
    public void restoreFlags() {
        AppConfig.useMusicService = true;
        AppConstants.appVisible = true;
        AppConstants.showHelpEnabled = false;
    }

    /**
     * rows[i] pairs with screens[i]; drawer rows 0, 6 and 12 are not clicked. Each click must
     * leave that fragment alone in content_frame, resumed, with the row's adapter item as the
     * action bar title.
     */
    @Test
    public void drawerRowShowsItsScreenAloneUnderItsTitle() throws Exception {
        MainActivity activity = started();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View screen = activity.findViewById(R.id.content_frame);
        int[] rows = {1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 13, 14};
        BaseFragment[] screens = {firstTabFragment, secondTabFragment, thirdTabFragment, fourthTabFragment,
                fifthTabFragment, seventhTabFragment, eleventhTabFragment, ninthTabFragment, tenthTabFragment,
                eighthTabFragment, fallbackFragment, gridFragment};
        for (int i = 0; i < rows.length; i++) {
            // The view is null and the position and the id are both the row, which is how the
            // drawer's item listener receives them.
            drawer.performItemClick(null, rows[i], rows[i]);
            // Without this the replace transaction may not have run yet, and findFragmentById
            // would return the previous screen.
            idle();
            assertSame(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            assertTrue(screens[i].isResumed());
            assertEquals(drawer.getAdapter().getItem(rows[i]), activity.getSupportActionBar().getTitle());
            assertEquals(View.VISIBLE, screen.getVisibility());
        }
        // The grid screen carries its own tab strip, separate from the main one, and it must have
        // four tabs.
        assertEquals(4, ((PagerSlidingTab) gridFragment.getView().findViewById(R.id.gridTabs)).getTabCount());

        // The page underneath takes no touches; a tab tap shows the pages again
        drag(activity.getWindow().getDecorView(), 300, 10, 300, 300);
        // drag takes (x1, x2, y1, y2), so this is a leftward swipe from x 300 to 10 at y 300,
        // which would normally turn the pager; it stays on page 0 because content_frame covers it.
        assertEquals(0, pager.getCurrentItem());
        ((ViewGroup) ((PagerSlidingTab) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(View.GONE, screen.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tabStripShowsIconsAndFollowsTapsAndSwipes() throws Exception {
        MainActivity activity = started();
        PagerSlidingTab tabs = (PagerSlidingTab) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // The first eight tab views are ImageViews, and each must show the drawable that the
        // adapter gives for its position.
        for (int i = 0; i < 8; i++) {
            ImageView icon = (ImageView) strip.getChildAt(i);
            assertEquals(((TabPagerAdapter2) pager.getAdapter()).getPageIcon(i),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // A leftward swipe of 290 px at y 20 across the pager itself moves one page, from 0 to 1.
        drag(pager, 300, 10, 20, 20);
        assertEquals(1, pager.getCurrentItem());
        assertIndicatorUnder(tabs, strip.getChildAt(1));
        strip.getChildAt(5).performClick();
        assertEquals(5, pager.getCurrentItem());
        assertIndicatorUnder(tabs, strip.getChildAt(5));
        // A page's view that the pager drops and makes again registers no second receiver
        for (int page : new int[]{0, 3}) {
            pager.setCurrentItem(page, false);
            idle();
            // Receivers are counted on the application, which is where a page's registration shows
            // up here.
            int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
            // Page 7 is the page the test uses to take the pager away from the page being checked;
            // after returning, the count must match the one taken before.
            pager.setCurrentItem(7, false);
            idle();
            pager.setCurrentItem(page, false);
            idle();
            assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        }
    }

    @Test
    public void optionsMenuItemsDoWhatTheySay() throws Exception {
        MainActivity activity = started();
        RoboMenu menu = new RoboMenu(activity);
        // Fills the RoboMenu the same way the framework would, so that findItem finds the real
        // menu items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);

        // Settings is started directly, so the next started activity is the settings screen
        // itself.
        assertEquals(SettingsActivity.class.getName(), click(activity, menu, R.id.actionSettings).getComponent().getClassName());

        // Feedback and share are started through a chooser, so the real intent is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = click(activity, menu, R.id.actionFeedBack).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("market://details?id=com.qualaria.playmusic", click(activity, menu, R.id.actionRate).getDataString());
        assertEquals("http://localhost:8765/app", click(activity, menu, R.id.actionOtherApp).getDataString());
        Intent share = click(activity, menu, R.id.actionShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        click(activity, menu, R.id.actionSleepTime);
        // The sleep-timer item starts no activity; it shows a dialog with four choices.
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);

        // The starting value is read rather than assumed, so the test holds whatever the default
        // is; two toggles must flip the check mark and then restore it.
        boolean autoCache = AppConstants.autoCacheEnabled;
        click(activity, menu, R.id.actionAutoCachePlaying);
        assertEquals(!autoCache, menu.findItem(R.id.actionAutoCachePlaying).isChecked());
        click(activity, menu, R.id.actionAutoCachePlaying);
        assertEquals(autoCache, menu.findItem(R.id.actionAutoCachePlaying).isChecked());

        click(activity, menu, R.id.actionSelectNationTop);
        AlertDialog nations = ShadowAlertDialog.getLatestAlertDialog();
        // The rows of the region dialog sit in the first child of its custom view; row 1 is
        // expected to select the "GB" region and close the dialog.
        ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(nations).getView()).getChildAt(0);
        rows.getChildAt(1).performClick();
        assertFalse(nations.isShowing());
        assertEquals("GB", MusicServiceHolder.getInstance(activity).getRegion().getId());
        // showedToast checks that the first message appeared at any point; the second assert
        // requires the other message to be the one shown last.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.vgmq25r2e494w05dfkc7yoqroop4w6vevn6l0lzdw)));
        assertEquals(activity.getString(R.string.ouc1xgd5o3la4x1hdx_tzkv0li__5i4aps_bjusw1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesResultPageThenMinimizesPanelThenAsksToExit() throws Exception {
        MainActivity activity = started();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 1 is the search screen; the keyword and button are on its view.
        pager.setCurrentItem(1);
        idle();
        View search = page(activity, 1).getView();
        ((EditText) search.findViewById(R.id.screenKeywordEdit)).setText("Harbor");
        search.findViewById(R.id.screenSearchBtn).performClick();
        idle();
        // The search result replaces the page fragment under the same pager tag, and back brings
        // the list screen back under that tag.
        assertTrue(page(activity, 1) instanceof ArtistFragment);
        activity.onBackPressed();
        idle();
        assertTrue(page(activity, 1) instanceof ArtistListFragment);

        // With the music service flag off, the play-status broadcast is what opens and maximizes
        // the panel.
        AppConfig.useMusicService = false;
        send(activity, "STATUS_YOUTUBE_PLAYING", BROADCAST + "DATA_YOUTUBE_PLAY");
        DraggablePanel panel = (DraggablePanel) activity.findViewById(R.id.draggable_panel);
        assertTrue(panel.isMaximized());
        activity.onBackPressed();
        assertFalse(panel.isMaximized());
        // This back only minimizes the panel, so no exit dialog has been shown yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each exitDialogButton call presses back again. The neutral button opens the app's store
        // page, the negative button only closes the dialog, and only the positive button finishes
        // the activity.
        exitDialogButton(activity, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.qualaria.playmusic", nextActivity().getDataString());
        assertFalse(exitDialogButton(activity, AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertFalse(activity.isFinishing());
        exitDialogButton(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelHoldsPlayersResizesAndReportsDrags() throws Exception {
        MainActivity activity = started();
        DraggablePanel panel = (DraggablePanel) activity.findViewById(R.id.draggable_panel);
        FragmentManager fm = activity.getSupportFragmentManager();
        // The panel holds two fragments: the video player in the top container and the player
        // controls in the bottom one.
        assertTrue(fm.findFragmentById(R.id.gui_panel_top_container) instanceof YouTubeFragment);
        assertTrue(fm.findFragmentById(R.id.gui_panel_bottom_container) instanceof PlayerFragment);
        View top = panel.findViewById(R.id.gui_panel_top_container);
        send(activity, "FULL_SCREEN", BROADCAST + "DATA_FULL_SCREEN");
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Full screen sets the top container to the display height.
        assertEquals(size.y, top.getLayoutParams().height);
        send(activity, "FULL_SCREEN", BROADCAST + "DATA_MINIMIZE_SCREEN");
        // Minimizing sets it to 200 dp in pixels; at density 1.5 that is (int) (200 * 1.5) = 300.
        assertEquals((int) (200 * activity.getResources().getDisplayMetrics().density), top.getLayoutParams().height);

        AppConfig.useMusicService = false;
        send(activity, "STATUS_YOUTUBE_PLAYING", BROADCAST + "DATA_YOUTUBE_PLAY");
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle();
        // A vertical drag down from y 10 to y 200 at x 10 minimizes the panel, and the panel
        // reports it as the VIEW_DRAG value.
        drag(panel, 10, 10, 10, 200);
        assertFalse(panel.isMaximized());
        assertEquals(BROADCAST + "DATA_VIEW_MINIMIZE", lastValue("VIEW_DRAG_PLAY_TUBE"));
        idle();
        // This drag starts 10 px above the bottom of the top container and moves 190 px up, which
        // maximizes the panel.
        drag(panel, top.getLeft() + 10, top.getLeft() + 10, top.getBottom() - 10, top.getBottom() - 200);
        assertTrue(panel.isMaximized());
        assertEquals(BROADCAST + "DATA_VIEW_MAXIMIZE", lastValue("VIEW_DRAG_PLAY_TUBE"));

        // Minimized, a sideways drag closes it and stops the video; the pause that follows leaves
        // it closed until the next song tap
        drag(panel, 10, 10, 10, 200);
        // After minimizing, a horizontal drag that moves left by one full width of the top
        // container dismisses the panel.
        drag(panel, top.getLeft() + 10, top.getLeft() + 10 - top.getWidth(), top.getTop() + 10, top.getTop() + 10);
        // The last playing-status value is the stop value, and the last drag value is reset to the
        // play value.
        assertEquals(BROADCAST + "DATA_YOUTUBE_STOP", lastValue("STATUS_YOUTUBE_PLAYING"));
        assertEquals(BROADCAST + "DATA_YOUTUBE_PLAY", lastValue("VIEW_DRAG_PLAY_TUBE"));
        assertEquals(View.GONE, panel.getVisibility());
        // A new play broadcast, standing in for a song tap, shows the panel again.
        send(activity, "STATUS_YOUTUBE_PLAYING", BROADCAST + "DATA_YOUTUBE_PLAY");
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void bgServiceCountsDownToScreenWhichStopsIt() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainActivity activity = started();
        // Starting the activity starts BgService before anything else is asserted.
        assertEquals(BgService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // counter 0 runs checkForAds, -1 stops the service
        waitUntil(() -> activity.getSharedPreferences("play_music_prefs", Context.MODE_PRIVATE).getBoolean("running", false));
        waitUntil(() -> app.getUnboundServiceConnections().contains(activity));
        assertEquals(BgService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void timerServiceServesBoundClientsLikeBgService() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerService.class);
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, intent).create();
        // onBind is called directly and its binder is wrapped in a Messenger, standing in for a
        // bound client.
        Messenger server = new Messenger(service.get().onBind(intent));
        List<String> got = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both reply kinds become one string: what 3 gives "ab" + arg1 + "cd", for example
                // arg1 -5 gives "ab-5cd"; any other reply gives its "str1" string.
                got.add(msg.what == 3 ? "ab" + msg.arg1 + "cd" : msg.getData().getString("str1"));
            }
        });
        // Message what 1 with replyTo set registers the client; the first two replies must be
        // equal and start with "ab-".
        server.send(message(1, client));
        waitUntil(() -> got.size() >= 2);
        assertEquals(got.get(0), got.get(1));
        assertTrue(got.get(0).startsWith("ab-"));
        // Message what 2 must stop the replies: after 1.2 seconds of real time, no new reply has
        // arrived.
        server.send(message(2, client));
        idle();
        int count = got.size();
        Thread.sleep(1200);
        idle();
        assertEquals(count, got.size());
        service.destroy();
    }

    @Test
    public void screenReactsToAdsHelpAndSongStatusBroadcasts() throws Exception {
        MainActivity activity = started();
        // With visibility stored as false, the ads broadcast sets the static appVisible to false.
        PrefsHelper.getInstance(activity).setVisible(false);
        send(activity, "DISPLAY_ADS", null);
        assertFalse(AppConstants.appVisible);

        send(activity, "DISPLAY_HELP_US", null);
        // When showHelp is not set, the help broadcast starts no activity; once it is set, the
        // same broadcast opens the app's page.
        assertNull(nextActivity());
        MusicServiceHolder.getInstance(activity).setShowHelp(true);
        send(activity, "DISPLAY_HELP_US", null);
        assertEquals("http://localhost:8765/app", nextActivity().getDataString());

        // a song MusicService starts playing shows in the bar
        Song2 song = new Song2();
        song.setTitle("Paper Lanterns");
        song.setDataPath("/sdcard/lanterns.mp3");
        // Source type 1 makes the service play from the song's data path.
        song.setSourceType(1);
        PlayQueue.songs = new ArrayList<>(Arrays.asList(song));
        PlayQueue.currentIndex = 0;
        // Gives the shadow MediaPlayer a 1000 ms song with no preparation delay for that path;
        // without it, opening the path would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getDataPath()), new MediaInfo(1000, 0));
        // A separately built MusicService plays the queue, and the activity's now-playing bar must
        // show the title once playback starts.
        Robolectric.buildService(MusicService.class, new Intent("com.qualaria.playmusic.musicplayer.action.PLAY"))
                .create().startCommand(0, 1);
        View bar = activity.findViewById(R.id.nowplaying);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(song.getTitle(), ((TextView) bar.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Drawer tests click adapter rows, so this waits for the activity to set the adapter before
     * returning.
     */
    private MainActivity started() throws InterruptedException {
        MainActivity activity = startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getAdapter() != null);
        return activity;
    }

    /**
     * Runs every task queued on the main looper, including broadcast deliveries and fragment
     * transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sends ACTION_name with the data under VALUE_name, as the app's senders do. */
    private static void send(Context context, String name, String data) {
        // The data may be null; several broadcasts here carry no value.
        context.sendBroadcast(new Intent(BROADCAST + "ACTION_" + name).putExtra(BROADCAST + "VALUE_" + name, data));
        idle();
    }

    private static Message message(int what, Messenger replyTo) {
        // The message has no target; Messenger.send addresses it to the server's handler.
        Message message = Message.obtain(null, what);
        message.replyTo = replyTo;
        return message;
    }

    /**
     * Selects the item as the options panel would and returns the next started activity, which is
     * null for items that only show a dialog or toggle a check.
     */
    private static Intent click(MainActivity activity, RoboMenu menu, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
        return nextActivity();
    }

    private static Fragment page(MainActivity activity, int position) {
        // Tag that FragmentPagerAdapter gives the fragments it adds; for example, position 1 gives
        // "android:switcher:" + the pager id + ":1".
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /**
     * Each call presses back first, so the caller must already have left result pages and
     * minimized the panel for the exit dialog to appear.
     */
    private static AlertDialog exitDialogButton(MainActivity activity, int button) {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** A drag from (x1, y1) to (x2, y2). */
    private static void drag(View view, float x1, float x2, float y1, float y2) {
        // Every event shares one down time. Ten MOVE events 10 ms apart step evenly along the
        // line; for example, x from 300 to 10 gives 271, 242 and so on to 10. UP follows at down +
        // 110.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2, y2, 0));
        // Lets any work posted by the gesture, such as page settling or panel callbacks, run
        // before the caller asserts.
        idle();
    }

    /** The value of the last ACTION_name broadcast sent. */
    private static String lastValue(String name) {
        String value = null;
        // Every broadcast sent so far is scanned and the last match wins; the result is null when
        // none matched.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            value = intent.getAction().equals(BROADCAST + "ACTION_" + name) ? intent.getStringExtra(BROADCAST + "VALUE_" + name) : value;
        }
        return value;
    }

    private static void assertIndicatorUnder(PagerSlidingTab tabs, View tab) {
        // The strip is drawn into a recording canvas. The last rectangle drawn is taken as the
        // indicator, which must lie within 0.5 px of the tab's edges and use the tab color, while
        // the tab itself must be inside the visible scroll window.
        Canvas canvas = new Canvas();
        tabs.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertTrue(tab.getLeft() >= tabs.getScrollX() && tab.getRight() <= tabs.getScrollX() + tabs.getWidth());
        assertEquals(tab.getLeft(), drawn.getLastDrawnRect().left, 0.5f);
        assertEquals(tab.getRight(), drawn.getLastDrawnRect().right, 0.5f);
        assertEquals(tabs.getResources().getColor(R.color.color_tab_pager), drawn.getLastDrawnRect().paint.getColor());
    }
}
