package com.qualaria.playmusic.library;

/**
 * The genres of the saved songs.
 */
public class GenresFragment extends SongsListFragment {

    @Override
    protected int rowMode() {
        return BY_GENRE;
    }
}
