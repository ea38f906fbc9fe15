/*
 * Sends Flurry analytics events tagged with distribution, platform and device model.
 */
package com.inmobi.blend.ads.utils;

import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class EventLog {
    public static String flurryId = "YOUR_FLURRY_API_KEY";

    private static HashMap<String, String> referrerMap;

    public static void trackEvent(String event, HashMap<String, String> args) {
        // Skips logging entirely when flurryId is empty.
        if (EventLog.flurryId.length() > 0) {
            boolean isAmazon = ConfigConstants.AMAZON_DIST;

            // A caller's map is modified in place; null gets a fresh map.
            if (args == null)
                args = new HashMap<String, String>();

            args.put("dist", isAmazon ? "amazon" : "google");

            args.put("platform", "android");
            args.put("device", Build.MODEL);

            // Added last, so referrer entries overwrite any same-named keys above.
            if (referrerMap != null) {
                args.putAll(referrerMap);
            }

            FlurryAgent.logEvent(event, args);
        }
    }
}
