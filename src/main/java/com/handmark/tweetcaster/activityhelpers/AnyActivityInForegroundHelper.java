/*
 * Tracks across all activities whether any one is in the foreground, using a static flag set on
 * resume and cleared on pause. Five seconds after a pause, if no activity has resumed in the
 * meantime, the long-poll stream is stopped and an update is marked as pending. The next resume
 * then starts the service with the launch-update action. The delay lets one activity replace
 * another without stopping the stream.
 */
package com.handmark.tweetcaster.activityhelpers;

import android.content.Intent;
import android.os.Handler;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.TweetcasterService;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.utils.Helper;

public class AnyActivityInForegroundHelper {
    private final Handler handler = new Handler();
    private final Runnable delayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnyAppActivityInForeground) {
                if (LongPoll.isStarted()) {
                    LongPoll.stop();
                }
                if (needUpdateOnLaunch == false) {
                    needUpdateOnLaunch = true;
                }
            }
        }
    };

    public static boolean isAnyAppActivityInForeground = false;
    private static boolean needUpdateOnLaunch = false;

    public void onActivityPause() {
        isAnyAppActivityInForeground = false;
        // Schedules the check only when it has something to do: a running stream, or an update not
        // yet marked as pending.
        if (LongPoll.isStarted() || needUpdateOnLaunch == false) {
            handler.postDelayed(delayCheckRunnable, 5000);
        }
    }

    public void onActivityResume() {
        isAnyAppActivityInForeground = true;

        // Streaming restarts only on Wi-Fi and only when the stream preference is on; that
        // preference defaults to true.
        if (Helper.isWifi() && AppPreferences.getBoolean(R.string.key_stream, true)) {
            LongPoll.start();
        }

        if (needUpdateOnLaunch) {
            needUpdateOnLaunch = false;
            TweetCasterApplication.getApplication().startService(new Intent("com.handmark.tweetcaster.launch_update", null, TweetCasterApplication.getApplication(), TweetcasterService.class));
        }
    }
}
