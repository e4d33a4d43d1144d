package com.qualaria.playmusic.search;

import com.qualaria.playmusic.library.AlbumsListFragment;

/**
 * The albums of the saved songs (albums tab).
 */
public class SimpleAlbumsFragment extends AlbumsListFragment {

    public static SimpleAlbumsFragment newInstance(int type) {
        return withArguments(new SimpleAlbumsFragment(), type, null);
    }
}
