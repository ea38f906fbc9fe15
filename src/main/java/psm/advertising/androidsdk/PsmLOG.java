/*
 * A static logging gate. Each message goes to the Android log under the tag PSM_MRAID, with an
 * optional bracketed sub-tag, and only when the current level's value is at or below the message's
 * level. The level starts at ERROR, so debug and verbose output stay off until setLoggingLevel
 * lowers it. NONE (6) silences every method here.
 */
package psm.advertising.androidsdk;

import android.util.Log;

public class PsmLOG {

    public enum LOG_LEVEL {
        VERBOSE(1),
        DEBUG(2),
        INFO(3),
        WARNING(4),
        ERROR(5),
        NONE(6);

        private int value;

        LOG_LEVEL(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * One process-wide level. For example, DEBUG (2) lets d and e through but not v.
     */
    private static LOG_LEVEL LEVEL = LOG_LEVEL.ERROR;

    public static void d(final String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.DEBUG.getValue()) {
            Log.d("PSM_MRAID", msg);
        }
    }

    public static void e(final String subTag, final String msg, final Throwable err) {
        if (LEVEL.getValue() <= LOG_LEVEL.ERROR.getValue()) {
            Log.e("PSM_MRAID", "[" + subTag + "] " + msg, err);
        }
    }

    public static void d(final String subTag, final String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.DEBUG.getValue()) {
            Log.d("PSM_MRAID", "[" + subTag + "] " + msg);
        }
    }

    public static void e(final String subTag, final String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.ERROR.getValue()) {
            Log.e("PSM_MRAID", "[" + subTag + "] " + msg);
        }
    }

    public static void v(final String subTag, final String msg) {
        if (LEVEL.getValue() <= LOG_LEVEL.VERBOSE.getValue()) {
            Log.v("PSM_MRAID", "[" + subTag + "] " + msg);
        }
    }

    public static void setLoggingLevel(final LOG_LEVEL logLevel) {
        Log.i("PSM_MRAID", "Changing logging level from :" + LEVEL + ". To:" + logLevel);
        LEVEL = logLevel;
    }

    /* *
     * util to print strings over 4k chars
     */
    public static void largeLog(final String tag, final String content) {
        // Long text is split recursively into 4000-character chunks, all logged at verbose level.
        // For example, 9000 characters go out as 4000, 4000 and 1000.
        if (content.length() > 4000) {
            PsmLOG.v(tag, content.substring(0, 4000));
            PsmLOG.largeLog(tag, content.substring(4000));
        } else {
            PsmLOG.v(tag, content);
        }
    }

}//end PsmLOG
