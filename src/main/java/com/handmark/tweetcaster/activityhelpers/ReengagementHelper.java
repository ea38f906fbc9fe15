/*
 * Counts started activities in a static counter shared by all instances, so the step from zero to
 * one marks the app entering the foreground. At that point, if the "reengaged" preference is set,
 * a POSTENGAGEMENT analytics event is logged. The event carries the current account's screen name
 * when a session exists.
 */
package com.handmark.tweetcaster.activityhelpers;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;

import java.util.HashMap;
import java.util.Map;

public class ReengagementHelper {
    private static int activityCount = 0;

    public void onActivityStarted() {
        if (activityCount == 0)
            onEnteredForeground();
        activityCount++;
    }

    public void onActivityStopped() {
        // The guard keeps the count from going negative if a stop arrives without a matching
        // start.
        if (activityCount > 0)
            activityCount--;
    }

    private void onEnteredForeground() {
        if (AppPreferences.getBoolean("reengaged", false)) {
            Map<String, String> map = new HashMap<String, String>();
            if(Sessions.hasCurrent())
                map.put("user", Sessions.getCurrent().accountUserScreenName);

            FlurryAgent.onEvent("POSTENGAGEMENT", map);
        }
    }
}
