/*
 * Serves a two-page pager of search results for one keyword. The constructor builds the songs and
 * albums fragments once with that keyword, and getItem hands back those same instances rather than
 * making new ones, so the results shown are fixed for the adapter's life.
 */
package com.qualaria.playmusic.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualaria.playmusic.library.SearchKeyword;
import com.qualaria.playmusic.library.SearchQuery;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.callback.SearchSource;

public class SongsAlbumsPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"Songs", "Albums"};

    private String searchQuery = "";
    private SearchQuery songsFragment;
    private SearchKeyword albumsFragment;
    private int pageLimit = 35;

    private int songsType = 37;
    private int albumsType = 38;


    public SongsAlbumsPagerAdapter(FragmentManager fm, String keyword, int pageLimit, SearchSource searchSource) {
        super(fm);
        this.searchQuery = keyword;
        this.pageLimit = pageLimit;

        // Both fragments are built eagerly here, so showing a different keyword needs a new
        // adapter.
        songsFragment = SearchQuery.newInstance(songsType, this.searchQuery);
        albumsFragment = SearchKeyword.newInstance(albumsType, this.searchQuery, searchSource);

        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        // Position 0 is songs and 1 is albums, matching titles; any other position returns null.
        switch (position) {
            case 0:
                fragment = songsFragment;
                break;
            case 1:
                fragment = albumsFragment;
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public int getCount() {
        return titles.length;
    }
}
