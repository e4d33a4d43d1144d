/*
 * Builds the folder search screen; its callback opens FolderDetailFragment for each searched
 * keyword, reusing the captured type code.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.activity.folder.FolderDetailFragment;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen: the folder search; a search shows FolderDetailFragment in its place.
 */
public class ThirdTabFragmentFactory {

    public static BaseFragment create(final int type) {
        // The one-slot array lets the callback refer to the fragment it is being passed to, which
        // a plain local variable could not.
        final FolderFragment[] screen = new FolderFragment[1];
        screen[0] = FolderFragment.newInstance(type, new SearchSource() {
            @Override
            public void startSearch(String keyword) {
                screen[0].replaceWith(FolderDetailFragment.newInstance(type, keyword));
            }
        });
        return screen[0];
    }
}
