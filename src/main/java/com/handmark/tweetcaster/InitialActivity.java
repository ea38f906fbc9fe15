/*
 * Runs a fixed sequence on every launch: store the launch time, schedule background updates,
 * possibly start the re-engagement data service, log the notification event, then open the main
 * activity. It finishes at once, so it never stays on the back stack.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;

/**
 * Launch entry point: records the launch, schedules background updates,
 * logs re-engagement events to Flurry and opens the main activity.
 */
public class InitialActivity extends Activity {
	
	/**
	 * Boolean extra that only getReengagamentOpenIntent sets; launches carrying it are logged as a
	 * re-engagement selection.
	 */
	private static final String EXTRA_REENGAGAMENT = "com.handmark.tweetcaster.reengagament";
	
	public static Intent getReengagamentOpenIntent(Context context) {
		return new Intent(context, InitialActivity.class)
			.putExtra(EXTRA_REENGAGAMENT, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppPreferences.putLong(R.string.key_latest_launch_time, System.currentTimeMillis());
		
		AlarmManagerHelper.scheduleBackgroundUpdates();
		
		// Defaults to 0 when nothing has been stored, so the first launch always passes the
		// elapsed-time check below.
		long latestUpdateReengagementInfoTime = AppPreferences.getLong(
				R.string.key_latest_update_reeng_time, 0);
		
		// refresh re-engagement data at most once a day
		if (System.currentTimeMillis() - latestUpdateReengagementInfoTime > 86400000L) {
			TweetCasterApplication.getApplication().startService(
				new Intent("com.handmark.tweetcaster.back_to_tweetcaster_load_data", null, 
					TweetCasterApplication.getApplication(), TweetcasterService.class)
			);
		}
		
		Intent intent = getIntent();
		if (intent.getBooleanExtra(EXTRA_REENGAGAMENT, false)) {
			FlurryAgent.logEvent("REENGAGEMENT_NOTIFY_SELECT");
		}
		startActivity(ActivitiesHelper.getOpenMainActivityIntent(this));
		finish();
	}
}
