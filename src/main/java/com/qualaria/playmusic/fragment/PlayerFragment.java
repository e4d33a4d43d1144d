/*
 * Shows the song and position held in public static fields that other code sets. The views are
 * found once when the view is created and refilled from those fields on each resume, so the screen
 * shows whatever was current when it last came to the front.
 */
package com.qualaria.playmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.model.Song2;
import com.qualaria.playmusic.util.FormatUtils;

/**
 * Shows the current song's title and artist and the play position.
 */
public class PlayerFragment extends BaseFragment {
    /**
     * The song last started from a song list.
     */
    public static Song2 currentSong = new Song2();
    /**
     * Play position in milliseconds.
     */
    public static int currentPosition;

    private TextView titleText, artistText, positionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_player, container, false);
        titleText = (TextView) rootView.findViewById(R.id.playerTitleTxt);
        artistText = (TextView) rootView.findViewById(R.id.playerArtistTxt);
        positionText = (TextView) rootView.findViewById(R.id.playerPositionTxt);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These fields are read only at resume, so changes to currentSong or currentPosition while
        // the screen is shown stay hidden until the next resume.
        titleText.setText(currentSong.getTitle());
        artistText.setText(currentSong.getArtist());
        positionText.setText(FormatUtils.formatDuration(currentPosition));
    }
}
