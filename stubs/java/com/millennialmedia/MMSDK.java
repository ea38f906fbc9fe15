// Stand-in for the Millennial Media SDK setup (MMSDK): the settings are not sent anywhere.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {
    private static boolean initialized;

    public static void initialize(Application application) throws MMException {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAppInfo(AppInfo appInfo) throws MMException {
    }

    public static void setUserData(UserData userData) throws MMException {
    }
}
