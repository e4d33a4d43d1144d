/*
 * Builds the history screen for its drawer entry, handing the type code straight to
 * HistoryFragment.newInstance.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.fragment.HistoryFragment;

/**
 * Drawer screen: the history screen.
 */
public class EleventhTabFragmentFactory {

    public static BaseFragment create(int type) {
        return HistoryFragment.newInstance(type);
    }
}
