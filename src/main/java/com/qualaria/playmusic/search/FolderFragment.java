package com.qualaria.playmusic.search;

import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.SearchBoxScreen;

/**
 * Search screen of the folder tab; its result screen is FolderDetailFragment.
 */
public class FolderFragment extends SearchBoxScreen {

    public static FolderFragment newInstance(int type, SearchSource searchSource) {
        return withSource(new FolderFragment(), type, searchSource);
    }
}
