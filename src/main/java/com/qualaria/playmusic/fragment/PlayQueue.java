package com.qualaria.playmusic.fragment;

import com.qualaria.playmusic.model.Song2;

import java.util.ArrayList;

/**
 * The songs MusicService plays and the index of the current one.
 */
public class PlayQueue {
    public static ArrayList<Song2> songs = new ArrayList<>();
    public static int currentIndex = 0;
    /**
     * When set, a song is looked up on the song server before it plays.
     */
    public static boolean remoteMode = true;
    public static boolean userInitiated = false;
}
