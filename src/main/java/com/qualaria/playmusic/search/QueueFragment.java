package com.qualaria.playmusic.search;

import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.SearchBoxScreen;

/**
 * Search screen of the queue tab; its result screen is QueueDetailFragment.
 */
public class QueueFragment extends SearchBoxScreen {

    public QueueFragment() {
    }

    public QueueFragment(SearchSource searchSource) {
        this.searchSource = searchSource;
    }

    public static QueueFragment newInstance(SearchSource searchSource) {
        return new QueueFragment(searchSource);
    }
}
