/*
 * Runs the timed refresh for one activity's feed and keeps the count of new items that feed shows.
 * scheduleUpdate arms a one-shot UpdateTimeTask on the Timer. When it fires, the task asks the
 * activity callback to update only if a session exists, autoupdate is on and long polling is off;
 * otherwise it just re-arms. When the refresh ends, dataListCallback re-arms the timer and works
 * out the new-item count on the UI thread, then adds it through increaseNewItemsCounter. The
 * static foreground flag is shared by every controller; while it is false, new items also build up
 * a per-controller count for status bar notifications.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;

import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.NotifyPrefsHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;
import com.handmark.utils.Zipper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateController {
	/**
	 * Shared by all controllers. While false, increaseNewItemsCounter adds to countForNotification
	 * and refreshes the status bar notification.
	 */
	private static boolean isForeground = false;
	/**
	 * Not assigned in this class; UpdateService reads it to leave the current session out of its
	 * background refresh.
	 */
	public static boolean isWorking = false;

	public static void toForeground() {
		isForeground = true;
	}

	/**
	 * Zeroes the notification counts of the timeline, mentions and messages controllers, so a
	 * notification covers only items that arrive after the app leaves the foreground.
	 */
	public static void toBackground() {
		isForeground = false;
		if (Tweetcaster.hasTimelineUpdater()) {
			Tweetcaster.getTimelineUpdater().dropCountForNotification();
		}
		if (Tweetcaster.hasMentionsUpdater()) {
			Tweetcaster.getMentionsUpdater().dropCountForNotification();
		}
		if (Tweetcaster.hasMessagesUpdater()) {
			Tweetcaster.getMessagesUpdater().dropCountForNotification();
		}

	}

	private final Activity activity;
	private final UpdateCallback activityCallback;
	private final String newsCounterPrefNamePrefix;

	/**
	 * Set to null by cancelUpdate; after that scheduleUpdate arms nothing, so a cancelled
	 * controller stays stopped.
	 */
	private Timer timer = new Timer();
	private UpdateTimeTask updateTimeTask;

	private int newItemsCount = 0;
	private int countForNotification = 0;

	public UpdateController(Activity activity, UpdateCallback activityCallback, String newsCounterPrefNamePrefix) {
		this.activity = activity;
		this.activityCallback = activityCallback;
		this.newsCounterPrefNamePrefix = newsCounterPrefNamePrefix;
	}

	/**
	 * Each category is filled only if its preference is on and its controller exists; other counts
	 * keep the NotificationInfo defaults. The custom notification gets the timeline count whether
	 * or not tweets are enabled, but only if notifications are enabled at all.
	 */
	private static void showStatusBarNotification(Context context) {
		NotifyPrefsHelper notifyPrefs = new NotifyPrefsHelper(context, Sessions.getCurrent().getUser().id);
		if (!notifyPrefs.enabled) {
			return;
		}

		StatusBarNotificationsHelper.NotificationInfo notifInfo = new StatusBarNotificationsHelper.NotificationInfo();
		if (notifyPrefs.enabledTweets && Tweetcaster.hasTimelineUpdater()) {
			notifInfo.countTweets = Tweetcaster.getTimelineUpdater().getCountForNotification();
		}

		if (notifyPrefs.enabledMentions && Tweetcaster.hasMentionsUpdater()) {
			notifInfo.countMentions = Tweetcaster.getMentionsUpdater().getCountForNotification();
		}

		if (notifyPrefs.enabledMessages && Tweetcaster.hasMessagesUpdater()) {
			notifInfo.countMessages = Tweetcaster.getMessagesUpdater().getCountForNotification();
		}
		StatusBarNotificationsHelper.showNotifications(context, Sessions.getCurrent(), notifInfo);
		if (Tweetcaster.hasTimelineUpdater()) {
			StatusBarNotificationsHelper.showCustomNotifications(context, Sessions.getCurrent(),
				Tweetcaster.getTimelineUpdater().getCountForNotification());
		}
	}

	public BaseDataList.DataListCallback getDataListCallback() {
		return dataListCallback;
	}

	/**
	 * A TimerTask can be scheduled only once, so any pending task is cancelled and a new one is
	 * made. It is a single delay of the update period, not a repeating schedule; errors are
	 * reported and swallowed.
	 */
	public void scheduleUpdate() {
		try {
			if (updateTimeTask != null) {
				updateTimeTask.cancel();
			}
			if (timer != null) {
				updateTimeTask = new UpdateTimeTask();
				if (timer != null) {
					timer.schedule(updateTimeTask, AppPreferences.getUpdatePeriod());
				}
			}
		} catch (Throwable ex) {
			Helper.reportError(ex, null);
			ex.printStackTrace();
		}
	}

	public void cancelUpdate() {
		if (updateTimeTask != null) {
			updateTimeTask.cancel();
			updateTimeTask = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Example: newItemsCount 3 and newCount 2 show 5. In the background countForNotification also
	 * grows by 2 and the notification is rebuilt. A newCount of 0 only redisplays the total.
	 */
	public void increaseNewItemsCounter(int newCount) {
		newItemsCount += newCount;
		activityCallback.displayNotification(newItemsCount);
		if (!isForeground && newCount != 0) {
			countForNotification += newCount;
			showStatusBarNotification(activity);
		}
	}

	/**
	 * Takes the count stored under the prefix plus the current user id, then zeroes that
	 * preference so the same items are not shown twice.
	 */
	public void displayNewItemsCountFromService() {
		String prefName = newsCounterPrefNamePrefix + Sessions.getCurrent().getUser().id;
		newItemsCount = AppPreferences.getInt(prefName, 0);
		AppPreferences.putInt(prefName, 0);
		activityCallback.displayNotification(newItemsCount);
	}

	public void resetNotification() {
		newItemsCount = 0;
		activityCallback.displayNotification(0);
	}

	/**
	 * Only lowers the count: with 5 shown, newCount 2 shows 2, while newCount 7 is ignored.
	 */
	public void decreaseNewItemsCount(int newCount) {
		if (newCount < newItemsCount) {
			newItemsCount = newCount;
			activityCallback.displayNotification(newItemsCount);
		}
	}

	/**
	 * Re-arms the timer before the UI work. The count is recomputed with Zipper when tweets are
	 * given, then each message marked readed takes one off. Example: 4 unzipped tweets and 1 read
	 * message give 3.
	 */
	private final BaseDataList.DataListCallback dataListCallback = new BaseDataList.DataListCallback() {
		@Override
		public void updateComplete(final int tweet_count_original, final ArrayList<TwitStatus> tweets, final ArrayList<TwitMessage> messages) {
			if (activity == null) {
				return;
			}

			scheduleUpdate();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int tweet_count = tweet_count_original;
					if (tweets != null) {
						tweet_count = Zipper.getUnzippedTweetsCount(tweets);
					}
					if (messages != null) {
						for (TwitMessage twitMessage : messages) {
							if (twitMessage.readed) {
								tweet_count--;
							}
						}
					}
					increaseNewItemsCounter(tweet_count);
					activityCallback.afterUpdate(tweet_count);
				}
			});

		}
	};

	private int getCountForNotification() {
		return countForNotification;
	}

	private void dropCountForNotification() {
		countForNotification = 0;
	}

	/**
	 * Runs on the Timer thread. It either starts a refresh, whose completion re-arms through
	 * dataListCallback, or re-arms directly, so the chain continues either way.
	 */
	private class UpdateTimeTask extends TimerTask {
		public UpdateTimeTask() {

		}

		@Override
		public void run() {
			if (activity == null) {
				return;
			}

			boolean enabled = AppPreferences.getBoolean(R.string.key_autoupdate, true);
			if (Sessions.hasCurrent() && enabled && !LongPoll.isStarted()) {
				activityCallback.update();
			} else {
				scheduleUpdate();
			}
		}
	}
}
