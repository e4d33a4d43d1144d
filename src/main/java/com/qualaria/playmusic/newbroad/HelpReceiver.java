/*
 * Hands the help string extra of each received broadcast to the listener fixed at construction.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands on the value of an ACTION_DISPLAY_HELP_US broadcast.
 */
public class HelpReceiver extends BroadcastReceiver {

    private DisplayAdsListener listener;

    public HelpReceiver(DisplayAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && listener != null) {
            // Only this one extra is read and other extras on the intent are ignored; a missing
            // one reaches the listener as null.
            String data = intent.getStringExtra("com.qualaria.playmusic.broadcast.VALUE_DISPLAY_HELP_US");
            listener.onAdsReceived(data);
        }
    }
}
