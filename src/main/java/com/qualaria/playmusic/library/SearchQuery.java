package com.qualaria.playmusic.library;

import com.qualaria.playmusic.fragment.SongListScreen;

/**
 * The songs the song server finds for value.
 */
public class SearchQuery extends SongListScreen {
    /**
     * The keyword of the current search; SearchFragment sets it.
     */
    public static String value = "";

    public static SearchQuery newInstance(int type, String keyword) {
        return withArguments(new SearchQuery(), type, keyword);
    }

    @Override
    protected String serverKeyword() {
        return value;
    }
}
