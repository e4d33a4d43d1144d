/*
 * Passes the song status string extra of each received broadcast to the listener given at
 * construction. The intent action is never checked, so the filter used at registration alone
 * decides which broadcasts arrive.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands on the song status of an ACTION_STATUS_SONG_PLAYING broadcast.
 */
public class CallbackReceiver extends BroadcastReceiver {

    private DisplayAdsListener listener;

    public CallbackReceiver(DisplayAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && listener != null) {
            String data = intent.getStringExtra("com.qualaria.playmusic.broadcast.VALUE_STATUS_SONG_PLAYING");
            listener.onAdsReceived(data);
        }
    }
}
