package com.qualaria.playmusic.search;

import com.qualaria.playmusic.library.AlbumsListFragment;

/**
 * The albums of the saved songs (albums tab, new layout).
 */
public class AlbumsFragment extends AlbumsListFragment {

    public static AlbumsFragment newInstance(int type) {
        return withArguments(new AlbumsFragment(), type, null);
    }
}
