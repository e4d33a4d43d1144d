package com.qualaria.playmusic.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.qualaria.playmusic.R;
import com.qualaria.playmusic.fragment.PlayerFragment;
import com.qualaria.playmusic.musicplayer.MusicService;

/**
 * Full screen player, opened from the now-playing bar and the notification.
 */
public class MPlayerActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Opened from the now-playing bar or the notification: show the song the music service plays.
        if (MusicService.state != MusicService.PlayerState.Stopped && MusicService.currentSong != null) {
            PlayerFragment.currentSong = MusicService.currentSong;
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new PlayerFragment()).commit();
        }
    }
}
