// Stand-in for the Crashlytics crash-reporting SDK: reports nothing outside the app; messages and
// exceptions go to android.util.Log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
