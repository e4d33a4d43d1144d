/*
 * Builds the artist search screen; its callback opens ArtistFragment for each searched keyword
 * with the same captured type code.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.activity.artist.ArtistFragment;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen: the artist search; a search shows ArtistFragment in its place.
 */
public class FirstTabFragmentFactory {

    public static BaseFragment create(final int type) {
        // The array lets the callback refer to the fragment it is being passed to, which a plain
        // local could not.
        final ArtistListFragment[] screen = new ArtistListFragment[1];
        screen[0] = ArtistListFragment.newInstance(type, new SearchSource() {
            @Override
            public void startSearch(String keyword) {
                screen[0].replaceWith(ArtistFragment.newInstance(type, keyword));
            }
        });
        return screen[0];
    }
}
