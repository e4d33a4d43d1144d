/*
 * Opens the app's dialogs and runs a few app-wide actions. Every dialog here except the song menu
 * goes through show(), which records it in openDialog, so dismissDialog closes the latest one; the
 * song menu has its own slot. The sleep timer keeps one pending stop on a main-thread Handler,
 * replaced by each pick.
 */
package com.qualaria.playmusic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.callback.TextCallback;
import com.qualaria.playmusic.gui.menu.MenuItemEntry;
import com.qualaria.playmusic.listener.DialogCallback;
import com.qualaria.playmusic.model.CurrentUser;
import com.qualaria.playmusic.tictoe.MusicPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide dialogs and actions. The dialog opened last is kept, so a row or button handler can
 * close it with dismissDialog().
 */
public class AppUtils {
    /**
     * Action of the intent sent with startService when the sleep timer runs out; the intent names
     * no component.
     */
    private static final String ACTION_STOP = "com.qualaria.playmusic.musicplayer.action.STOP";

    /**
     * Only the dialog shown last; opening another replaces it here without closing the earlier
     * one.
     */
    private static Dialog openDialog;
    private static Dialog songMenu;
    private static Handler sleepHandler;
    private static Runnable sleepTask;

    public static void dismissDialog() {
        // Closes only a dialog still on screen; the reference is cleared either way, so a second
        // call does nothing.
        if (openDialog != null && openDialog.isShowing()) {
            openDialog.dismiss();
        }
        openDialog = null;
    }

    /**
     * Forgets the kept dialogs without closing them.
     */
    public static void resetState() {
        // Dialogs still on screen stay open, and the dismiss methods can no longer reach them.
        openDialog = null;
        songMenu = null;
    }

    /**
     * Closes the region dialog before a new region is stored.
     */
    public static void prepareRegionChange() {
        // Closes whatever show() recorded last, which is the region dialog only when nothing was
        // opened after it.
        dismissDialog();
    }

    private static void show(Dialog dialog) {
        openDialog = dialog;
        dialog.show();
    }

    /**
     * A dialog with three buttons: positive, neutral and a cancel button for negative.
     */
    public static void showConfirmDialog(Context context, String message, String title, boolean cancelable,
                                         String positiveText, String neutralText,
                                         DialogInterface.OnClickListener positive,
                                         DialogInterface.OnClickListener neutral,
                                         DialogInterface.OnClickListener negative) {
        // Message comes before title in this overload, unlike the two below; negative always
        // carries the platform cancel label.
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positive)
                .setNeutralButton(neutralText, neutral)
                .setNegativeButton(android.R.string.cancel, negative)
                .create());
    }

    /**
     * OK calls ok, Cancel just closes.
     */
    public static void showConfirmDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener ok) {
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, null)
                .create());
    }

    /**
     * OK calls callback.onConfirmed(), Cancel just closes.
     */
    public static void showConfirmDialog(Context context, String title, String message, final DialogCallback callback) {
        // Cancelable is fixed to true; callback is only read when OK is pressed, so a null
        // callback fails at that click.
        showConfirmDialog(context, title, message, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirmed();
            }
        });
    }

    /**
     * One row per item; each row is tagged with its Integer position and clicks go to listener.
     */
    public static void showListDialog(Context context, String title, ArrayList<CurrentUser> items,
                                      View.OnClickListener listener) {
        showRows(context, title, items, listener, false);
    }

    /**
     * Like showListDialog, with a check mark on the selected item.
     */
    public static void showChoiceDialog(Context context, String title, ArrayList<CurrentUser> items,
                                        View.OnClickListener listener) {
        showRows(context, title, items, listener, true);
    }

    /**
     * Rows are built by hand into a LinearLayout, not a list adapter, so the tag on each row is
     * how the shared listener learns which item was clicked.
     */
    private static void showRows(Context context, String title, ArrayList<CurrentUser> items,
                                 View.OnClickListener listener, boolean choice) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // The single-choice layout inflates a CheckedTextView, which makes the cast below hold;
        // simple_list_item_1 inflates a plain TextView.
        int layout = choice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        for (int i = 0; i < items.size(); i++) {
            // Passing rows with false gives the row layout params from the parent without
            // attaching it; addView does that below.
            TextView row = (TextView) inflater.inflate(layout, rows, false);
            row.setText(items.get(i).getName());
            if (choice) {
                ((CheckedTextView) row).setChecked(items.get(i).isSelected());
            }
            // The listener reads this back, e.g. a click on the third row gives getTag() == 2, the
            // index into items.
            row.setTag(Integer.valueOf(i));
            row.setOnClickListener(listener);
            rows.addView(row);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);
        show(new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(scrollView)
                .create());
    }

    /**
     * The regions of R.array.util_region_ids/names, the one with selected's id marked.
     */
    public static ArrayList<CurrentUser> buildChoices(Context context, CurrentUser selected) {
        // ids and names are read as parallel arrays; names needs at least as many entries as ids,
        // or names[i] throws.
        String[] ids = context.getResources().getStringArray(R.array.util_region_ids);
        String[] names = context.getResources().getStringArray(R.array.util_region_names);
        ArrayList<CurrentUser> choices = new ArrayList<CurrentUser>();
        for (int i = 0; i < ids.length; i++) {
            CurrentUser choice = new CurrentUser(ids[i], names[i]);
            // equals is called on ids[i], so a null selected or a null stored id marks nothing;
            // e.g. a stored id equal to ids[1] checks only entry 1.
            choice.setSelected(selected != null && ids[i].equals(selected.getId()));
            choices.add(choice);
        }
        return choices;
    }

    /**
     * Fills the activity's drawer list (R.id.left_drawer) with the entry titles.
     */
    public static void showMenuList(Context activity, ArrayList<MenuItemEntry> entries,
                                    AdapterView.OnItemClickListener listener) {
        // The context must be an Activity whose layout holds a ListView with id left_drawer, or
        // the cast throws or drawerList is null.
        ListView drawerList = (ListView) ((Activity) activity).findViewById(R.id.left_drawer);
        ArrayList<String> titles = new ArrayList<String>();
        for (MenuItemEntry entry : entries) {
            titles.add(entry.getTitle());
        }
        drawerList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(listener);
    }

    /**
     * The song menu; which 0, 1 and 2 are add to queue, play next and details.
     */
    public static void showSongMenu(Context context, DialogInterface.OnClickListener listener) {
        // Not sent through show(), so dismissDialog leaves this menu open; the listener's which is
        // the picked row.
        songMenu = new AlertDialog.Builder(context)
                .setItems(R.array.util_song_menu_items, listener)
                .create();
        songMenu.show();
    }

    public static void dismissSongMenu() {
        if (songMenu != null && songMenu.isShowing()) {
            songMenu.dismiss();
        }
        songMenu = null;
    }

    /**
     * Lets the user pick when playback stops (off, 15, 30 or 60 minutes). A new pick replaces the
     * previous timer; the picked label goes to callback when there is one.
     */
    public static void showSleepTimer(Context context, final TextCallback callback) {
        // The timer's Runnable captures only the application context, so a long pending stop does
        // not hold the calling activity.
        final Context appContext = context.getApplicationContext();
        final String[] labels = context.getResources().getStringArray(R.array.util_sleep_timer_labels);
        // labels and minutes are parallel arrays indexed by which; a row with 30 minutes posts a
        // stop 1,800,000 ms later.
        final int[] minutes = context.getResources().getIntArray(R.array.util_sleep_timer_minutes);
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.util_sleep_timer_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSleepTimer(appContext, minutes[which]);
                        if (callback != null) {
                            callback.onTextChanged(labels[which]);
                        }
                    }
                })
                .create());
    }

    private static void startSleepTimer(final Context context, int minutes) {
        // Created once on the main looper, so the stop runs on the main thread whatever thread
        // picks the timer.
        if (sleepHandler == null) {
            sleepHandler = new Handler(Looper.getMainLooper());
        }
        // The old stop is cancelled first, so a new pick replaces it and a pick of 0 only cancels.
        if (sleepTask != null) {
            sleepHandler.removeCallbacks(sleepTask);
            sleepTask = null;
        }
        if (minutes > 0) {
            sleepTask = new Runnable() {
                @Override
                public void run() {
                    sleepTask = null;
                    context.startService(new Intent(ACTION_STOP));
                }
            };
            // The L makes the last product long, e.g. 15 minutes gives 15 * 60 * 1000L = 900,000
            // ms.
            sleepHandler.postDelayed(sleepTask, minutes * 60 * 1000L);
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A dialog with the app version.
     */
    public static void showAbout(Context context) {
        String version = "";
        try {
            // version keeps its initial value when the package lookup fails, and getString formats
            // it into the about message.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        show(new AlertDialog.Builder(context)
                .setTitle(R.string.util_about_title)
                .setMessage(context.getString(R.string.util_about_message, version))
                .setPositiveButton(android.R.string.ok, null)
                .create());
    }

    public static void exitApp() {
        // Kills the app's own process at once; no lifecycle callbacks such as onDestroy run first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Deletes the cached song files.
     */
    public static void clearCache(Context context) {
        // listFiles gives null when the cache path is not a readable directory, and then nothing
        // is deleted.
        File[] files = new File(MusicPaths.getMusicCachePath()).listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only direct entries are deleted; File.delete leaves a non-empty subdirectory in
            // place, and failures are ignored.
            file.delete();
        }
    }
}
