package com.qualaria.playmusic.helper;

/**
 * Shuffle and repeat modes of the music service.
 */
public class PlayMode {
    public static final int NONE = 0;
    public static final int SHUFFLE = 1;
    public static final int REPEAT_ONE = 2;
    public static final int REPEAT_ALL = 3;
}
