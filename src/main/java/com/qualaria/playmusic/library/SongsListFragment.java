package com.qualaria.playmusic.library;

import android.view.View;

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

    /**
     * A row's more button, tagged with the row position, opens the song menu for its song.
     */
    protected final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedSong = rows.get((Integer) v.getTag());
            showSongMenu();
        }
    };

    @Override
    protected ArrayList<Song> readSongs() {
        return PlayerSession.getInstance(activity).getSavedSongs();
    }
}
