package com.solnodor.v8sdk.gcm.redirect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    /**
     * Checks whether the device has connection to the Internet.
     *
     * @param context - Context
     * @return A boolean indicating whether the device has connection to the Internet
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null ? activeNetwork.isConnected() : false;
    }
}
