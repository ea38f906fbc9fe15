/*
 * Drives a recurring re-engagement notification. A refresh pass downloads an XML file giving an
 * interval in minutes and a message, stores both along with the refresh time, and arms an alarm.
 * When the alarm fires, the same service is started with the "show_notification" action; it posts
 * the notification and calls rescheduleNotification, so each shown notification arms the next.
 * Refreshes happen at most once per 24 hours, and in between the stored interval and message are
 * reused. onHandleIntent runs off the main thread, one intent at a time.
 */
package com.handmark.tweetcaster;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BackToTweetcasterService extends IntentService {

	public static void updateLatestLaunchTime() {
		AppPreferences.putLong(R.string.key_latest_launch_time, System.currentTimeMillis());
	}

	public static void rescheduleNotification() {
		long latestUpdateReengagementInfoTime = AppPreferences.getLong(R.string.key_latest_update_reeng_time, 0);
		long currentTime = System.currentTimeMillis();
		// 24 * 3600000 ms is 86 400 000 ms, one day. With no stored refresh time, the default of 0
		// makes the difference far larger than that, so a refresh happens. The refresh pass calls
		// scheduleNotification itself once it has new values.
		if (currentTime - latestUpdateReengagementInfoTime > 24 * 3600000l) {
			TweetCasterApplication.getApplication().startService(new Intent(TweetCasterApplication.getApplication(), BackToTweetcasterService.class));
		} else {
			scheduleNotification();
		}
	}

	private static void scheduleNotification() {
		Intent intent = new Intent(TweetCasterApplication.getApplication(), BackToTweetcasterService.class);
		intent.setAction("show_notification");
		// Request code 0 and the same action give an equal PendingIntent on every call, so cancel
		// removes any earlier alarm and at most one stays armed.
		PendingIntent pIntent = PendingIntent.getService(TweetCasterApplication.getApplication(), 0, intent, 0);
		long reeng_interval = AppPreferences.getLong(R.string.key_reeng_interval_time, 0);
		// The default interval of 0, used until a download succeeds, arms no alarm.
		if (reeng_interval != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis() + reeng_interval);
			AlarmManager alarmMgr = (AlarmManager) TweetCasterApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
			alarmMgr.cancel(pIntent);
			// RTC does not wake the device; the alarm is delivered once the device is awake after
			// the target time.
			alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);
		}
	}

	public BackToTweetcasterService() {
		super("BackToTweetcasterService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("show_notification".equals(intent.getAction())) {
			showNotification();
		} else {
			// The refresh time is written before downloading, so a failed download or parse still
			// counts as a refresh, and the next attempt waits another 24 hours.
			AppPreferences.putLong(R.string.key_latest_update_reeng_time, System.currentTimeMillis());
			String xml = downloadXml();
			if (xml != null) {
				DownloadResult res = parseXml(xml);
				if (res != null) {
					// Minutes become milliseconds: a time of 90 gives 5 400 000 ms.
					AppPreferences.putLong(R.string.key_reeng_interval_time, res.minutes * 60000);
					AppPreferences.putString(R.string.key_reeng_message, res.message);

					scheduleNotification();
				}
			}
		}

	}

	private String downloadXml() {
		String res = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://content.app-ads.example/notifications.xml").openConnection();
			try {
				// Only a 200 response body is read; any other status returns null, and nothing is
				// stored.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					try {
						res = Helper.convertStreamToString(is);
					} finally {
						is.close();
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable th) {
			// Failures other than I/O errors are also sent to the crash logger.
			th.printStackTrace();
			Crashlytics.logException(th);
		}
		return res;
	}

	private DownloadResult parseXml(String input) {
		DownloadResult result = null;
		try {
			String insideTag = "";
			String minutes = null, message = null;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(input));

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Single-level scheme: the tag name is remembered until its end tag, so only the
				// text of time and message leaf elements is kept.
				if (eventType == XmlPullParser.START_TAG) {
					insideTag = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					insideTag = "";
				} else if (eventType == XmlPullParser.TEXT) {
					if (insideTag.equals("time")) {
						minutes = xpp.getText();
					} else if (insideTag.equals("message")) {
						message = xpp.getText();
					}
				}
				eventType = xpp.next();
			}
			// Both values are required. A time that is not a whole number makes parseLong throw,
			// and the catch then returns null.
			if (minutes != null && message != null) {
				result = new DownloadResult();
				result.minutes = Long.parseLong(minutes);
				result.message = message;
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Crashlytics.logException(th);
		}
		return result;
	}

	private void showNotification() {
		// Rescheduling here, before posting, arms the next alarm or starts a refresh, which keeps
		// the cycle going.
		updateLatestLaunchTime();
		rescheduleNotification();
		Intent launchIntent = new Intent(this, InitialActivity.class);
		launchIntent.putExtra("reengagement", true);
		// CLEAR_TOP with SINGLE_TOP reuses a running InitialActivity, closing activities above it,
		// instead of starting another copy.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT puts this intent's extras into any existing PendingIntent with the
		// same request code.
		PendingIntent pLaunchIntent = PendingIntent.getActivity(this, 28333838, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Falls back to empty text when no message was ever stored.
		String msg = AppPreferences.getString(R.string.key_reeng_message, "");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setSmallIcon(R.drawable.notification_icon);

		mBuilder.setContentTitle(getString(R.string.app_name));
		mBuilder.setContentText(msg);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(msg);
		mBuilder.setStyle(bigTextStyle);

		mBuilder.setContentIntent(pLaunchIntent);
		mBuilder.setAutoCancel(true);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed, so each new notification replaces the previous one instead of stacking.
		mNotificationManager.notify(38448448, mBuilder.build());

		FlurryAgent.logEvent("REENGAGEMENT_NOTIFY");
	}

	/**
	 * Raw values from the XML; minutes is converted to milliseconds only when stored.
	 */
	private static class DownloadResult {
		public long minutes;
		public String message;
	}

}
