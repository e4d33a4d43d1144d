/*
 * Builds the saved-songs list with simple rows, passing the type code to SimpleSongsFragment.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen: the saved songs.
 */
public class SecondTabFragmentFactory {

    public static BaseFragment create(int type) {
        return SimpleSongsFragment.newInstance(type);
    }
}
