package com.qualaria.playmusic.library;

import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.fragment.SongListScreen;
import com.qualaria.playmusic.model.Song;

import java.util.ArrayList;

/**
 * The saved songs.
 */
public class SongsListFragment extends SongListScreen {

    public static SongsListFragment newInstance(int type) {
        return withArguments(new SongsListFragment(), type, null);
    }

    @Override
    protected ArrayList<Song> readSongs() {
        return PlayerSession.getInstance(activity).getSavedSongs();
    }
}
