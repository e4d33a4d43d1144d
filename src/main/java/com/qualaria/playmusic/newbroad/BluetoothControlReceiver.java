/*
 * Turns media-button key events into an app-internal broadcast. Each key-down is mapped to an
 * integer code, which is placed in the response extra, and the broadcast is sent for every
 * key-down whether or not the key matched. BluetoothResponseReceiver reads that extra and calls
 * the matching PlaybackController action, so the codes here must stay in step with its switch.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.qualaria.playmusic.log.Logger;

public class BluetoothControlReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.log(BluetoothControlReceiver.class.getSimpleName(), "BluetoothControlReceiver - onReceive");
    Intent response = new Intent("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_CONTROL_JUKEBOX");

    // Precondition: the intent carries a KeyEvent under EXTRA_KEY_EVENT, because event is used
    // directly on the next line.
    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

    int action = event.getAction();
    // Only ACTION_DOWN is handled, so one button press gives one broadcast rather than one each
    // for down and up.
    if (action == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        // Handle key press.
        case KeyEvent.KEYCODE_MEDIA_PLAY:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_PLAY");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 4);
          break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_PAUSE");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 5);
          break;
        // Headset hook falls through to share the toggle code 1 with play/pause.
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_PLAY_PAUSE");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 1);
          break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_STOP");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 0);
          break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_NEXT");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 2);
          break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
          Logger.log(BluetoothControlReceiver.class.getSimpleName(), "KEYCODE_MEDIA_PREVIOUS");
          response.putExtra("com.qualaria.playmusic.broadcast.ACTION_BLUETOOTH_RESPONSE", 3);
          break;
        // An unmatched key leaves the extra unset, yet the broadcast is still sent below; the
        // response receiver then reads its default of -1 and does nothing.
        default:
          break;
      }

      // A null context means nothing is sent and the press is only logged.
      if (context != null) {
        context.sendBroadcast(response);
      } else {
        Logger.log(BluetoothControlReceiver.class.getSimpleName(), "onReceive - Error to send broadcast");
      }
    }
  }
}
