// Stand-in for the Facebook SDK setup (FacebookSdk): nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String applicationId) {
    }
}
