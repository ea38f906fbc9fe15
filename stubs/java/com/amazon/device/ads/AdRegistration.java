// Stand-in for the Amazon Mobile Ads AdRegistration: the settings are not sent anywhere.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    public static void setAppKey(String appKey) {
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null)
            instance = new AdRegistration();
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableLogging(boolean enable) {
    }
}
