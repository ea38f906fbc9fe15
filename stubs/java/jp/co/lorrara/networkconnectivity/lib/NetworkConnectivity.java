// Stand-in for the Lorrara network-information logging SDK's entry point. Network-information
// logging is not rebuilt: the calls record nothing and send nothing.
package jp.co.lorrara.networkconnectivity.lib;

import android.content.Context;

public class NetworkConnectivity {
    private static NetworkConnectivity instance;

    public static synchronized NetworkConnectivity getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkConnectivity();
        }
        return instance;
    }

    public void setAuthenticationKey(String authenticationKey) {
    }

    public void setLogIntervalSec(int seconds) {
    }

    public void startLogging() {
    }

    public void stopLogging() {
    }

    public void startLoggingAtOnce() {
    }
}
