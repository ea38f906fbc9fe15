/*
 * Opens the app's home screen from an activity: the timeline when the kernel has a current
 * session, otherwise the account list. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
 * existing instance in the task.
 */
package com.handmark.utils;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.Accounts;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.Tweetcaster;

public final class GoHomeHelper {
	private final Activity activity;
	public GoHomeHelper(Activity activity) {
		this.activity = activity;
	}

	public void goHome() {
		activity.startActivity(new Intent(activity, getHomeActivityClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private static Class<?> getHomeActivityClass() {
		return (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) ? TimelineActivity.class : Accounts.class;
	}
}
