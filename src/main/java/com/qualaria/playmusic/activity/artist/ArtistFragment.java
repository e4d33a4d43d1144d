package com.qualaria.playmusic.activity.artist;

import com.qualaria.playmusic.fragment.SongListScreen;

/**
 * Result screen: the songs the song server finds for the keyword.
 */
public class ArtistFragment extends SongListScreen {

    public static ArtistFragment newInstance(int type, String keyword) {
        return withArguments(new ArtistFragment(), type, keyword);
    }

    @Override
    protected String serverKeyword() {
        return keyword();
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
