package com.qualaria.playmusic.activity;

/**
 * Process-wide player flags.
 */
public class PlayerFlags {
    /**
     * True while MainActivity is paused.
     */
    public static boolean isPaused = false;
    /**
     * True while the YouTube player is shown.
     */
    public static boolean isYoutubeVisible = false;
}
