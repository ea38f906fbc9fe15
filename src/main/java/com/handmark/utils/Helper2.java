package com.handmark.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.ProfileActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterLargeWidget;
import com.handmark.tweetcaster.TweetCasterLargeWidgetScrollable;
import com.handmark.tweetcaster.TweetCasterWidget;
import com.handmark.tweetcaster.TweetCasterWidgetTweet;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Helper2 {

	/**
	 * Single-row list showing the long loading label in place of content.
	 */
	public static ArrayAdapter<String> getWaitAdapter(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.timelineitem_loading, R.id.text0);
		adapter.add(context.getString(R.string.label_loading_long));
		return adapter; 
	}
	
	public static ArrayAdapter<String> getWaitAdapter(Context context, int layout_id, int resource_id) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, layout_id, resource_id);
		adapter.add(context.getString(R.string.label_loading_long));
		return adapter; 
	}

	public static ArrayAdapter<String> getEmptyAdapter(Context context, int message) {
		// Rows report disabled so the message cannot be selected or clicked. message is a string
		// resource id.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.twit_view_empty, R.id.text) {
			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};
		adapter.add(context.getString(message));
		return adapter; 
	}
	
	/**
	 * Always refreshes the large widget and the mini widgets. From Honeycomb MR1 the scrollable
	 * widget is also given new tweets, and, when requested, a full refresh broadcast. The account
	 * id travels in the extra.
	 */
	public static void updateWidget(final long r_a_id, final boolean scrollable_complete_refresh) {
		final Context context = TweetCasterApplication.getApplication();
		Intent intent_refresh = new Intent(context, TweetCasterLargeWidget.class);
		intent_refresh.setAction("refresh");
		intent_refresh.putExtra("com.handmark.tweetcaster.account_id", r_a_id);
		context.sendBroadcast(intent_refresh);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			displayNewTweetsInScrollableWithReflection(r_a_id, context);
			if (scrollable_complete_refresh) {
				Intent intent_refresh2 = new Intent(context, TweetCasterLargeWidgetScrollable.class);
				intent_refresh2.setAction("refresh");
				intent_refresh2.putExtra("com.handmark.tweetcaster.account_id", r_a_id);
				context.sendBroadcast(intent_refresh2);
			}
		}
		TweetCasterWidget.updateMiniWidgets(context);
		TweetCasterWidgetTweet.updateMiniWidgets(context);
	}

	private static void displayNewTweetsInScrollableWithReflection(final long r_a_id, final Context context) {
		// Boxed Long in the signature, so displayNewTweets must declare a Long parameter, not
		// long. It is static, hence the null target; r_a_id is autoboxed.
		Class[] signature = new Class[]{Long.class, Context.class};
		try {
			// Looked up by reflection; any failure is only logged.
			Method method = TweetCasterLargeWidgetScrollable.class.getMethod("displayNewTweets", signature);
			Object[] args = new Object[] {r_a_id, context}; 
			method.invoke(null, args);
		} catch (SecurityException e) {			
			e.printStackTrace();
		} catch (NoSuchMethodException e) {			
			e.printStackTrace();
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();
		} catch (IllegalAccessException e) {			
			e.printStackTrace();
		} catch (InvocationTargetException e) {			
			e.printStackTrace();
		}
	}

	public static boolean isMyTweet(TwitStatus item) {
		Session s = Sessions.getCurrent();
		// False with no current session or an item without a user; matches by user id only.
		return s!=null && item.user!=null && item.user.id == s.getUser().id;
	}
	
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// True when at least one activity handles action in the default category.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0 ? true : false;
	}

	public static MyLocationAbs getCurrentMyLocation(Context context) {
		if (Build.MODEL.equals("Kindle Fire")) {
			return new MyLocationSkyHook(context);
		} else {
			return new MyLocationSystem(context);
		}
	}

	/**
	 * Returns "" if the lookup throws; otherwise whatever the telephony service gives back.
	 * getDeviceId below follows the same rule.
	 */
	public static String getPhoneNumber(Context context) {
		String phonenumber = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			phonenumber = telephonyManager.getLine1Number();
		} catch (Throwable th) {
			Helper.reportError(th, null);
			th.printStackTrace();
		}
		return phonenumber;
	}
	
	public static String getDeviceId(Context context) {
		String deviceid = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			deviceid = telephonyManager.getDeviceId();
		} catch (Throwable th) {
			Helper.reportError(th, null);
			th.printStackTrace();
		}
		return deviceid;
	}
	
	/**
	 * returns true if first gap opens from bottom button or from plus button (from top)
	 */
	public static boolean isGapOpenedFromBottom(Context context) {
	    // A runtime override in Tweetcaster.position_override wins over the saved setting. Any
	    // value other than "bottom" means top.
	    String position_override = Tweetcaster.position_override;
	    if (position_override == null) {
            position_override = getBefaultOpenGapFrom(context);
        }
	    return position_override.equals("bottom");
	}
	
	/**
	 * returns default Open Gap From (between bottom and top) - user setting, independent from current position override.
	 */
	public static String getBefaultOpenGapFrom(Context context) {
		// Falls back to "bottom" when the setting is unset.
		return AppPreferences.getString(context.getString(R.string.key_open_gaps), "bottom");
	}
	
	/**
	 * Always opens the phone ProfileActivity, whatever the tablet preference.
	 */
	public static void openUserProfile(String screen_name, Activity activity) {
	    Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
        activity.startActivity(intent);
	}

	/**
	 * Returns -1 when valid, else the string id of the first failed check, in order: empty title,
	 * title over 25 chars, description over 100. Neither argument may be null.
	 */
	public static int checkListFields(String title, String description) {
		int error_message_id = -1;
		if (title.length() == 0) {
			error_message_id = R.string.title_list_name_empty;
		} else if (title.length() > 25) {
			error_message_id = R.string.title_list_name_more_25;
		} else if (description.length() > 100) {
			error_message_id = R.string.title_description_100;
		}
		return error_message_id;
	}

	/**
	 * i is a delta, e.g. +1 or -1. Requires a current session. The stored copy in the db is
	 * adjusted only if it already exists.
	 */
	public static void changeFollowingCount(int i) {
		// change for current user
		int o = Sessions.getCurrent().getUser().friends_count ;
		Sessions.getCurrent().getUser().friends_count = o + i;
		long account_id = Sessions.getCurrent().getUser().id;
		TwitUser account_user = DbHelper.fetchUser(account_id, Sessions.getCurrent().getUser().screen_name);
		if (account_user != null) {
			int o2 = account_user.friends_count;
			account_user.friends_count = o2 + i;
			DbHelper.createOrUpdateUser(account_id, account_user);
		}
	}

	/**
	 * Returns language id of the search language, null if it is not selected.
	 */
	public static String getLangForSearch(Context context) {
		// "--" stands for no language selected and maps to null.
		String v = AppPreferences.getString(context.getString(R.string.key_search_language), "--");
		if (v==null || v.equals("--")) {
			v = null;
		}

		return v;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi.
		if (info == null) return false;
		return (info.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * Returns null on any failure. The caller owns the returned stream and must close it; the
	 * connection is not disconnected here.
	 */
	public static InputStream downloadUrl(String urlString) {
        InputStream stream= null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            stream = conn.getInputStream();
        } catch(Throwable th) {
        	th.printStackTrace();
        }
        return stream;
    }
	
	/**
	 * Sends one GET without following redirects. Returns the Location header of a 301 or 302,
	 * possibly null; any other code or an IOException gives "". The connection is always
	 * disconnected.
	 */
	public static String getLongUrl(String short_url) {
		String result = "";
		HttpURLConnection con = null;
		try {
			URL url = new URL(short_url);
			con = (HttpURLConnection)url.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
            int rc = con.getResponseCode();
            if (rc==HttpURLConnection.HTTP_MOVED_PERM || rc==HttpURLConnection.HTTP_MOVED_TEMP) { 
                result = con.getHeaderField("Location");
            }
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Logs an ad-close event only for broadcasts tagged with this app's package name; others are
	 * ignored. Errors are reported instead of thrown.
	 */
	public static final BroadcastReceiver adlibReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String packagename = intent.getStringExtra("1l-package-name");
					if (context.getPackageName().equals(packagename)) {
						String action = intent.getAction();
						if ("com.cysario.adlib.adview.closed".equals(action)) {
							FlurryAgent.onEvent("AD_CLOSE");
						}
					} 
				} catch (Throwable th) {
					th.printStackTrace();
					Helper.reportError(th, null);
				}
			}

		}
	};
		
}
