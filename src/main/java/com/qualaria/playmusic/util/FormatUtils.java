package com.qualaria.playmusic.util;

import java.util.Locale;

/**
 * Text shown in the song rows.
 */
public class FormatUtils {

    /**
     * The text trimmed, or "" for null.
     */
    public static String formatText(String text) {
        if (text == null) return "";
        return text.trim();
    }

    /**
     * A duration in milliseconds as "m:ss", e.g. 215000 gives "3:35".
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
