package com.qualaria.playmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaria.playmusic.config.AppConstants;

/**
 * Stored app state flags (running, visible) and timestamps of recorded events.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "play_music_prefs";
    private static final String KEY_RUNNING = "running";
    private static final String KEY_VISIBLE = "visible";

    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    /**
     * Loads the stored flags into AppConstants at start-up.
     */
    public void load() {
        refresh();
    }

    /**
     * Re-reads the stored flags into AppConstants; a flag never stored keeps its current value.
     */
    public void refresh() {
        AppConstants.appVisible = prefs.getBoolean(KEY_VISIBLE, AppConstants.appVisible);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public void setRunning(boolean running) {
        prefs.edit().putBoolean(KEY_RUNNING, running).commit();
    }

    public void setVisible(boolean visible) {
        prefs.edit().putBoolean(KEY_VISIBLE, visible).commit();
    }

    /**
     * Records when the event named by key last happened.
     */
    public void save(String key) {
        prefs.edit().putLong(key, System.currentTimeMillis()).commit();
    }
}
