/*
 * Shows the saved songs as album rows; only the row mode differs from SongsListFragment.
 */
package com.qualaria.playmusic.library;

/**
 * The albums of the saved songs.
 */
public class AlbumsListFragment extends SongsListFragment {

    public static AlbumsListFragment newInstance(int type) {
        return withArguments(new AlbumsListFragment(), type, null);
    }

    @Override
    protected int rowMode() {
        return BY_ALBUM;
    }
}
