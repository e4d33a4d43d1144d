/*
 * Passes the search keyword extra of each received broadcast to the listener given at
 * construction.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands on the keyword of an ACTION_UPDATE_KEY_SEARCH broadcast.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private DisplayAdsListener listener;

    public UpdateReceiver(DisplayAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or listener turns the call into a no-op; a missing extra still reaches the
        // listener as null.
        if (intent != null && listener != null) {
            String data = intent.getStringExtra("com.qualaria.playmusic.broadcast.VALUE_UPDATE_KEY_SEARCH");
            listener.onAdsReceived(data);
        }
    }
}
