/*
 * Shows the settings fragment in the shared fragment host layout, with an up arrow in the action
 * bar.
 */
package com.qualaria.playmusic.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.fragment.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Only shows the arrow; the fragment handles the press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            // The fragment handles the home button itself.
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }
}
