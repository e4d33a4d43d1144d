package com.qualaria.playmusic.log;

import android.util.Log;

/**
 * Log lines of the app, written to android.util.Log.
 */
public class Logger {
    private static final String TAG = "PlayMusic";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
