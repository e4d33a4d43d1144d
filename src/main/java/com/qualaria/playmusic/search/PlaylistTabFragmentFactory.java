package com.qualaria.playmusic.search;

import com.qualaria.playmusic.activity.playlist.PlaylistFragment;
import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen of a playlist. The song server keeps no songs per playlist, so the screen is
 * PlaylistFragment with an empty keyword, which the server answers with all its songs.
 */
public class PlaylistTabFragmentFactory {

    public static BaseFragment create(int type, int playlistId) {
        return PlaylistFragment.newInstance(type, "");
    }
}
