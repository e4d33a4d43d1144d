package com.qualaria.playmusic.callback;

/**
 * Receives a text chosen or changed elsewhere, e.g. the label of a sleep timer choice.
 */
public interface TextCallback {
    void onTextChanged(String text);
}
