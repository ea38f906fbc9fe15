// Stand-in for the Flurry analytics SDK (FlurryAgent): records nothing and sends nothing; events
// go to android.util.Log at most.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onEvent(String eventId) {
        logEvent(eventId);
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, errorId + ": " + message + " (" + errorClass + ")");
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static class Builder {
        public Builder withDataSaleOptOut(boolean optOut) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
