/*
 * Lazily creates one instance that holds the application context, and forwards each added song to
 * PlayerSession's history, looking PlayerSession up on each call.
 */
package com.qualaria.playmusic.util;

import android.content.Context;

import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.model.Song2;

/**
 * Records played songs in the play history.
 */
public class SongHistory {

    private static SongHistory instance;

    private Context context;

    private SongHistory(Context context) {
        this.context = context;
    }

    /**
     * Because get is synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized SongHistory get(Context context) {
        if (instance == null) {
            instance = new SongHistory(context.getApplicationContext());
        }
        return instance;
    }

    public void add(Song2 song) {
        PlayerSession.getInstance(context).addToHistory(song);
    }
}
