package com.qualaria.playmusic.activity.other;

import com.qualaria.playmusic.fragment.FallbackFragment;

/**
 * Result screen that no tab shows; TabPagerAdapter2 only tests for it.
 */
public class UnusedFragment extends FallbackFragment {

    @Override
    public boolean handleBack() {
        return true;
    }
}
