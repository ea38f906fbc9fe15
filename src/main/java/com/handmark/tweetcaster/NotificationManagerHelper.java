/*
 * Posts and cancels the app's status-bar notifications: one summary per account for new timeline
 * tweets, mentions and direct messages, separate notices for tweets from users registered in
 * CustomNotificationsHelper, a re-engagement notice, and posting-progress notices per draft.
 * Notification ids come from Long.hashCode of the account, tweet or draft id, so a later call with
 * the same id replaces the earlier notification, and the matching clear or hide method cancels it
 * by the same hash. showNotifications reads counts and items from the Session's timeline, mentions
 * and messages lists and checks NotifyPrefsHelper for per-account switches and sleep mode. Both of
 * its passes get vibration, sound and LED settings from setVibrationSoundLight.
 */
package com.handmark.tweetcaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.ImageCache;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.NotifyPrefsHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.CustomNotificationsHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.Zipper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NotificationManagerHelper {

	/**
	 * Does nothing when no session is current.
	 */
	public static void clearNotificationsForCurrentAccount() {
		if (Sessions.hasCurrent()) {
			clearNotificationsForAccount(Sessions.getCurrent().accountUserId);
		}
	}

	/**
	 * Cancels only the per-account summary from showNotifications, which uses the same
	 * Long.hashCode of the account id; e.g. id 12345 has no high bits set, so the notification id
	 * is 12345. Custom per-user tweet notices are keyed by tweet ids and are not cleared here.
	 */
	public static void clearNotificationsForAccount(long accId) {
		NotificationManager notificationManager = (NotificationManager) TweetCasterApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Long.valueOf(accId).hashCode());
	}
	
	/**
	 * Runs two independent passes. The first posts or replaces the account summary when any flag
	 * is set. The second, only when tweets is true, posts one notice per new tweet from a
	 * custom-notification user. The flags only decide whether a pass runs; the counts come from
	 * the session lists, so mentions can appear in the summary even when only tweets is true.
	 */
	public static void showNotifications(Session s, boolean tweets, boolean mentions, boolean messages) {
		NotifyPrefsHelper nph = new NotifyPrefsHelper(s.accountUserId);
		if (nph.enabled() && (tweets || mentions || messages)) {
			// A category switched off in the account's preferences counts as zero, so it is left
			// out of the text and cannot select an expanded style below.
			final int tcnt = nph.enabledTweets() ? s.timeline.getNotifCount() : 0;
			final int mcnt = nph.enabledMentions() ? s.mentions.getNotifCount() : 0;
			final int dcnt = nph.enabledMessages() ? s.messages.getNotifCount() : 0;
			final int cnt = tcnt + mcnt + dcnt;
			// Sleep mode or a zero total skips posting entirely, leaving any existing summary
			// untouched.
			if (!nph.isActiveSleepMode() && cnt > 0) {
				final Context context = TweetCasterApplication.getApplication();
				// Same id that clearNotificationsForAccount cancels, so each account keeps at most
				// one summary, replaced on each call. It is also the content intent's request
				// code.
				final int notifId = Long.valueOf(s.accountUserId).hashCode();
				
				// Non-zero parts are joined with ", " in tweet, mention, message order; e.g. tcnt
				// 3, mcnt 0, dcnt 1 gives the plural tweets string for 3, then ", ", then the
				// singular message string.
				String text = "";
				
				if (tcnt > 0) {
					text += tcnt > 1 ? context.getString(R.string.notification_new_tweets, tcnt) : 
						context.getString(R.string.notification_new_tweet); 
				}
				if (mcnt > 0 && !TextUtils.isEmpty(text)) {
					text += ", ";
				}
				if (mcnt > 0) {
					text += mcnt > 1 ? context.getString(R.string.notification_new_mentions, mcnt) : 
						context.getString(R.string.notification_new_mention); 
				}
				if (dcnt > 0 && !TextUtils.isEmpty(text)) {
					text += ", ";
				}
				if (dcnt > 0) {
					text += dcnt > 1 ? context.getString(R.string.notification_new_messages, dcnt) : 
						context.getString(R.string.notification_new_message); 
				}

				Intent openTimelineIntent = ActivitiesHelper.getOpenMainActivityIntent(context, s.accountUserId);
				// NEW_TASK is needed to start an activity from the application context; CLEAR_TOP
				// brings an existing main activity forward instead of stacking another.
				openTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
				notifBuilder.setColor(Helper.getColor(context, R.color.header_background_light));
				notifBuilder.setSmallIcon(R.drawable.notification_icon);
				notifBuilder.setContentText(text);

				notifBuilder.setContentTitle(context.getString(R.string.app_name) + " @" + s.accountUserScreenName);
				
				// FLAG_UPDATE_CURRENT makes a matching pending intent left from an earlier summary
				// take this intent's extras.
				PendingIntent contentIntent =
						PendingIntent.getActivity(context, notifId, openTimelineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notifBuilder.setContentIntent(contentIntent);
				notifBuilder.setAutoCancel(true);
				setVibrationSoundLight(s.accountUserId, notifBuilder);

				// Expanded styles are set only on Jelly Bean and later; older devices get the
				// one-line text. Branches are tried in priority order (a direct message, a
				// mention, one tweet, several tweets), so at most one style is set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (dcnt > 0) {
						// If no inbox message comes back, no style or action is added, and the
						// mention and tweet branches are still skipped because dcnt is positive.
						TwitMessage tm = s.messages.fetchLatestInboxMessage();
						if (tm != null) {
							// A null bitmap leaves the notification without a large icon.
							Bitmap bm = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(tm.sender));
							if (bm != null) {
								notifBuilder.setLargeIcon(bm);
							}
							NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
							bigTextStyle.bigText(TweetHelper.getSpannableText(tm));
			            	bigTextStyle.setBigContentTitle(context.getString(R.string.new_message_from_, tm.sender.name));
			            	// The summary counts the other items across all three categories; e.g.
			            	// 2 messages and 3 tweets give cnt 5 and "4 more".
			            	if (cnt > 1) {
			            		bigTextStyle.setSummaryText(context.getString(R.string.notification_summary_more, cnt - 1));	
			            	}
			            	notifBuilder.setStyle(bigTextStyle);
			            	
			            	Intent replyIntent;
		        			// Reply opens the message thread with the sender, choosing the tablet
		        			// or phone activity from the layout preference.
		        			if (AppPreferences.isTabletUI()) {
		        				replyIntent = com.handmark.tweetcaster.tabletui.MessagesThreadActivity.getOpenIntent(context, s.accountUserId, tm.sender);
		        			} else {
		        				replyIntent = MessagesThreadActivity.getOpenIntent(context, s.accountUserId, tm.sender);
		        			}
			            	
			            	// Hashing the account id plus "_dm" gives a request code distinct from
			            	// notifId; e.g. account 12345 hashes the string "12345_dm".
			            	int reqCode = (String.valueOf(s.accountUserId) + "_dm").hashCode();
			            	
			    			PendingIntent replyPendingIntent = PendingIntent.getActivity(context, reqCode, replyIntent,
			    					PendingIntent.FLAG_UPDATE_CURRENT);

			    			notifBuilder.addAction(R.drawable.notification_reply, context.getString(R.string.reply_to_, tm.sender.name),
			    					replyPendingIntent);
			    			
			    			notifBuilder.setPriority(Notification.PRIORITY_HIGH);
						}
					} else if (mcnt > 0) {
						// Shows only the first tweet item for which Zipper.isTwitZipped is false,
						// then breaks. If none qualifies, the notification keeps its plain text.
						List<DataListItem> tl = s.mentions.fetch();
						for (DataListItem dli : tl) {
							if (dli instanceof DataListItem.Tweet) {
								if (Zipper.isTwitZipped(((DataListItem.Tweet)dli).tweet, s.accountUserScreenName)) {
									continue;
								}
								DataListItem.Tweet dlit = (DataListItem.Tweet)dli;
								TwitStatus ts = dlit.tweet;
			            		Bitmap bm = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(ts.user));
			            		if (bm != null) {
			            			notifBuilder.setLargeIcon(bm);
			            		}
			            		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			            		bigTextStyle.bigText(TweetHelper.getSpannableText(ts));
			            		bigTextStyle.setBigContentTitle(context.getString(R.string.new_mention_from_, ts.user.name));
			            		if (cnt > 1) {
			            			bigTextStyle.setSummaryText(context.getString(R.string.notification_summary_more, cnt - 1));	
			            		}
			            		notifBuilder.setStyle(bigTextStyle);
			            		
			            		// Equals notifId. The reply, retweet and favorite pending intents
			            		// all share this request code: reply targets an activity, while
			            		// retweet and favorite are broadcasts built with different action
			            		// strings.
			            		int id = Long.valueOf(s.accountUserId).hashCode();
			        			Intent replyIntent = ActivitiesHelper.getOpenComposeReplyIntent(context, s.accountUserId, 
			        					ts.id, ts.user.screen_name);
			        			PendingIntent replyPendingIntent = 
			        					PendingIntent.getActivity(context, id, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        			notifBuilder.addAction(R.drawable.notification_reply, context.getString(R.string.title_reply), 
			        					replyPendingIntent);
			        			
			        			Intent retweetIntent = TweetcasterBroadcastReceiver.getIntent(context, "com.handmark.tweetcaster.retweet", s.accountUserId, ts.id);
			        			PendingIntent retweetPendingIntent = 
			        					PendingIntent.getBroadcast(context, id, retweetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        			notifBuilder.addAction(R.drawable.notification_retweet, context.getString(R.string.notification_action_retweet),
			        					retweetPendingIntent);
			        			
			        			Intent faveIntent = TweetcasterBroadcastReceiver.getIntent(context, "com.handmark.tweetcaster.favorite", s.accountUserId, ts.id);
			        			PendingIntent favePendingIntent = 
			        					PendingIntent.getBroadcast(context, id, faveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			        			notifBuilder.addAction(R.drawable.notification_favorite, context.getString(R.string.notification_action_favorite),
			        					favePendingIntent);

			        			notifBuilder.setPriority(Notification.PRIORITY_HIGH);
			        			
			            		break;
							}
						}
					} else if (tcnt == 1) {
						// Reached only when dcnt and mcnt are zero. The first non-zipped tweet in
						// the timeline is shown as "name: text" under the account title.
						List<DataListItem> tl = s.timeline.fetch();
						for (DataListItem dli : tl) {
							if (dli instanceof DataListItem.Tweet) {
								if (Zipper.isTwitZipped(((DataListItem.Tweet)dli).tweet, s.accountUserScreenName)) {
									continue;
								}
								DataListItem.Tweet dlit = (DataListItem.Tweet)dli;
								TwitStatus ts = dlit.tweet;
								NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
								bigTextStyle.bigText(ts.user.name + ": " + TweetHelper.getSpannableText(ts));
								bigTextStyle.setBigContentTitle(context.getString(R.string.app_name) + " @" + s.accountUserScreenName);
								notifBuilder.setStyle(bigTextStyle);
			        			break;
							}
						}
					} else if (tcnt > 1) {
						// Here dcnt and mcnt are zero, so cnt equals tcnt. At most 6 non-zipped
						// tweets are collected, stopping early once cnt are gathered; e.g. cnt 9
						// gives 6 lines and "3 more", while cnt 4 gives 4 lines and no summary.
						List<TwitStatus> tl = new ArrayList<>();
						List<DataListItem> listItems = s.timeline.fetch();
						for (DataListItem dli : listItems) {
							if (dli instanceof DataListItem.Tweet) {
								if (Zipper.isTwitZipped(((DataListItem.Tweet)dli).tweet, s.accountUserScreenName)) {
									continue;
								}
								DataListItem.Tweet dlit = (DataListItem.Tweet)dli;
								tl.add(dlit.tweet);
								if (tl.size() == 6 || tl.size() == cnt) {
									break;
								}
							}
						}
						// With no usable tweets no style is set, and the plain text remains.
						if (tl.size() > 0) {
							NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
							inboxStyle.setBigContentTitle(context.getString(R.string.app_name) + " @" + s.accountUserScreenName);
			            	for (TwitStatus ts : tl) {
			            		inboxStyle.addLine(ts.user.name + ": " + TweetHelper.getSpannableText(ts));
			            	}
			            	int moreCount = cnt - tl.size();
			            	if (moreCount > 0) {
			            		inboxStyle.setSummaryText(context.getString(R.string.notification_summary_more, moreCount));
			            	}
			            	notifBuilder.setStyle(inboxStyle);
						}
					}
				}

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notifId, notifBuilder.build());
			}
		}

		// Runs even if the first pass posted nothing. It uses the raw timeline count without
		// checking the per-category tweets switch, and it needs at least one registered
		// custom-notification user.
		if (nph.enabled() && tweets) {
			final int tcnt = s.timeline.getNotifCount();
			
			if (!nph.isActiveSleepMode() && tcnt > 0 && CustomNotificationsHelper.sizeUsers() > 0) {
				final Context context = TweetCasterApplication.getApplication();
				
				// Per-account mark: only tweets with ids above it are considered. The default 0
				// lets every fetched tweet pass.
				long latest_tweet_id = AppPreferences.getLong("custom_notif_latest_tweet_" + s.accountUserId, 0);

				List<TwitStatus> tl = new ArrayList<>();
				List<DataListItem> listItems = s.timeline.fetch();
				// Takes up to tcnt tweets above the mark, in list order. Zipped tweets are kept
				// here and skipped only when posting, so they still use up slots.
				for (DataListItem dli : listItems) {
					if (dli instanceof DataListItem.Tweet) {
						if (tl.size() == tcnt) {
							break;
						}
						DataListItem.Tweet dlit = (DataListItem.Tweet)dli;
						if (dlit.tweet.id > latest_tweet_id) {
							tl.add(dlit.tweet);
						}
					}
				}
				
				// The mark moves to the first collected tweet's id before anything is posted, so
				// the next call passes only tweets with larger ids.
				if (tl.size() > 0) {
					AppPreferences.putLong("custom_notif_latest_tweet_" + s.accountUserId, tl.get(0).id);					
				}
				
				Collection<Long> users = CustomNotificationsHelper.getUsers();
				// Every registered user is checked against every collected tweet, and each match
				// gets its own notification.
				for (long userId : users) {
					for (TwitStatus ts : tl) {
						if (Zipper.isTwitZipped(ts, s.accountUserScreenName)) {
							continue;
						}
						if (ts.user.id == userId) {
							// Keyed by tweet id, so notices for different tweets coexist, and a
							// repeat of the same tweet replaces its own. It is also the request
							// code, which keeps each tweet's content intent apart.
							final int notifId = Long.valueOf(ts.id).hashCode();
							String text = context.getString(R.string.text_new_tweet_from, 
									ts.user.screen_name, TweetHelper.getSpannableText(ts));
							Bitmap bm = ImageCache.getImageFromMemoryOrFile(UserHelper.getDensitiesAvatarUrl(ts.user));

							Intent openTimelineIntent = ActivitiesHelper.getOpenMainActivityIntent(context, s.accountUserId, ts.id);
							openTimelineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

							NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
							notifBuilder.setColor(Helper.getColor(context, R.color.header_background_light));
							notifBuilder.setSmallIcon(R.drawable.notification_icon);
							notifBuilder.setContentTitle(context.getString(R.string.app_name));
							notifBuilder.setContentText(text);
							notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

							if (bm != null) {
								notifBuilder.setLargeIcon(bm);
							}
							
							PendingIntent contentIntent = 
									PendingIntent.getActivity(context, notifId, openTimelineIntent, 
											PendingIntent.FLAG_UPDATE_CURRENT);
							notifBuilder.setContentIntent(contentIntent);
							notifBuilder.setAutoCancel(true);
							setVibrationSoundLight(s.accountUserId, notifBuilder);

							NotificationManager notificationManager = 
									(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.notify(notifId, notifBuilder.build());
						}
					}
				}
			}
		}
	}
	
	/**
	 * The request code and notification id are fixed constants, so each call replaces the previous
	 * notice. The text comes from a stored preference and is empty if none is set.
	 */
	public static void showBackToTweetcasterNotification() {
        Context context = TweetCasterApplication.getApplication();

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setSmallIcon(R.drawable.notification_icon);
        notifBuilder.setContentTitle(context.getString(R.string.app_name));
        String text = AppPreferences.getString(R.string.key_reeng_message, "");
        notifBuilder.setContentText(text);
        notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        Intent openIntent = InitialActivity.getReengagamentOpenIntent(context);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = 28333838;
        PendingIntent contentIntent = 
        		PendingIntent.getActivity(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifBuilder.setContentIntent(contentIntent);
		notifBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifId = 38448448;
		notificationManager.notify(notifId, notifBuilder.build());
	}

    /**
     * The draft id's hash is the notification id, so repeated calls for one draft update a single
     * notice, which hidePostingComliteNotification cancels.
     */
    public static void showPostingProgressNotification(long draftId, Intent intent, String title, String text) {
        Context context = TweetCasterApplication.getApplication();

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setSmallIcon(R.drawable.notification_icon);
        notifBuilder.setTicker(title + "  " + text);
        notifBuilder.setWhen(System.currentTimeMillis());
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(text);

        // The draft-specific request code keeps each draft's intent separate, and
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one already held.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, Long.valueOf(draftId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(contentIntent);
        notifBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Long.valueOf(draftId).hashCode(), notifBuilder.build());
    }

    /**
     * Cancels with the same hash used when posting; notices for other drafts remain.
     */
    public static void hidePostingComliteNotification(long draftId) {
        NotificationManager notificationManager = (NotificationManager) TweetCasterApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Long.valueOf(draftId).hashCode());
    }

	/**
	 * DEFAULT_SOUND is added only when no ringtone is stored, so it never displaces a chosen sound
	 * set through setSound.
	 */
	private static void setVibrationSoundLight(long accountUserId, NotificationCompat.Builder notifBuilder) {
		int defaults = 0;
		NotifyPrefsHelper nph = new NotifyPrefsHelper(accountUserId);
		if (nph.enabledVibration()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (nph.enabledSound()) {
			String ringtone = nph.getRingtone();
			if (ringtone != null) {
				notifBuilder.setSound(Uri.parse(ringtone));
			} else {
				defaults |= Notification.DEFAULT_SOUND;
			}
		}
		// DEFAULT_LIGHTS is never included, so the LED follows the setLights call below, and stays
		// unset when LED is disabled.
		notifBuilder.setDefaults(defaults);
		
		if (nph.enabledLed()) {
			// Green is kept for any stored color other than "1" to "4".
			int color = Color.GREEN;
			switch (nph.getLedColor()) {
			case "1":
				color = 0xFF0018FF;
				break;
			case "2":
				color = Color.RED;
				break;
			case "3":
				color = 0xFF00B4FF;
				break;
			case "4":
				color = Color.YELLOW;
				break;
			}
			
			// On and off times are in milliseconds. "1" or any unlisted value falls to 300 on and
			// 1000 off; "0" is the slowest blink and "3" the fastest.
			switch (nph.getLedBlink()) {
			case "0":
				notifBuilder.setLights(color, 600, 1500);
				break;
			case "2":
				notifBuilder.setLights(color, 150, 500);
				break;
			case "3":
				notifBuilder.setLights(color, 50, 150);
				break;
			default:
				notifBuilder.setLights(color, 300, 1000);
			}
		}
	}
	
}
