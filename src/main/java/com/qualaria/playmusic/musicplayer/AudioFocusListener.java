/*
 * Receives audio focus changes, with a flag saying whether ducking is allowed.
 */
package com.qualaria.playmusic.musicplayer;

public interface AudioFocusListener {
  void onFocusLoss(boolean canDuck);
  void onFocusGain();
}
