package com.qualaria.playmusic.util;

import android.content.Context;

/**
 * Hands out numbers for the dialogs the screens open.
 */
public class ContextHelper {
    private static int lastDialogId = 0;

    /**
     * A new dialog id on each call, starting at 1.
     */
    public static int getDialogId(Context context) {
        lastDialogId++;
        return lastDialogId;
    }
}
