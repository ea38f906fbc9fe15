/*
 * Drives the NetworkConnectivity logging library. resetLogging starts or stops logging depending
 * on SolnodorPrivacyHelper.isLorraraEnabled. The lifecycle hooks count resumed activities and,
 * when the last one stops, ask the library to log at once. The counter and the set are static and
 * unsynchronized.
 */
package com.handmark.utils;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;

public class LorraraManager {
	private static final String TAG = "Tweetcaster.LorraraManager";
	private static int sessionDepth = 0;
	/**
	 * Weak keys let activities that are never stopped be garbage-collected. Set semantics make a
	 * context count only once however often it is resumed.
	 */
	private static final Set<Context> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    public static void resetLogging(Context context){
        try{
            if(SolnodorPrivacyHelper.isLorraraEnabled()){
                // restart logging
                Log.d(TAG, "lorrara.startLogging");
                NetworkConnectivity mConnectivity = NetworkConnectivity.getInstance(context);
                mConnectivity.setAuthenticationKey("YOUR_LORRARA_AUTHENTICATION_KEY");
                // 5400 seconds is a 90-minute logging interval.
                mConnectivity.setLogIntervalSec(5400);
                mConnectivity.startLogging();
            }else{
                // stop logging
                Log.d(TAG, "lorrara.stopLogging");
                NetworkConnectivity mConnectivity = NetworkConnectivity.getInstance(context);
                mConnectivity.stopLogging();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Helper.reportError(ex, null);
        }
    }

    /**
     * sessionDepth counts activities resumed and not yet stopped; reaching 0 means no activity is
     * left in the foreground.
     */
    public static void onActivityResumed(Context activity) {
        // add returns false for a context already in the set, so a second resume without a stop
        // leaves the depth unchanged.
        if (!resumedActivities.add(activity)) {
            return;
        }
        sessionDepth++;
        Log.d(TAG, "session started, depth="+sessionDepth);
    }
    public static void onActivityStopped(Context activity) {
        // A stop without a matching resume, or with depth already 0, changes nothing and is only
        // logged as a warning.
        if (resumedActivities.remove(activity) && sessionDepth > 0) {
            --sessionDepth;
            Log.d(TAG, "session ended, depth="+sessionDepth);
            // Example: A resumed (1), B resumed (2), A stopped (1), B stopped (0), so the
            // immediate log fires only after B stops.
            if (sessionDepth == 0) {
                // fire event to logger
                if(SolnodorPrivacyHelper.isLorraraEnabled()){
                    Log.d(TAG, "lorrara.startLoggingAtOnce");
                    // Uses the application context rather than the stopping activity.
                    NetworkConnectivity.getInstance(activity.getApplicationContext()).startLoggingAtOnce();
                }
            }
        } else {
            Log.w(TAG, "session ended, depth<0");
        }
    }
}
