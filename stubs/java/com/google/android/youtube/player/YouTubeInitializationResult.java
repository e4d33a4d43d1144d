// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any registry).
package com.google.android.youtube.player;

/** Why a player could not be handed out. */
public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING, NETWORK_ERROR
}
