/*
 * Base activity of the main screen, holding process-wide search state in static fields and helpers
 * that subclasses call. onCreate prepares an empty suggestion adapter, and filterSuggestions later
 * fills it from PlayerSession's keyword history, which saveSearch adds to. setupActionBar must run
 * before updateTitle, and a subclass must assign searchView before collapseSearch is called.
 * Broadcasts go out under one shared action prefix. showNationDialog replaces currentItems, which
 * clearSelection then resets.
 */
package com.qualaria.playmusic.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.model.AppItem;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.model.SearchItem;
import com.qualaria.playmusic.musicplayer.MusicService;
import com.qualaria.playmusic.servicepro.BgService;
import com.qualaria.playmusic.util.AppUtils;
import com.qualaria.playmusic.util.MusicServiceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * State and helpers of the main screen that need none of MainActivity's own fields.
 */
public class MainState extends SherlockFragmentActivity {
    /**
     * Shared action prefix, the same one PlayerSession and BaseFragment use; sendValue appends
     * "ACTION_" or "VALUE_" plus a name to it.
     */
    private static final String BROADCAST = "com.qualaria.playmusic.broadcast.";

    /**
     * Static, so these survive the activity being recreated and are shared by every screen in the
     * process.
     */
    public static String defaultSource = "";
    public static String searchKeyword = "";
    public static boolean showResult = false;
    public static ArrayList<AppItem> moreApps = new ArrayList<>();

    /**
     * Assigned first in onCreate, before super.onCreate runs.
     */
    protected MainState context;
    protected ActionBar actionBar;
    protected String appLink = "";
    protected CurrentUser userProfile = new CurrentUser();
    protected ArrayList<CurrentUser> currentItems = new ArrayList<>();
    protected SearchView searchView;
    /**
     * Saved keywords shown under the search box; filterSuggestions swaps its cursor.
     */
    protected CursorAdapter suggestionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Starts with a null cursor; the column SUGGEST_COLUMN_TEXT_1 maps to text1, and
        // filterSuggestions builds rows with that same column. Flags 0 turn off auto-requery and
        // the content observer, so rows change only through changeCursor.
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0);
    }

    protected void setupActionBar() {
        actionBar = getSupportActionBar();
        // updateTitle uses the actionBar stored here, so it throws a NullPointerException if
        // called before setupActionBar.
        actionBar.setDisplayShowTitleEnabled(true);
        // The home button opens the navigation drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    protected void showErrorState() {
        // Both views must be in the current layout, or findViewById returns null and this throws.
        findViewById(R.id.pager).setVisibility(View.GONE);
        findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
    }

    protected void sendDataBroadcast(String data) {
        sendValue("VIEW_DRAG_PLAY_TUBE", data);
    }

    protected void sendYoutubeBroadcast(String data) {
        sendValue("STATUS_YOUTUBE_PLAYING", data);
    }

    /**
     * Broadcasts ACTION_name with the data under the extra VALUE_name.
     */
    private void sendValue(String name, String data) {
        // For example, sendDataBroadcast("x") sends action prefix + "ACTION_VIEW_DRAG_PLAY_TUBE"
        // with the extra prefix + "VALUE_VIEW_DRAG_PLAY_TUBE" set to "x".
        Intent intent = new Intent(BROADCAST + "ACTION_" + name);
        intent.putExtra(BROADCAST + "VALUE_" + name, data);
        sendBroadcast(intent);
    }

    protected void updateTitle(String title) {
        actionBar.setTitle(title);
    }

    protected void showNationDialog(View.OnClickListener listener) {
        // Rebuilt on every call, so clearSelection and the listener work on the list the dialog
        // shows.
        currentItems = buildRegionChoices();
        AppUtils.showListDialog(this, getString(R.string.x3hvjn0lslz5wuozf82cfjte9hedh74i28rrg4had), currentItems, listener);
    }

    protected void launchActivity(Context from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }

    protected void launchActivityWithBundle(Context from, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(from, target);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    /**
     * PlaylistActivity reads the "title" and "type" keys of this bundle.
     */
    protected Bundle createBundle(int type, String title, String id, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        bundle.putString("id", id);
        bundle.putInt("position", position);
        return bundle;
    }

    protected void sendFeedback() {
        // ACTION_SENDTO with a bare mailto: URI offers only email apps, with no recipient filled
        // in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.activity_feedback_subject));
        startActivity(Intent.createChooser(intent, getString(R.string.activity_action_feedback)));
    }

    protected void rateApp() {
        // Rates this app by opening the store page for its own package name.
        openStoreListing(getPackageName());
    }

    protected void shareText(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, subject));
    }

    protected void openStoreListing(String packageName) {
        AppUtils.openUrl(this, "market://details?id=" + packageName);
    }

    protected void showSleepTimer() {
        AppUtils.showSleepTimer(this, null);
    }

    /**
     * Stops the player and the background service before the process ends.
     */
    protected void prepareExit() {
        // Stops the player first and then the background service.
        stopService(new Intent(this, MusicService.class));
        stopService(new Intent(this, BgService.class));
    }

    protected void clearSelection() {
        for (CurrentUser item : currentItems) {
            item.setSelected(false);
        }
    }

    /**
     * True when the region id is the country of the device locale.
     */
    protected boolean isDeviceCountry(String id) {
        // Throws on a null id. For example, "us" matches a device country of "US".
        return id.equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    protected ArrayList<CurrentUser> buildRegionChoices() {
        // Same as buildYoutubeRegionChoices, except this one uses the region stored for the song
        // server rather than the YouTube region.
        return AppUtils.buildChoices(this, MusicServiceHolder.getInstance(this).getRegion());
    }

    protected ArrayList<CurrentUser> buildYoutubeRegionChoices() {
        return AppUtils.buildChoices(this, MusicServiceHolder.getInstance(this).getRegionYoutube());
    }

    protected void saveSearch(String keyword) {
        // addKeyword also broadcasts the update, so the search list reloads before the static
        // keyword is set.
        PlayerSession.getInstance(this).addKeyword(keyword);
        MainState.searchKeyword = keyword;
    }

    protected void collapseSearch() {
        // Drops focus, clears the text without submitting it (false), then collapses the view to
        // its icon.
        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    /**
     * Shows the saved keywords that contain the text, ignoring case.
     */
    protected void filterSuggestions(String text) {
        // CursorAdapter needs an _id column, so each row's id is the keyword's index in the
        // newest-first history.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
        // A null text throws here. An empty text matches every keyword.
        String filter = text.toLowerCase(Locale.getDefault());
        List<SearchItem> keywords = PlayerSession.getInstance(this).getHistory();
        for (int i = 0; i < keywords.size(); i++) {
            String keyword = keywords.get(i).getText();
            if (keyword.toLowerCase(Locale.getDefault()).contains(filter)) {
                // For example, the history ["Rock", "pop"] with text "O" gives the filter "o" and
                // the rows (0, "Rock") and (1, "pop").
                cursor.addRow(new Object[]{i, keyword});
            }
        }
        // changeCursor also closes the cursor it replaces.
        suggestionAdapter.changeCursor(cursor);
    }
}
