/*
 * Gives its drawer entry a new LibraryFragment with the type code stored through
 * BaseFragment.withArguments, null as third argument.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.LibraryFragment;

/**
 * Drawer screen: the library screen.
 */
public class NinthTabFragmentFactory {

    public static BaseFragment create(int type) {
        return BaseFragment.withArguments(new LibraryFragment(), type, null);
    }
}
