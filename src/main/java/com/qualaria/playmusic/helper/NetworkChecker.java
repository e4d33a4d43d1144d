/*
 * Asks ConnectivityManager for the active network, and through checkConnection warns the user with
 * a toast when no network is connected.
 */
package com.qualaria.playmusic.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.util.MessageHelper;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkChecker {

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and counts as offline. A network that exists but is not
        // connected also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Shows a toast when there is no connection.
     */
    public static void checkConnection(Context context) {
        if (!isOnline(context)) {
            MessageHelper.showToast(context, R.string.util_no_connection);
        }
    }
}
