package com.qualaria.playmusic.callback;

/**
 * Starts a search for a keyword picked on a screen.
 */
public interface SearchSource {
    void startSearch(String keyword);
}
