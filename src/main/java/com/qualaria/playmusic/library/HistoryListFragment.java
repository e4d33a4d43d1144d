/*
 * Lists the songs of the player session's history in the shared song list screen. This class
 * supplies only the source of the rows; layout and behaviour come from SongListScreen.
 */
package com.qualaria.playmusic.library;

import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.SongListScreen;
import com.qualaria.playmusic.model.Song;

import java.util.ArrayList;

/**
 * The play history, newest first.
 */
public class HistoryListFragment extends SongListScreen {

    public static HistoryListFragment newInstance(int type) {
        return withArguments(new HistoryListFragment(), type, null);
    }

    @Override
    protected ArrayList<Song> readSongs() {
        return PlayerSession.getInstance(activity).getHistorySongs();
    }
}
