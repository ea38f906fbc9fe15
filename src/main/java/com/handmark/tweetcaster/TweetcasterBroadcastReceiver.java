/*
 * Receiver for system broadcasts and the app's own action intents. After boot it restores the
 * scheduled background work and future drafts. When a network becomes available it sends the
 * drafts that wait for a network. After an app update it marks old versions for an upgrade step
 * and reschedules work. It also handles ad click actions, and it retweets or favorites for a given
 * account using the intents built by getIntent.
 */
package com.handmark.tweetcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.os.AsyncTaskCompat;

import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.SolnodorPrivacyHelper;

import java.util.ArrayList;

public class TweetcasterBroadcastReceiver extends BroadcastReceiver {
	
	public static final String ACTION_RETWEET = "com.handmark.tweetcaster.retweet";
    public static final String ACTION_FAVORITE = "com.handmark.tweetcaster.favorite";
    private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
	private static final String EXTRA_TWEET_ID = "com.handmark.tweetcaster.tweet_id";

	/**
	 * Builds an explicit intent to this receiver, so the retweet or favorite runs later without
	 * opening an activity.
	 */
	public static Intent getIntent(Context context, String action, long accountId, long tweetId){
		return new Intent(context, TweetcasterBroadcastReceiver.class)
				.setAction(action)
				.putExtra(EXTRA_ACCOUNT_ID, accountId)
				.putExtra(EXTRA_TWEET_ID, tweetId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
		case Intent.ACTION_BOOT_COMPLETED:
			// Scheduled alarms do not survive a reboot, so they are set again here.
			AlarmManagerHelper.scheduleBackgroundUpdates();
			AlarmManagerHelper.scheduleBackToTweetcasterNotification();
            SolnodorPrivacyHelper.resetLorraraLogging();
            ArrayList<ComposeDraft> draftList = DatabaseHelper.fetchDrafts();
            if (draftList != null) {
                final long nowTime = System.currentTimeMillis();
                for (ComposeDraft composeDraft:draftList) {
                    // Only drafts whose time is still in the future are rescheduled; drafts whose
                    // time has passed get no alarm.
                    if (composeDraft.getSheduledTime() > nowTime)
                        AlarmManagerHelper.scheduleDraft(composeDraft.getId(), composeDraft.getSheduledTime());
                }
            }
			break;
		case ConnectivityManager.CONNECTIVITY_ACTION:
            try {
                ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conManager.getActiveNetworkInfo();
                // Does nothing when there is no active network or when a network-triggered send is
                // already running, which prevents parallel sends of the same drafts.
                if (netInfo != null && !SendAsyncTask.sendByNetworkInProgress) {
                    ArrayList<ComposeDraft> draftListNetworkBased = DatabaseHelper.fetchDraftsSheduledByNetwork();
                    ComposeDraft[] drafts = new ComposeDraft[draftListNetworkBased.size()];
                    drafts = draftListNetworkBased.toArray(drafts);

                    SendAsyncTask sendTask = new SendAsyncTask();
                    sendTask.isByNetwork = true;
                    AsyncTaskCompat.executeParallel(sendTask, drafts);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
			break;
		case Intent.ACTION_PACKAGE_REPLACED:
            try {
                int prevVersionCode = TweetCasterApplication.getApplication().getPackageManager().getPackageInfo(TweetCasterApplication.getApplication().getPackageName(), 0).versionCode;
                // Reads the versionCode of the installed package; a value of 106 or less sets the
                // "upgrade_to_9_0" flag.
                if (prevVersionCode <= 106){
                    AppPreferences.putBoolean("upgrade_to_9_0", true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
			// schedule updates
			AlarmManagerHelper.scheduleBackgroundUpdates();
			AlarmManagerHelper.scheduleBackToTweetcasterNotification();
            SolnodorPrivacyHelper.resetLorraraLogging();
			break;
        case "com.cysario.adlib.adview.clktoact":
            String actUrl = intent.getStringExtra("url");
            if (actUrl != null){
                AdClkToActHelper.processClktoactAd(actUrl.replace("clktoact//", "").replace("clktoact://", ""));
            }
            break;
        case ACTION_RETWEET:
            // A missing account id defaults to 0; when no session matches, the intent is ignored.
            Session session = Sessions.getSession(intent.getLongExtra(EXTRA_ACCOUNT_ID, 0));
            if (session != null)
                session.retweet(intent.getLongExtra(EXTRA_TWEET_ID, 0), null);
		    break;
        case ACTION_FAVORITE:
            session = Sessions.getSession(intent.getLongExtra(EXTRA_ACCOUNT_ID, 0));
            if (session != null)
                session.setFavoriteTweet(intent.getLongExtra(EXTRA_TWEET_ID, 0), true, null);
            break;
		}
	}
		
	
}
