/*
 * Acts on notification action broadcasts. It reads the account and tweet ids from the extras,
 * looks up that account's session, and retweets or favorites the tweet. Null or empty actions,
 * unknown sessions and other actions do nothing, and any exception is logged instead of
 * propagating.
 */
package com.handmark.tweetcaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.crashlytics.android.Crashlytics;

public class NotificationsRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action == null || action.equals("")) {
				return;
			}
			long account_id = intent.getLongExtra("com.handmark.tweetcaster.account_id", 0);
			long tweet_id = intent.getLongExtra("com.handmark.tweetcaster.tweet_id", 0);

			Session session = Sessions.getSession(account_id);
			if (session != null) {
				if (action.equals("retweet")) {
					session.retweet(tweet_id, null);
				} else if (action.equals("favorite")) {
					session.setFavoriteTweet(tweet_id, true, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
}
