package com.handmark.tweetcaster.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.handmark.tweetcaster.TweetCasterApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Helper {

	private static DecimalFormat decimalFormat = new DecimalFormat("###,###");

	public static boolean isASCIILetterOrDigit(char c) {
	    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}

	/**
	 * Reads the whole stream in the platform default charset. Every line, including the last,
	 * comes back ending in "\n". On an IOException the text read so far is returned. The stream
	 * is always closed.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(is);
		}
		return sb.toString();
	}

	public static void closeStream(Closeable stream) {
		try {
			if (stream!=null) stream.close();
		} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	public static String getFormattedNumber(int num) {
		return decimalFormat.format(num);
	}

	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
	}

	public static void addConnectionClose(HttpURLConnection con) {
	    String prop = System.getProperty("http.keepAlive");
	    if (prop != null && prop.equals("false")) {
	        con.setRequestProperty("Connection", "close");
	    }
	}

    /**
     * Null or unparsable input gives 0.
     */
    public static long parseLong(String s) {
        try {
            if (s != null) return Long.parseLong(s);
        } catch (NumberFormatException ex) {
        }
        return 0L;
    }

	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static void disableSavePassword(WebSettings settings){
		settings.setSavePassword(false);
	}

	public static void setAlpha(ImageView imageView, int alpha){
		imageView.setImageAlpha(alpha);
	}

	public static void setBackgroundDrawable(View view, Drawable drawable){
		view.setBackground(drawable);
	}

	public static int compareLong(long lhs, long rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	public static int compareLong(int lhs, int rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	public static int getColor(Context context, int colorResId) {
		return ContextCompat.getColor(context, colorResId);
	}

	public static Drawable getDrawable(Activity activity, int drawableResId) {
		return ContextCompat.getDrawable(activity, drawableResId);
	}

	public static boolean isIntentAvailable(Context context, String action) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * No active network counts as not Wi-Fi.
	 */
	public static boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) TweetCasterApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Sends one GET without following redirects. Returns the Location header of a 301 or 302,
	 * possibly null; any other code or an IOException gives "".
	 */
	public static String getLongUrl(String short_url) {
		String result = "";
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(short_url).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
            int rc = con.getResponseCode();
            if (rc == HttpURLConnection.HTTP_MOVED_PERM || rc == HttpURLConnection.HTTP_MOVED_TEMP) {
                result = con.getHeaderField("Location");
            }
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (con != null) con.disconnect();
		}
		return result;
	}

	/**
	 * HttpURLConnection does not follow a redirect that changes the protocol (http to https).
	 * Such a redirect is followed here once, with the same timeouts; otherwise the connection
	 * comes back as it is.
	 */
	public static HttpURLConnection followSecureRedirect(HttpURLConnection connection) throws IOException {
		int rc = connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		if ((rc == HttpURLConnection.HTTP_MOVED_PERM || rc == HttpURLConnection.HTTP_MOVED_TEMP || rc == HttpURLConnection.HTTP_SEE_OTHER)
				&& location != null) {
			URL target = new URL(connection.getURL(), location);
			if (!target.getProtocol().equals(connection.getURL().getProtocol())) {
				HttpURLConnection redirected = (HttpURLConnection) target.openConnection();
				redirected.setConnectTimeout(connection.getConnectTimeout());
				redirected.setReadTimeout(connection.getReadTimeout());
				connection.disconnect();
				return redirected;
			}
		}
		return connection;
	}

	public static <C> ArrayList<C> getLongSparseArrayValues(LongSparseArray<C> sparseArray) {
		ArrayList<C> list = new ArrayList<C>(sparseArray.size());
		for (int i = 0; i < sparseArray.size(); i++) list.add(sparseArray.valueAt(i));
		return list;
	}

	public static <C> ArrayList<C> getSparseArrayValues(SparseArray<C> sparseArray) {
		ArrayList<C> list = new ArrayList<C>(sparseArray.size());
		for (int i = 0; i < sparseArray.size(); i++) list.add(sparseArray.valueAt(i));
		return list;
	}

	@SuppressWarnings("deprecation")
	public static int getHour(TimePicker timePicker) {
		return Build.VERSION.SDK_INT >= 23 ? timePicker.getHour() : timePicker.getCurrentHour();
	}

	@SuppressWarnings("deprecation")
	public static void setHour(TimePicker timePicker, int hour) {
		if (Build.VERSION.SDK_INT >= 23) timePicker.setHour(hour); else timePicker.setCurrentHour(hour);
	}

	@SuppressWarnings("deprecation")
	public static int getMinute(TimePicker timePicker) {
		return Build.VERSION.SDK_INT >= 23 ? timePicker.getMinute() : timePicker.getCurrentMinute();
	}

	@SuppressWarnings("deprecation")
	public static void setMinute(TimePicker timePicker, int minute) {
		if (Build.VERSION.SDK_INT >= 23) timePicker.setMinute(minute); else timePicker.setCurrentMinute(minute);
	}

	@SuppressWarnings("deprecation")
	public static boolean isScreenOn(Context context) {
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}

	public static boolean isAppOnForeground(Context context) {
		List<ActivityManager.RunningAppProcessInfo> processes =
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) return true;
		}
		return false;
	}
}
