/*
 * Refreshes every account in the background when a repeating alarm starts the service, holding a
 * partial wake lock while it works. handleStart picks the sessions, leaving out the current one
 * when the in-app controller or long polling already covers it. doUpdate refreshes the timeline,
 * mentions and received messages of each session. Each of those three callbacks adds its count to
 * per-user preferences, and the messages callback posts that session's notifications. A shared
 * pending counter lets the last callback to finish clean timelines, release the wake lock and stop
 * the service.
 */
package com.handmark.tweetcaster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.handmark.tweetcaster.activityhelpers.AnyActivityInForegroundHelper;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.NotifyPrefsHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;
import com.handmark.utils.Zipper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateService extends Service {

	private static boolean isUpdateInProgress = false;

	public UpdateService() {
		super();
	}

	/**
	 * Cancels any alarm with the same PendingIntent before setting a new one, so only one repeats.
	 * Example: a period of 15 minutes fires first 15 minutes from now, then every 15 minutes,
	 * waking the device.
	 */
	public static void schedule(Context context) {
		Intent intent = new Intent(context, UpdateService.class);
		PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alarm.cancel(pending);
		long interval = AppPreferences.getUpdatePeriod();
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pending);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart(intent);
		// Not restarted if killed; the repeating alarm starts it again.
		return START_NOT_STICKY;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onStart(Intent intent, int startId) {
		handleStart(intent);
	}

	private void handleStart(Intent intent) {
		boolean forced = false;
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// The action "force" overrides the autoupdate preference, but not a run in
				// progress or an empty account list.
				if (action.equals("force")) {
					forced = true;
				}
			}
		}

		boolean autoupdate = AppPreferences.getBoolean(getString(R.string.key_autoupdate), true);

		ArrayList<Session> accounts = new ArrayList<Session>();
		// The current session is skipped while an in-app UpdateController reports isWorking or
		// long polling runs, so it is not refreshed twice.
		boolean skipCurrentSession = UpdateController.isWorking || LongPoll.isStarted();
		for (Session session : Sessions.getAll()) {
			if (skipCurrentSession && session == Sessions.getCurrent()) {
				continue;
			}
			accounts.add(session);
		}

		// Any case that does no update stops the service at once.
		if (!isUpdateInProgress && (autoupdate || forced) && accounts.size() != 0) {
			doUpdate(accounts);
		} else {
			stopSelf();
		}
	}

	private void doUpdate(ArrayList<Session> accounts) {
		try {
			onStartUpdate();
			// Set before any refresh starts, so a callback that completes early cannot bring the
			// count to zero too soon. Two sessions give 6.
			pendingCallbacks.set(accounts.size() * 3);

			for (int i = 0; i < accounts.size(); i++) {
				Session session = accounts.get(i);
				boolean isLast = i == (accounts.size() - 1);
				// One flag per session, shared by its three callbacks. The messages callback reads
				// whatever the timeline and mentions callbacks of that session have set.
				HasUpdatesFlag hasUpdatesFlag = new HasUpdatesFlag();

				session.timeline.refresh(null, new UpdateCallback(this, 1, session, hasUpdatesFlag, isLast));
				session.mentions.refresh(null, new UpdateCallback(this, 2, session, hasUpdatesFlag, isLast));
				session.messagesReceived.refresh(null, new UpdateCallback(this, 3, session, hasUpdatesFlag, isLast));
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
			// On a failure the wake lock is released and the service stops, so the in-progress
			// flag does not stay set.
			onStopUpdate();
		}
	}

	private PowerManager.WakeLock wakeLock;

	private final AtomicInteger pendingCallbacks = new AtomicInteger();

	private void onStartUpdate() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tweetcaster.UpdateService");
			// Reference counted: each acquire needs its own release. onStopUpdate releases once,
			// after checking that the lock is held.
			wakeLock.setReferenceCounted(true);
		}
		wakeLock.acquire();
		isUpdateInProgress = true;
	}

	private void onStopUpdate() {
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			Helper.reportError(ex, null);
		}
		// Cleared after the release attempt, even if the release threw, so later starts are not
		// blocked.
		isUpdateInProgress = false;
		stopSelf();
	}

	private static final class HasUpdatesFlag {
		public boolean hasUpdates = false;
	}

	private static class UpdateCallback implements BaseDataList.DataListCallback {

		private final UpdateService service;
		private final int type;
		private final Session session;
		private final HasUpdatesFlag hasUpdatesFlag;
		private final boolean isNeedStopService;
		private final NotifyPrefsHelper notifyPrefs;

		public UpdateCallback(UpdateService service, int type, Session session, HasUpdatesFlag hasUpdatesFlag, boolean needStop) {
			this.service = service;
			this.type = type;
			this.session = session;
			this.hasUpdatesFlag = hasUpdatesFlag;
			this.isNeedStopService = needStop;
			this.notifyPrefs = new NotifyPrefsHelper(service, session.getUser().id);
		}

		@Override
		public void updateComplete(int tweetsCount, ArrayList<TwitStatus> tweets, ArrayList<TwitMessage> messages) {
			// When the list is given, its unzipped size replaces the count passed in.
			if (tweets != null) {
				tweetsCount = Zipper.getUnzippedTweetsCount(tweets);
			}

			// The type values 1, 2 and 3 match the timeline, mentions and messages refreshes made
			// in doUpdate.
			if (type == 1) {
				new LastUpdated(session.getUser().screen_name + "_timeline").update();
				updateCounter(tweetsCount, "service_new_tweets_" + session.getUser().id);
				if (tweetsCount > 0 && notifyPrefs.enabledTweets) {
					hasUpdatesFlag.hasUpdates = true;
				}
			} else if (type == 2) {
				new LastUpdated(session.getUser().screen_name + "_mentions").update();
				updateCounter(tweetsCount, "service_new_mentions_" + session.getUser().id);
				if (tweetsCount > 0 && notifyPrefs.enabledMentions) {
					hasUpdatesFlag.hasUpdates = true;
				}
			} else if (type == 3) {
				updateCounter(tweetsCount, "service_new_messages_" + session.getUser().id);
				if (tweetsCount > 0 && notifyPrefs.enabledMessages) {
					hasUpdatesFlag.hasUpdates = true;
				}

				// Notification counts come from the stored preferences, so they include totals
				// from earlier runs that have not yet been read.
				if (notifyPrefs.enabled && hasUpdatesFlag.hasUpdates) {
					StatusBarNotificationsHelper.NotificationInfo notifInfo = new StatusBarNotificationsHelper.NotificationInfo();
					if (notifyPrefs.enabledTweets) {
						notifInfo.countTweets = AppPreferences.getInt("service_new_tweets_" + session.getUser().id, 0);
					}
					if (notifyPrefs.enabledMentions) {
						notifInfo.countMentions = AppPreferences.getInt("service_new_mentions_" + session.getUser().id, 0);
					}
					if (notifyPrefs.enabledMessages) {
						notifInfo.countMessages = AppPreferences.getInt("service_new_messages_" + session.getUser().id, 0);
					}
					StatusBarNotificationsHelper.showNotifications(service, session, notifInfo);
				}

				if (notifyPrefs.enabled) {
					StatusBarNotificationsHelper.showCustomNotifications(service, session,
						AppPreferences.getInt("service_new_tweets_" + session.getUser().id, 0));
				}

				Helper.updateWidget(session.getUser().id, false);
			}

			// The callback that brings the shared counter to zero does the final work for the
			// whole run. Timelines are cleaned only when no activity of the app is in the
			// foreground.
			if (service.pendingCallbacks.decrementAndGet() == 0) {
				try {
					if (!AnyActivityInForegroundHelper.isAnyAppActivityInForeground()) {
						DbHelper.cleanTimelines();
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					Helper.reportError(ex, null);
				}

				service.onStopUpdate();
			}
		}

		/**
		 * Only positive values are added. Example: 3 stored plus 2 stores 5; 0 or less leaves the
		 * preference as it was.
		 */
		private void updateCounter(int addValue, String prefName) {
			if (addValue > 0) {
				int oldValue = AppPreferences.getInt(prefName, 0);
				AppPreferences.putInt(prefName, oldValue + addValue);
			}
		}
	}
}
