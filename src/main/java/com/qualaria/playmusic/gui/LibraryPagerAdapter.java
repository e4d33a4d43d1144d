/*
 * Supplies the four pages of a library ViewPager: getItem builds a fresh list fragment for each
 * position, while the titles array sets both the page count and each tab label, so the two must
 * stay in step.
 */
package com.qualaria.playmusic.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qualaria.playmusic.library.AlbumsListFragment;
import com.qualaria.playmusic.library.GenresFragment;
import com.qualaria.playmusic.library.HistoryListFragment;
import com.qualaria.playmusic.library.SongsListFragment;
import com.qualaria.playmusic.fragment.BaseFragment;

public class LibraryPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"History", "Genres", "Songs", "Albums"};
    private String[] shortTitles = new String[]{"History", "Genres"};

    public LibraryPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        // Positions 0 to 3 map to the history, genres, songs and albums lists; any other position
        // leaves fragment null, and getCount keeps the pager from asking for one.
        switch (position) {
            case 0:
                fragment = HistoryListFragment.newInstance(27);
                break;
            case 1:
                fragment = new GenresFragment();
                break;
            case 2:
                fragment = SongsListFragment.newInstance(20);
                break;
            case 3:
                fragment = AlbumsListFragment.newInstance(25);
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
        // Four today, so adding a tab needs both a title and a case in getItem.
        return titles.length;
    }
}
