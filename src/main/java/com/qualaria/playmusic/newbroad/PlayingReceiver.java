/*
 * Forwards the YouTube playing string extra of each received broadcast to the listener fixed at
 * construction; which broadcasts arrive depends only on the filter it is registered with.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands on the YouTube command of an ACTION_STATUS_YOUTUBE_PLAYING broadcast.
 */
public class PlayingReceiver extends BroadcastReceiver {

    private DisplayAdsListener listener;

    public PlayingReceiver(DisplayAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && listener != null) {
            String data = intent.getStringExtra("com.qualaria.playmusic.broadcast.VALUE_STATUS_YOUTUBE_PLAYING");
            // The value is passed on as it came, with no parsing or trimming.
            listener.onAdsReceived(data);
        }
    }
}
