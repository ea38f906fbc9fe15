/*
 * Wraps Android logging: errors always go out, with a null message logged as empty, while debug
 * and info lines go out only after setLogEnabled(true).
 */
package com.inmobi.blend.ads.utils;

import android.util.Log;

public class Diagnostics {

    private static boolean sLogEnabled = false;

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "" : msg);
    }

    public static void d(String tag, String msg) {
        if(sLogEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(sLogEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        Diagnostics.sLogEnabled = logEnabled;
    }
}
