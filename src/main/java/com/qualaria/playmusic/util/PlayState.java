package com.qualaria.playmusic.util;

/**
 * States of the YouTube player.
 */
public class PlayState {
    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
}
