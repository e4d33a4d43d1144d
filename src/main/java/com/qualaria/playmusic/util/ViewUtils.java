package com.qualaria.playmusic.util;

import android.widget.TextView;

/**
 * Small view helpers for the list rows.
 */
public class ViewUtils {

    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }
}
