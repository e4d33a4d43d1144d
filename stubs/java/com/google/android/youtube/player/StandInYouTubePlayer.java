// Stand-in for the YouTube Android Player API's player (not served by any registry): it plays no
// video, keeps its own state and fires the listeners from the calls it gets.
package com.google.android.youtube.player;

public class StandInYouTubePlayer implements YouTubePlayer {

    private String videoId;
    private boolean playing;
    private PlayerStyle playerStyle = PlayerStyle.DEFAULT;

    private OnFullscreenListener fullscreenListener;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
            stateListener.onVideoStarted();
        }
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }

    @Override
    public void play() {
        // Nothing to play before a video is loaded
        if (videoId == null) {
            return;
        }
        playing = true;
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }

    @Override
    public void pause() {
        playing = false;
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        playerStyle = style;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    /** The loaded video id, null before the first loadVideo. */
    public String getVideoId() {
        return videoId;
    }

    public PlayerStyle getPlayerStyle() {
        return playerStyle;
    }
}
