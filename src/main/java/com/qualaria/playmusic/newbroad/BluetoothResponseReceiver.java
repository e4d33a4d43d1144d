/*
 * Maps the integer code in a response broadcast back to a PlaybackController call: 0 stop, 1
 * play/pause toggle, 2 next, 3 previous, 4 play, 5 pause.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothResponseReceiver extends BroadcastReceiver {
  private PlaybackController controller = null;

  public BluetoothResponseReceiver(PlaybackController controller) {
    this.controller = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && controller != null) {
      // A missing extra reads as -1, which matches no case, so that broadcast is ignored, as are a
      // null intent and a null controller.
      int msgCode = intent.getIntExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", -1);
      switch (msgCode) {
        case 1:
          controller.onPlayPause();
          break;
        case 2:
          controller.onNext();
          break;
        case 3:
          controller.onPrevious();
          break;
        case 4:
          controller.onPlay();
          break;
        case 5:
          controller.onPause();
          break;
        case 0:
          controller.onStop();
          break;
      }
    }
  }
}
