/*
 * Wraps android.util.Log so each method logs only when the fixed "pushpin" tag is loggable at its
 * level, and prefixes "pushpin" to the caller's tag, except the three-argument e, which passes the
 * tag unchanged.
 */
package com.milelix.pushpin;

import android.util.Log;

public final class PushLog {

    /**
     * Send a debug log message
     */
    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG))
            Log.d("pushpin"+tag, msg);
    }

    /**
     * Send an error log message
     */
    public static void e(String tag, String msg) {
        if (isLoggable(Log.ERROR))
            Log.e("pushpin"+tag, msg);
    }

    /**
     * Send a verbose log message
     */
    public static void v(String tag, String msg) {
        if (isLoggable(Log.VERBOSE))
            Log.v("pushpin"+tag, msg);
    }

    /**
     * Send a warn log message
     */
    public static void w(String tag, String msg) {
        if (isLoggable(Log.WARN))
            Log.w("pushpin"+tag, msg);
    }

    /**
     * Uses the throwable's own message as the log text.
     */
    public static void e(String tag, Throwable e) {
        if (isLoggable(Log.ERROR))
            Log.e("pushpin"+tag, e.getMessage(), e);
    }

    public static void e(String tag, String message, Throwable e) {
        if (isLoggable(Log.ERROR))
            Log.e(tag, message, e);
    }


    /**
     * Checks only the fixed "pushpin" tag, so one level setting governs every wrapper call.
     */
    public static boolean isLoggable(int level) {
        return Log.isLoggable("pushpin", level);
    }
}
