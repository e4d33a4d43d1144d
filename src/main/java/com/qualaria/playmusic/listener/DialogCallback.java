package com.qualaria.playmusic.listener;

/**
 * Called when the user confirms a dialog.
 */
public interface DialogCallback {
    void onConfirmed();
}
