// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by any registry):
// only the members fragment/YouTubeFragment uses.
package com.google.android.youtube.player;

/** A player for one video at a time; see StandInYouTubePlayer. */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    enum ErrorReason {
        /**
         * Only four reasons are declared here, unlike the real ErrorReason, which also has values
         * such as EMBEDDING_DISABLED, BLOCKED_FOR_APP and UNKNOWN.
         */
        UNAUTHORIZED_OVERLAY, NETWORK_ERROR, NOT_PLAYABLE, INTERNAL_ERROR
    }

    /** Hands out players. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }
}
