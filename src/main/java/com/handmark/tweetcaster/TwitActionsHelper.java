/*
 * Static helpers behind the actions offered on a tweet. Each one either builds an Intent for
 * another screen or an external app, or calls the current session to retweet, favorite, unfavorite
 * or delete. A new-style retweet starts in retweetNew, which turns away tweets by protected
 * authors and may ask for confirmation before retweetInternal marks the tweet and sends the
 * request. Nothing is kept between calls: the user, preferences and session are read from
 * Sessions.getCurrent() and AppPreferences each time.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.flurry.FlurryEventSender;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.MessageDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;

public class TwitActionsHelper
{
	/**
	 * Joins the terms into one string and opens ZipActivity for a result with request code 4545,
	 * so the caller's onActivityResult has to check for that code.
	 */
	public static void zip(Activity activity, ArrayList<String> profiles, ArrayList<String> trends, String source)
	{
		String str = getAllZipTerms(profiles, trends, source);

		Intent intent = new Intent();
		intent.putExtra("zip_terms", str);
		intent.setClass(activity, ZipActivity.class);
		intent.putExtra("zip_mode", 1);
		activity.startActivityForResult(intent, 4545);
	}

	public static String getAllZipTerms(ArrayList<String> profiles, ArrayList<String> trends, String source)
	{
		String all = "";
		for (String p : profiles)
			all += p + ",";
		for (String t : trends)
			all += t + ",";
		all += "via " + source;

		return all;
	}

	public static void share(Context context, TwitStatus tweet)
	{
        String share_text = "@" + tweet.getDisplayedTweet().user.screen_name + ": "
                + TweetHelper.getTextWithExpandedUrls(tweet) + "\n" + context.getText(R.string.text_shared_via_tweetcaster);

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getText(R.string.text_subject_share));
		shareIntent.putExtra(Intent.EXTRA_TEXT, share_text);
		shareIntent.putExtra("tweetStatusId", String.valueOf(tweet.getDisplayedTweet().id));

		context.startActivity(Intent.createChooser(shareIntent, context.getText(R.string.label_share)));
		FlurryAgent.onEvent("SHARE_TWEET");
	}

	/**
	 * Tweets by protected authors only get an explanatory dialog. Otherwise confirmation depends
	 * on key_retweet_confirm, which defaults to true when unset.
	 */
	public static void retweetNew(final Activity activity, final TwitStatus tweet, final TimelineClickHelper.Callback callback)
	{
		if (tweet.getDisplayedTweet().user.protected_)
			retweetProtectedDialog(activity);
		else
		{
			final boolean retweet_confirm = AppPreferences.getBoolean(R.string.key_retweet_confirm, true);
			if (retweet_confirm)
				new ConfirmDialog.Builder(activity)
						.setTitle(R.string.title_retweet)
						.setMessage(R.string.retweet_message)
						.setOnConfirmListener(new ConfirmDialog.OnConfirmListener()
						{
							public void onConfirm()
							{
								retweetInternal(activity, tweet.getDisplayedTweet(), callback);
							}
						})
						.setShowCheckbox(true)
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								// A checked box means "don't ask again", so the negation is
								// stored. Checking it saves false, and later retweets go straight
								// to retweetInternal.
								AppPreferences.putBoolean(activity.getString(R.string.key_retweet_confirm), !isChecked);
							}
						})
						.show();
			else
				retweetInternal(activity, tweet.getDisplayedTweet(), callback);
		}
	}

	/**
	 * Records the retweet in the local database and sets tweet.retweeted before the server request
	 * is made. The result callback only acts on success, so the local state is already set
	 * whatever the outcome. The callback's onFavoriteChanged lets the caller redraw straight away.
	 */
	private static void retweetInternal(final Activity activity, TwitStatus tweet, TimelineClickHelper.Callback callback)
	{
		Session.SessionCallback<TwitStatus> res = new Session.SessionCallback<TwitStatus>()
		{
			@Override
			public void ready(Session.SessionResult<TwitStatus> result)
			{
				if (result.success)
				{
					// The toast uses the application context and is skipped once the activity is
					// finishing.
					if (!activity.isFinishing())
						Toast.makeText(activity.getApplicationContext(), R.string.toast_retweet_sent, Toast.LENGTH_LONG).show();

					FlurryEventSender.getRetweetFlurryEventSender().sendEvent();
				}
			}
		};
		DbHelper.createRetweet(tweet.id, Sessions.getCurrent().getUser().id);
		tweet.retweeted = true;
		if (callback != null)
			callback.onFavoriteChanged();
		Sessions.getCurrent().retweet(tweet.id, activity, res);
	}

	public static void retweetOld(Activity activity, TwitStatus tweet)
	{
		if (tweet.getDisplayedTweet().user.protected_)
			retweetProtectedDialog(activity);
		else
		{
            // Old-style retweet: builds "RT @author: text" and opens the compose screen with it
            // prefilled instead of calling the API.
            String retweet_text = "RT @" + tweet.getDisplayedTweet().user.screen_name + ": "
                    + TweetHelper.getTextWithExpandedUrls(tweet);

			Intent intent = new Intent(activity, Helper.getNewTwitActivityClass());
			intent.putExtra("com.handmark.tweetcaster.retweet", retweet_text);
			activity.startActivity(intent);
		}
	}

	private static void retweetProtectedDialog(Activity activity)
	{
		new MessageDialog.Builder(activity).setMessage(R.string.retweet_protected).show();
	}

	public static void delete(TwitStatus tweet)
	{
		Sessions.getCurrent().removeStatus(tweet);
	}

	public static void favorite(Activity activity, long twitId)
	{
		Sessions.getCurrent().setFavorite(twitId, activity, null);
	}

	public static void unfavorite(Activity activity, long twitId)
	{
		Sessions.getCurrent().destroyFavorite(twitId, activity, null);
	}

	public static void reply(Activity activity, String screen_name, TwitStatus tweet)
	{
		String s = screen_name;
		// Only one leading "@" is removed, so "@bob" and "bob" both become "bob".
		if (s.startsWith("@"))
			s = s.substring(1);

		Intent intent = new Intent(activity, Helper.getNewTwitActivityClass());
		intent.putExtra("com.handmark.tweetcaster.to", s);
		intent.putExtra("com.handmark.tweetcaster.type", "reply");
		intent.putExtra("com.handmark.tweetcaster.in_reply_to_status_id", tweet.getDisplayedTweet().id);
		activity.startActivity(intent);
	}

	public static void replyAll(Activity activity, ArrayList<String> profiles, TwitStatus tweet)
	{
		String screen_names = "";
		if (profiles.size() > 0)
		{
			String s = profiles.get(0);
			profiles.remove(s);
			if (s.startsWith("@"))
				s = s.substring(1);
			screen_names = s;
		}

		for (String str : profiles)
			screen_names += " " + str;

		reply(activity, screen_names, tweet);
	}

	public static void permalink(Activity activity, long status_id, String userName)
	{
		String statusUrl = "https://twitter.com/" + userName + "/status/" + status_id;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(statusUrl)));
	}

	public static void copyText(Activity activity, String text)
	{
		Helper.copyToClipboard(activity, "tweet", text);
		Toast.makeText(activity, R.string.tweet_copied_to_clipboard, Toast.LENGTH_SHORT).show();
	}

	public static void favstar(Activity activity, long twitId)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://favstar.fm/t/" + twitId)));
	}

	/**
	 * Does nothing when no coordinates are found. Element 1 is passed as point0 and element 0 as
	 * point1, and geoClickWeb uses the same order.
	 */
	public static void geo(final Activity activity, TwitStatus tweet)
	{
		ArrayList<String> coordinates = TweetHelper.getGeoCoordinates(tweet);
		if (coordinates != null)
		{
			try
			{
				Intent intent = new Intent(activity, LocationActivity.class);
				intent.putExtra("point0", coordinates.get(1));
				intent.putExtra("point1", coordinates.get(0));
				intent.putExtra("screenname", tweet.getDisplayedTweet().user.screen_name);

				activity.startActivity(intent);
			}
			catch (NoClassDefFoundError ex)
			{
				ex.printStackTrace();
				geoClickWeb(activity, coordinates);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				geoClickWeb(activity, coordinates);
			}
		}

	}

	private static void geoClickWeb(Activity activity, ArrayList<String> coordinates)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + coordinates.get(1) + ",+"
				+ coordinates.get(0)));
		activity.startActivity(intent);
	}
}
