package com.qualaria.playmusic.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.fragment.PlayerFragment;

/**
 * Full screen player, opened from the now-playing bar and the notification.
 */
public class MPlayerActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PlayerFragment()).commit();
        }
    }
}
