/*
 * Shows the inherited song list through TrackListAdapter; apart from the adapter class it matches
 * SimpleSongsFragment, passing the same inherited activity, rows and moreClickListener.
 */
package com.qualaria.playmusic.search;

import android.widget.BaseAdapter;

import com.qualaria.playmusic.gui.adapter.TrackListAdapter;
import com.qualaria.playmusic.library.SongsListFragment;

/**
 * The saved songs in the track rows (the new layout).
 */
public class SongsFragment extends SongsListFragment {

    public static SongsFragment newInstance(int type) {
        return withArguments(new SongsFragment(), type, null);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new TrackListAdapter(activity, rows, null, moreClickListener, null, false);
    }
}
