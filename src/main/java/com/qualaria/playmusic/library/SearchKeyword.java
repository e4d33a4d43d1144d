package com.qualaria.playmusic.library;

import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.SongListScreen;

/**
 * The album names of the songs the song server finds for value. Tapping an album searches for
 * it through the search source.
 */
public class SearchKeyword extends SongListScreen {
    /**
     * The keyword of the current search; SearchFragment sets it.
     */
    public static String value = "";

    public static SearchKeyword newInstance(int type, String keyword, SearchSource searchSource) {
        SearchKeyword fragment = withArguments(new SearchKeyword(), type, keyword);
        fragment.searchSource = searchSource;
        return fragment;
    }

    @Override
    protected String serverKeyword() {
        return value;
    }

    @Override
    protected int rowMode() {
        return BY_ALBUM;
    }

    @Override
    protected void onRowClick(int position) {
        searchSource.startSearch(rows.get(position).getTitle());
    }
}
