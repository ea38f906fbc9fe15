/*
 * Handles one-shot background jobs for the app, chosen by the action of the start Intent. Jobs
 * include refreshing accounts, fetching a re-engagement message, cleaning the database, removing
 * an account's data and sending a scheduled draft. Each start runs the matching branch and then
 * stops the service, so work that outlives the call runs in AsyncTasks or in session callbacks.
 * The update actions hand their sessions to BackgroundUpdater. It holds a wake lock while the
 * sessions update and queues a database cleanup once the last one reports back.
 */
package com.handmark.tweetcaster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.activityhelpers.AnyActivityInForegroundHelper;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.NotifyPrefsHelper;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.utils.Helper;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TweetcasterService extends Service{

	public static final String ACTION_BACKGROUND_UPDATE = "com.handmark.tweetcaster.background_update";
	public static final String ACTION_LAUNCH_UPDATE = "com.handmark.tweetcaster.launch_update";
	private static final String ACTION_WIDGET_UPDATE = "com.handmark.tweetcaster.widget_update";
	public static final String ACTION_CLEANUP_DATABASE = "com.handmark.tweetcaster.cleanup_database";
	private static final String ACTION_REMOVE_ACCOUNT_DATA = "com.handmark.tweetcaster.remove_account_data";
	public static final String ACTION_SEND_SHEDULED_DRAFT = "com.handmark.tweetcaster.send_sheduled_draft";
	public static final String ACTION_BACK_TO_TWEETCASTER_SHOW_NOTIFICATION = "com.handmark.tweetcaster.back_to_tweetcaster_show_notification";
	public static final String ACTION_BACK_TO_TWEETCASTER_LOAD_DATA = "com.handmark.tweetcaster.back_to_tweetcaster_load_data";


	/**
	 * Key for the account id extra, read as a long with -1 as the default when it is missing.
	 */
	private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";

	public static Intent getRemoveAccountDataIntent(Context context, long accId){
		final Intent intent = new Intent(context, TweetcasterService.class)
				.setAction(ACTION_REMOVE_ACCOUNT_DATA).putExtra(EXTRA_ACCOUNT_ID, accId);
		return intent;
	}

	/**
	 * Uses the widget-update action, so onStartCommand refreshes only the one session that matches
	 * accId.
	 */
	public static Intent getUpdateDataIntent(Context context, long accId) {
		final Intent intent = new Intent(context, TweetcasterService.class)
				.setAction(ACTION_WIDGET_UPDATE).putExtra(EXTRA_ACCOUNT_ID, accId);
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no action there is nothing to route, so the service stops at once without being
		// restarted.
		if (null == intent.getAction()){
			stopSelf();
			return START_NOT_STICKY;
		}

		switch (intent.getAction()){
		case ACTION_BACK_TO_TWEETCASTER_SHOW_NOTIFICATION:
		{
			// The launch time is saved and the next alarm is scheduled before the notification is
			// shown.
			AppPreferences.putLong(R.string.key_latest_launch_time, System.currentTimeMillis());
			AlarmManagerHelper.scheduleBackToTweetcasterNotification();

			NotificationManagerHelper.showBackToTweetcasterNotification();
			FlurryAgent.logEvent("REENGAGEMENT_NOTIFY");
			
			break;
		}
		case ACTION_BACK_TO_TWEETCASTER_LOAD_DATA:
		{
			AppPreferences.putLong(R.string.key_latest_update_reeng_time, System.currentTimeMillis());

			// Fetches and parses the remote notification XML off the main thread. The result pairs
			// the interval value with the message text, or is null when the fetch or parse fails.
			AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Pair<Long, String>>(){
				@Override
				protected Pair<Long, String> doInBackground(Void ... params) {
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL("http://notifications.example/notifications.xml");
						urlConnection = (HttpURLConnection) url.openConnection();
						int responseCode = urlConnection.getResponseCode();
						// Any status other than 200 yields null, so onPostExecute leaves the
						// stored values and the alarm unchanged.
						if (responseCode !=  HttpURLConnection.HTTP_OK) 
							return null;


						final String responseText = Helper.convertStreamToString(urlConnection.getInputStream());
						final String timeTag = "time";
						final String messageTag = "message";

						// curTag holds the name of the element being read, so a TEXT event is only
						// kept when it falls directly inside a time or message element. If an
						// element repeats, the later text overwrites the earlier.
						String curTag = "";
						String time = null;
						String message = null;

						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput( new StringReader ( responseText ) );
						int eventType = xpp.getEventType();

						while (eventType != XmlPullParser.END_DOCUMENT) {
							if(eventType == XmlPullParser.START_TAG) {
								curTag = xpp.getName();
							}
							else if(eventType == XmlPullParser.END_TAG) {
								// Clearing the tag on every end tag stops whitespace between
								// elements from being taken as a value.
								curTag = "";
							}
							else if(eventType == XmlPullParser.TEXT) {
								if (curTag.equals(timeTag)) {
									time = xpp.getText();
								} else if (curTag.equals(messageTag)) {
									message = xpp.getText();
								}
							}
							eventType = xpp.next();
						}
						// Both elements must be present, otherwise nothing is stored.
						if (time == null || message == null)
							return null;
						return Pair.create(Long.parseLong(time), message);

					} catch (IOException e) {
						e.printStackTrace();
					}
					catch (Throwable e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}
					finally{
						if (urlConnection != null)
							urlConnection.disconnect();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Pair<Long,String> result) {
					if (result != null) {
						// The time value is multiplied by 60000, so a value of 30 is stored as
						// 1,800,000 ms. The alarm is then rescheduled so the new interval takes
						// effect.
						AppPreferences.putLong(R.string.key_reeng_interval_time, result.first * (long) 60000);
						AppPreferences.putString(R.string.key_reeng_message, result.second);
						AlarmManagerHelper.scheduleBackToTweetcasterNotification();
					}
				};



			}, new Void[0]);



			break;
		}
		case ACTION_REMOVE_ACCOUNT_DATA:{
			// The account's database rows, notification preferences and per-account signature and
			// first-message preferences are all removed.
			final long accId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
			DatabaseHelper.cleanupAccountAssociatedData(accId);
			new NotifyPrefsHelper(accId).clear();
			
			AppPreferences.remove(R.string.key_signature_prefix, accId);
			AppPreferences.remove(R.string.key_first_messages_prefix, accId);
			break;
		}
		case ACTION_CLEANUP_DATABASE:
			DatabaseHelper.reduceTimelinesSizes();
			DatabaseHelper.cleanTweets();
			break;

		case ACTION_BACKGROUND_UPDATE:
			// Auto-update counts as on when the preference has never been set.
			if(  AppPreferences.getBoolean(R.string.key_autoupdate, true)) {
				ArrayList<Session> accountsForUpdate = new ArrayList<Session>();
				// While long polling runs, the current session is left out of the list.
				boolean skipCurrentSession  = LongPoll.isStarted();

				for(Session s: Sessions.getSessions()){
					if(skipCurrentSession && s==Sessions.getCurrent()){
						continue; //skip current account (it updated by polling)
					}
					accountsForUpdate.add(s);
				}
				// No updater is created when the list ends up empty.
				if (accountsForUpdate.size() > 0) {
					new BackgroundUpdater(accountsForUpdate, false).doUpdate();
				}
			}
			break;
		case ACTION_LAUNCH_UPDATE:
			// Runs only when a current session exists and either auto-update or refresh-on-launch
			// is enabled. It updates just that session in launch mode.
			if (Sessions.hasCurrent() && 
					(AppPreferences.getBoolean(R.string.key_autoupdate, true)
							|| AppPreferences.getBoolean(R.string.key_refresh_launch, true) ) ) {
				ArrayList<Session> accountsForUpdate = new ArrayList<Session>();
				accountsForUpdate.add(Sessions.getCurrent());
				new BackgroundUpdater(accountsForUpdate, true).doUpdate();
			}
			break;

		case ACTION_WIDGET_UPDATE: {
			// An unknown or missing id gives a null session, and then nothing is updated.
			long accId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
			Session session = Sessions.getSession(accId);
			if (session != null){
				ArrayList<Session> accountsForUpdate = new ArrayList<Session>();
				accountsForUpdate.add(session);

				new BackgroundUpdater(accountsForUpdate, false).doUpdate();
			}

		}
		break;
		case ACTION_SEND_SHEDULED_DRAFT:{
			try {
				// The draft id is the last path segment of the Intent data. For example,
				// ".../drafts/42" gives "42" and then 42. A missing data URI or a bad number is
				// caught below.
				String fullDataString = intent.getData().toString();
				String idString = fullDataString.substring(fullDataString.lastIndexOf("/")+1);
				final ComposeDraft draft = DatabaseHelper.fetchDraft(Long.parseLong(idString));
				if (draft != null){
					AsyncTaskCompat.executeParallel(new SendAsyncTask(), draft);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		default:

			break;
		}
		// START_NOT_STICKY keeps the system from restarting the service after it has stopped.
		stopSelf();
		return START_NOT_STICKY;
	}

	/**
	 * Updates a fixed list of sessions in parallel and counts their callbacks so it can tell when
	 * the last one has finished.
	 */
	private static class BackgroundUpdater{
		private final ArrayList<Session> sessionsForUpdate;
		private final boolean isLaunch;
		private int sessionsLeftCount;
		private PowerManager.WakeLock wakeLock;


		public BackgroundUpdater(ArrayList<Session> sessionsForUpdate, boolean isLaunch) {
			this.sessionsForUpdate = sessionsForUpdate;
			this.isLaunch = isLaunch;
		}
		
		public void doUpdate(){
			// The counter starts at the number of sessions, and each onReady lowers it by one.
			sessionsLeftCount = sessionsForUpdate.size();
			PowerManager powerManager = (PowerManager) TweetCasterApplication.getApplication().getSystemService(Service.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TweetCasterWakeLock");
			// The lock is not reference counted, so one release frees it. The 60000 ms timeout
			// also frees it if some callback never arrives.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(60000);		
			for(int i = 0; i < sessionsForUpdate.size(); i++){
				final Session session = sessionsForUpdate.get(i);
				session.backgroundUpdate( new OnReadyListener<Session.BackgroundUpdateResult>() {
					@Override
					public void onReady(Session.BackgroundUpdateResult value, TwitException error) {
						// A notification is shown when the update returned data and either the
						// session is not the current one or the main activity is not in the
						// foreground.
						if (value != null && (!Sessions.isCurrent(session.accountUserId) || !TweetCasterApplication.mainActivityInForeground) ) {
							NotificationManagerHelper.showNotifications(session, value.hasTweets,
									value.hasMentions, value.hasMessages);
						}
						sessionsLeftCount--;
						// Once the last session has reported back, the wake lock is released. The
						// database cleanup is queued only when no app activity is in the
						// foreground.
						if (sessionsLeftCount == 0){
							wakeLock.release();
							if (!AnyActivityInForegroundHelper.isAnyAppActivityInForeground){
								TweetCasterApplication.getApplication().startService(
										new Intent(ACTION_CLEANUP_DATABASE, null, TweetCasterApplication.getApplication(), TweetcasterService.class));
							}
						}
					}
				}, isLaunch);
			}

		}

	}

}
