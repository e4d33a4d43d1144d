/*
 * Robolectric tests that drive the search tab of MainActivity, started through startMain, and
 * check its views, toasts and started activities. Each test first calls searchPage, which waits
 * until the drawer list has an adapter, and only then reads pager page 0's view. The result
 * screens live in the child fragment manager of page 0, so page is applied twice: once to the
 * activity's manager and once to that child manager. Because MainState fields are static, the
 * @Before method resets the keyword and result flag so that one test's search does not carry into
 * the next.
 */
package com.qualaria.playmusic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.activity.MainActivity;
import com.qualaria.playmusic.activity.MainState;
import com.qualaria.playmusic.activity.playlist.PlaylistFragment;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.search.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search tab (pager position 0): keyword search, its history, the more-apps list and the
 * album pick that turns the tab into a playlist.
 */
public class SearchTest extends AppTest {

    @Before
    public void freshSearchTab() {
        // Static fields keep their values between tests, so an earlier test's keyword and result
        // view are cleared here.
        MainState.searchKeyword = "";
        MainState.showResult = false;
    }

    @Test
    public void keywordSearchShowsSongsAndAlbumsAndListsTheKeyword() throws Exception {
        MainActivity activity = startMain();
        View root = searchPage(activity);
        TextView field = (TextView) root.findViewById(R.id.searchText);

        // With the field still empty, the button produces a toast, and its text must equal the
        // string resource.
        root.findViewById(R.id.searchBtn).performClick();
        assertEquals(activity.getString(R.string.kgkpyqosk45pib2hchpoxn62jjts3r151dgqknodf), ShadowToast.getTextOfLatestToast());

        field.setText("lantern");
        // The keyboard's done action submits the typed keyword.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The result pages are children of pager page 0, looked up with the same tag pattern.
        FragmentManager results = page(activity.getSupportFragmentManager(), 0).getChildFragmentManager();
        // rows gives -1 until a page and its view exist, so the wait polls until result pages 0
        // and 1 both hold two rows.
        waitUntil(() -> rows(page(results, 0)) == 2 && rows(page(results, 1)) == 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultSearchLayout).getVisibility());

        // The saved keyword shows in the history list of the info view
        field.performClick();
        // Within the search page, songListView is the list that holds the keyword history.
        ListView history = (ListView) root.findViewById(R.id.songListView);
        waitUntil(() -> history.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.infoSearchLayout).getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void historyRowSearchesAgainAndItsIconRemovesIt() throws Exception {
        // A keyword stored in the session before start must come up as the only history row.
        PlayerSession.getInstance(RuntimeEnvironment.getApplication()).addKeyword("moons");
        MainActivity activity = startMain();
        View root = searchPage(activity);
        ListView history = (ListView) root.findViewById(R.id.songListView);
        waitUntil(() -> history.getAdapter().getCount() == 1);

        // Clicking the history row puts its keyword back into the field and runs the search again.
        shadowOf(history).performItemClick(0);
        assertEquals("moons", ((TextView) root.findViewById(R.id.searchText)).getText().toString());
        FragmentManager results = page(activity.getSupportFragmentManager(), 0).getChildFragmentManager();
        waitUntil(() -> rows(page(results, 0)) == 2);

        // The clean button empties the field and brings back the info view, where the history is
        // shown.
        root.findViewById(R.id.cleanWordBtn).performClick();
        assertEquals("", ((TextView) root.findViewById(R.id.searchText)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.infoSearchLayout).getVisibility());

        // getView builds a fresh row for position 0 outside the list, and clicking its remove icon
        // must still empty both the adapter and the session history.
        history.getAdapter().getView(0, null, history).findViewById(R.id.searchItemRemoveImg).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(PlayerSession.getInstance(activity).getHistory().isEmpty());
    }

    @Test
    public void moreAppsSearchTheirKeywordOrOpenTheirPage() throws Exception {
        // The songs arrive after the search page is shown: the fetch waits until then
        MainState.moreApps.clear();
        // Runnables handed to AsyncTask are collected here instead of run, so the fetches started
        // during startMain wait until the activity exists.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = startMain();
        // Passing null restores the normal executor before the held tasks are released to the real
        // thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        View root = searchPage(activity);
        ListView apps = (ListView) root.findViewById(R.id.moreAppListView);
        // The wait expects three rows: two apps at positions 0 and 1, and the footer at position
        // 2.
        waitUntil(() -> apps.getVisibility() == View.VISIBLE && apps.getAdapter().getCount() == 3);

        // tap goes through the list's touch handling, and the row at position 1 must start an
        // ACTION_VIEW activity.
        tap(apps, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8765/app/tide-notes", intent.getDataString());

        // The row at position 0 instead puts its keyword into the field and shows the result view.
        shadowOf(apps).performItemClick(0);
        assertEquals("lantern", ((TextView) root.findViewById(R.id.searchText)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.resultSearchLayout).getVisibility());
        // A tap on the footer under the apps is no app's
        tap(apps, 2);
        // A tap on the footer starts no activity, so the next started activity is null.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A finger's tap on the row, as ListView takes it. */
    private static void tap(ListView list, int position) {
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible one; for example, position 2 with first visible 0 gives child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch point is the row's vertical centre in list coordinates, at a fixed x of 10.
        float y = row.getTop() + row.getHeight() / 2f;
        // A down event followed by an up event at the same point, with no move between them, makes
        // a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper for a second lets the list's delayed tap and click callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void albumPickShowsItsPlaylistAndBackRestoresSearch() throws Exception {
        MainActivity activity = startMain();
        TextView field = (TextView) searchPage(activity).findViewById(R.id.searchText);
        field.setText("lantern");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FragmentManager results = page(activity.getSupportFragmentManager(), 0).getChildFragmentManager();
        waitUntil(() -> rows(page(results, 1)) == 2);

        // Picking the first album row must replace pager page 0 with a PlaylistFragment that shows
        // three rows.
        shadowOf((ListView) page(results, 1).getView().findViewById(R.id.screenListView)).performItemClick(0);
        waitUntil(() -> page(activity.getSupportFragmentManager(), 0) instanceof PlaylistFragment
                && rows(page(activity.getSupportFragmentManager(), 0)) == 3);
        // The album title reaches the playlist through its keyword argument.
        assertEquals("Harbor Lights", page(activity.getSupportFragmentManager(), 0).getArguments().getString("keyword"));

        // Back pops the playlist, and idling runs that transaction, after which page 0 is again
        // the SearchFragment with a view.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity.getSupportFragmentManager(), 0) instanceof SearchFragment);
        assertTrue(page(activity.getSupportFragmentManager(), 0).getView() != null);
    }

    /** The search page's view once the songs are fetched. */
    private static View searchPage(MainActivity activity) throws Exception {
        // A non-null drawer adapter is taken as the sign that the songs were fetched, and only
        // then is page 0's view read.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter() != null);
        return page(activity.getSupportFragmentManager(), 0).getView();
    }

    private static Fragment page(FragmentManager manager, int position) {
        // Pager pages carry tags of the form android:switcher:<pager id>:<position>, and the child
        // result pages use the same pager id.
        return manager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static int rows(Fragment screen) {
        // -1 marks a page that is missing or has no view yet, a count no list can have, so any
        // wait on a row count keeps polling.
        if (screen == null || screen.getView() == null) return -1;
        return ((ListView) screen.getView().findViewById(R.id.screenListView)).getAdapter().getCount();
    }
}
