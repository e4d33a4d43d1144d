/*
 * Passes the drag panel string extra of each received broadcast to the listener given at
 * construction.
 */
package com.qualaria.playmusic.newbroad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands on the panel state of an ACTION_VIEW_DRAG_PLAY_TUBE broadcast.
 */
public class DragPlayReceiver extends BroadcastReceiver {

    private DisplayAdsListener listener;

    public DragPlayReceiver(DisplayAdsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && listener != null) {
            // An intent without this extra yields null, and that null is still handed to the
            // listener unchanged.
            String data = intent.getStringExtra("com.qualaria.playmusic.broadcast.VALUE_VIEW_DRAG_PLAY_TUBE");
            listener.onAdsReceived(data);
        }
    }
}
