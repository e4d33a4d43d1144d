package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.LibraryFragment;

/**
 * Drawer screen: the library screen, without a type code (LibraryFragment keeps the current one).
 */
public class EighthTabFragmentFactory {

    public static BaseFragment create() {
        return new LibraryFragment();
    }
}
