package com.qualaria.playmusic.util;

/**
 * Callbacks of SongFetcher, called on the main thread. Each does nothing until overridden.
 */
public abstract class SongFetchListener {

    /** The app's song list JSON arrived. */
    public void onSongsJsonFetched(String json) {
    }

    public void onSongsFetchFailed(int errorCode) {
    }

    /** A keyword search answered with this JSON. */
    public void onSongsFetched(String json) {
    }

    public void onFetchFailed(int errorCode) {
    }

    /** A single song's JSON arrived. */
    public void onSongFetched(String json) {
    }

    public void onSongFetchError(int errorCode) {
    }
}
