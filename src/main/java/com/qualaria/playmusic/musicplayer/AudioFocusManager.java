/*
 * Wraps the system AudioManager so a caller can request and give up music-stream audio focus, and
 * turns the platform's focus-change codes into calls on an AudioFocusListener. The same instance
 * is passed as the listener both when requesting and when abandoning, so abandonFocus releases
 * exactly the focus this instance asked for.
 */
package com.qualaria.playmusic.musicplayer;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

  AudioManager audioManager;
  AudioFocusListener listener;

  public AudioFocusManager(Context context, AudioFocusListener listener) {
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.listener = listener;
  }

  public boolean requestFocus() {
    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
  }

  public boolean abandonFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
  }

  @Override
  public void onAudioFocusChange(int focus) {
    // A null listener drops every change, and focus codes other than the four handled are ignored.
    if (listener != null) {
      switch (focus) {
        case AudioManager.AUDIOFOCUS_GAIN:
          listener.onFocusGain();
          break;
        // A transient loss that allows ducking reports true; transient and permanent loss both
        // report false, so the listener cannot tell them apart.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          listener.onFocusLoss(true);
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
          listener.onFocusLoss(false);
          break;
      }
    }
  }
}
