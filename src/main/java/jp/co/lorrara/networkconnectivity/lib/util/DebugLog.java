/*
 * Sends debug and error messages to Android's Log, but only when the boolean preference
 * pref_key_lorrara_debug_log_output is true; every call reads that preference again through a new
 * LorraraPreferences, so a change takes effect on the next message.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.util.Log;

public class DebugLog {
    static {
        DebugLog.class.getSimpleName();
    }

    public static void debug(Context context, String tag, String message) {
        if(isDebugLogEnabled(context)) {
            Log.d(tag, message);
        }

    }

    public static void error(Context context, String tag, String message, Exception exception) {
        if(isDebugLogEnabled(context)) {
            Log.e(tag, message, exception);
        }

    }

    public static void error(Context context, String tag, String message, Throwable throwable) {
        if(isDebugLogEnabled(context)) {
            Log.e(tag, message, throwable);
        }

    }

    /**
     * A null context turns output off, and an unset preference counts as false.
     */
    private static boolean isDebugLogEnabled(Context context) {
        if(context != null) {
            LorraraPreferences prefs = new LorraraPreferences(context);
            return prefs.getBoolean("pref_key_lorrara_debug_log_output", false);
        } else {
            return false;
        }
    }
}
