/*
 * Builds the library screen of the drawer by inflating a layout, putting the library tabs into a
 * pager and tying a sliding tab strip to that pager.
 */
package com.qualaria.playmusic.gui.grid.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.fragment.BaseFragment;
import com.qualaria.playmusic.gui.LibraryPagerAdapter;
import com.qualaria.playmusic.gui.tabpager.PagerSlidingTab;


/**
 * Holds the library screen of the drawer.
 */
public class GridHost {

    /**
     * The library tabs of LibraryPagerAdapter in a pager with a tab strip.
     */
    public static class GridFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.screen_grid, container, false);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.gridPager);
            // The child fragment manager is used because the pager's pages are fragments nested
            // inside this fragment.
            viewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));
            PagerSlidingTab tabs = (PagerSlidingTab) rootView.findViewById(R.id.gridTabs);
            // This call must come after setAdapter, because PagerSlidingTab builds its tabs from
            // the adapter when it is called, and with no adapter it builds none.
            tabs.setViewPager(viewPager);
            tabs.setIndicatorColorResource(R.color.color_tab_pager);
            return rootView;
        }
    }
}
