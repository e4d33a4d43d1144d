package com.qualaria.playmusic.search;

import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.SearchBoxScreen;

/**
 * Search screen of the artist tab; its result screen is ArtistFragment.
 */
public class ArtistListFragment extends SearchBoxScreen {

    public static ArtistListFragment newInstance(int type, SearchSource searchSource) {
        return withSource(new ArtistListFragment(), type, searchSource);
    }
}
