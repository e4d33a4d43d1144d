package com.qualaria.playmusic.activity.playlist;

import com.qualaria.playmusic.activity.artist.ArtistFragment;

/**
 * Result screen of the first tab: the songs the song server finds for the keyword.
 */
public class PlaylistFragment extends ArtistFragment {

    public static PlaylistFragment newInstance(int type, String keyword) {
        return withArguments(new PlaylistFragment(), type, keyword);
    }
}
