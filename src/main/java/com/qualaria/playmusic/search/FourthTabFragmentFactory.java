package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen: the albums of the saved songs.
 */
public class FourthTabFragmentFactory {

    public static BaseFragment create(int type) {
        return SimpleAlbumsFragment.newInstance(type);
    }
}
