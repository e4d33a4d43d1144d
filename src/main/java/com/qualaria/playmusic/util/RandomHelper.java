package com.qualaria.playmusic.util;

import java.util.Random;

/**
 * Random queue positions for shuffle mode.
 */
public class RandomHelper {
    private static final Random random = new Random();

    /**
     * A position from 0 to size - 1, or 0 when size is 0 or less.
     */
    public static int nextIndex(int size) {
        if (size <= 0) return 0;
        return random.nextInt(size);
    }
}
