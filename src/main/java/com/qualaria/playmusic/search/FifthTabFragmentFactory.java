/*
 * Builds the queue search screen, whose callback swaps in queue results for the searched keyword;
 * the type code is added afterwards through withArguments.
 */
package com.qualaria.playmusic.search;

import com.qualaria.playmusic.activity.queue.QueueDetailFragment;
import com.qualaria.playmusic.callback.SearchSource;
import com.qualaria.playmusic.fragment.BaseFragment;

/**
 * Drawer screen: the queue search; a search shows QueueDetailFragment in its place.
 */
public class FifthTabFragmentFactory {

    public static BaseFragment create(final int type) {
        // Lets the callback reach the fragment it is passed to; a plain local cannot appear in its
        // own initializer.
        final QueueFragment[] screen = new QueueFragment[1];
        screen[0] = QueueFragment.newInstance(new SearchSource() {
            @Override
            public void startSearch(String keyword) {
                screen[0].replaceWith(QueueDetailFragment.newInstance(type, keyword));
            }
        });
        return BaseFragment.withArguments(screen[0], type, null);
    }
}
