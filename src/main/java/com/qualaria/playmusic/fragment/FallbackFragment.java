/*
 * Inflates the plain message layout as the screen's view, with no state or loading.
 */
package com.qualaria.playmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualaria.playmusic.R;

/**
 * A plain screen saying there is nothing to show.
 */
public class FallbackFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves attaching to container to the fragment manager.
        return inflater.inflate(R.layout.screen_message, container, false);
    }
}
