/*
 * Removes stored data in the background, one intent at a time, off the main thread. The
 * remove_account action deletes everything tied to the account id given as the intent's data
 * string. Any other intent, including a null one, trims the stored timelines and tweets.
 */
package com.handmark.tweetcaster;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.SignatureManager;
import com.handmark.utils.Helper;

public class CleanupService extends IntentService {
	public static final String ACTION_REMOVE_ACCOUNT_DATA = "remove_account";
	
	public CleanupService() {
		super("TweetCaster.CleanupService");
	}

	public CleanupService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null && intent.getAction()!=null && intent.getAction().equals(ACTION_REMOVE_ACCOUNT_DATA)) {
			try {
				// The data string must be the account id in decimal, such as "12345"; otherwise
				// parseLong throws, nothing is removed, and the error is reported.
				long accId = Long.parseLong(intent.getDataString());
				// Steps run in order, and a failure in any one skips the rest.
				DbHelper.cleanupAccountAssociatedData(accId);
				SignatureManager.saveSignatureBySessionId(accId, "");
				// The per-account notification settings file is named "notifications_" plus the
				// id; commit empties it synchronously.
				SharedPreferences accNotifyPrefs = getSharedPreferences("notifications_"+accId, 0);
				accNotifyPrefs.edit().clear().commit();
				AppPreferences.remove(getString(R.string.key_first_messages_prefix)+accId);
			} catch (Throwable th) {
				Helper.reportError(th, null);
				th.printStackTrace();
			}
		} else {
			try {
				// Failures here are reported and do not stop the service.
				DbHelper.cleanTimelines();
				DbHelper.cleanTweets();
			} catch (Throwable th) {
				Helper.reportError(th, null);
				th.printStackTrace();
			}
		}
	}
}
