package com.qualaria.playmusic.search;

import com.qualaria.playmusic.fragment.SearchBoxScreen;

/**
 * Search screen that no tab shows; TabPagerAdapter2 only tests for it.
 */
public class UnusedSearchFragment extends SearchBoxScreen {
}
