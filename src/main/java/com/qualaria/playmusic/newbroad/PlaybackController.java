package com.qualaria.playmusic.newbroad;

/**
 * Playback calls that BluetoothResponseReceiver makes for the media button codes.
 */
public interface PlaybackController {
    void onPlayPause();

    void onNext();

    void onPrevious();

    void onPlay();

    void onPause();

    void onStop();
}
