/*
 * Every method only writes a line through Logger under the Analytics tag; start adds the package
 * name, and the track methods add their arguments.
 */
package com.qualaria.playmusic.util;

import android.content.Context;

import com.qualaria.playmusic.log.Logger;

/**
 * Screen and event tracking; it only writes log lines, nothing is sent.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private final Context context;

    public Analytics(Context context) {
        this.context = context;
    }

    public void start() {
        // Needs a non-null context, since the package name is read from it.
        Logger.log(TAG, "start " + context.getPackageName());
    }

    /**
     * The context goes unused; only the fixed word is logged.
     */
    public static void setup(Context context) {
        Logger.log(TAG, "setup");
    }

    public static void init(Context context) {
        Logger.log(TAG, "init");
    }

    public static void trackScreen(String screen) {
        Logger.log(TAG, "screen " + screen);
    }

    public static void trackEvent(String category, String action, String label) {
        Logger.log(TAG, "event " + category + " / " + action + " / " + label);
    }
}
