// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any registry).
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/** A fragment that hands out a StandInYouTubePlayer; it shows nothing. */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    /** Initialization is asynchronous: the player arrives later on the main thread. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this,
                        new StandInYouTubePlayer(), false);
            }
        });
    }
}
