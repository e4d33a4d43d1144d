/*
 * Shows the inherited song list through SimpleSongAdapter; newInstance stores the type code via
 * withArguments, and createAdapter passes the inherited activity, rows and moreClickListener.
 */
package com.qualaria.playmusic.search;

import android.widget.BaseAdapter;

import com.qualaria.playmusic.gui.adapter.SimpleSongAdapter;
import com.qualaria.playmusic.library.SongsListFragment;

/**
 * The saved songs in the simple song rows.
 */
public class SimpleSongsFragment extends SongsListFragment {

    public static SimpleSongsFragment newInstance(int type) {
        return withArguments(new SimpleSongsFragment(), type, null);
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new SimpleSongAdapter(activity, rows, null, moreClickListener, null, false);
    }
}
