/*
 * Thin wrappers over Android's Log: warnings and errors are always written, while debug lines are
 * written only when the ad_diagnostics preference is on.
 */
package com.handmark.tweetcaster.utils;

import android.util.Log;

import com.handmark.tweetcaster.preference.AppPreferences;

public class LogHelper {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the throwable's message as the log text and attaches its stack trace.
     */
    public static void e(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void d(String tag, String msg) {
        if (AppPreferences.getBoolean("ad_diagnostics", false)) {
            Log.d(tag, msg);
        }
    }

}
