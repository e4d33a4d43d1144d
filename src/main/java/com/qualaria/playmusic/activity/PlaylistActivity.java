/*
 * Lists every saved song from PlayerSession, oldest first, under the title passed in the bundle.
 */
package com.qualaria.playmusic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.data.PlayerSession;
import com.qualaria.playmusic.gui.adapter.SongListAdapter;

/**
 * Shows the playlist named by the launching bundle: its title and the saved songs.
 */
public class PlaylistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // The extras come from launchActivityWithBundle with createBundle. A launch without extras
        // leaves this null and throws on the next line.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.playlistTitle)).setText(extras.getString("title"));
        ((ListView) findViewById(R.id.playlistSongs)).setAdapter(new SongListAdapter(this,
                PlayerSession.getInstance(this).getSavedSongs(), null, null, extras.getInt("type")));
    }
}
