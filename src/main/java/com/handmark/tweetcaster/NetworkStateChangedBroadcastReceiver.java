/*
 * Handles a connectivity broadcast by starting SendSheduledTweetsService with the action
 * send_network_available whenever an active network exists, and does nothing when there is none.
 */
package com.handmark.tweetcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when no network is active, so the service starts
            // only when one is.
            if (netInfo!=null)
            {
                Intent sendSheduledIntent = new Intent(context, SendSheduledTweetsService.class);
                sendSheduledIntent.setAction("send_network_available");
                context.startService(sendSheduledIntent);

            }
        } catch (NullPointerException ex) {
            // A NullPointerException anywhere above is printed and not rethrown from the receiver.
            ex.printStackTrace();
        }
    }
}
