/*
 * Collects static helpers used across the app. Most getters pick a tablet or phone activity class
 * from the UI preference, or pick by API level. Other helpers convert streams, URLs and cache file
 * names, choose storage directories with external-then-internal fallbacks, and wrap clipboard and
 * view calls that differ by API level. It also builds loading and empty list adapters, sends
 * widget refresh broadcasts and runs small network checks. The only state is a shared number
 * formatter, a hex digit table and one receiver instance; failures are mostly printed and passed
 * to reportError rather than thrown.
 */
package com.handmark.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dynamixsoftware.ErrorAgent;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.Accounts;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SearchActivity;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.TweetCasterLargeWidget;
import com.handmark.tweetcaster.TweetCasterLargeWidgetScrollable;
import com.handmark.tweetcaster.TweetCasterWidget;
import com.handmark.tweetcaster.TweetCasterWidgetTweet;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.preference.SettingsActivity;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.ExploreActivity;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.tabletui.NewTwitActivity;
import com.handmark.tweetcaster.tabletui.ProfileActivity;
import com.handmark.tweetcaster.tabletui.SearchResultActivity;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Helper {
	
	/**
	 * Log tag for the warnings that getDir writes.
	 */
	private static final String TAG = "Tweetcaster.Helper";

	/**
	 * Shared formatter that inserts grouping separators, e.g. 1234567 becomes 1,234,567 under a
	 * comma-grouping locale; used by getFormattedNumber.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat("###,###");
	/**
	 * Upper-case hex digits, indexed by filenameFromUrl with the 4-bit nibbles of a char.
	 */
	private final static char hex[] = "0123456789ABCDEF".toCharArray();
	
	/**
	 * When AppPreferences.isTabletUI() is set, the getters below that check it return the
	 * tablet-UI class, and otherwise the phone class, so callers can build Intents without
	 * checking the layout mode themselves.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getMainActivityClass() {
		return AppPreferences.isTabletUI() ? FirstActivity.class : TimelineActivity.class;
	}
	
	@SuppressWarnings("rawtypes")
	public static Class getNewTwitActivityClass() {
		return AppPreferences.isTabletUI() ? NewTwitActivity.class : com.handmark.tweetcaster.NewTwitActivity.class;
	}
	
	/**
	 * On tablets, viewing a tweet opens the same FirstActivity that serves as the main screen.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getViewTweetActivityClass() {
		return AppPreferences.isTabletUI() ? FirstActivity.class : TweetDetailsActivity.class;
	}
	
	/**
	 * Ignores the tablet flag and depends only on whether a current session exists: none gives
	 * Accounts, otherwise TimelineActivity.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getHomeActivityClass() {
		return !Sessions.hasCurrent() ? Accounts.class : TimelineActivity.class;	
	}
	
	@SuppressWarnings("rawtypes")
	public static Class getSearchActivityClass() {
		return AppPreferences.isTabletUI() ? ExploreActivity.class : SearchActivity.class;
	}
	
	@SuppressWarnings("rawtypes")
	public static Class getSearchResultsActivityClass() {
		return AppPreferences.isTabletUI() ? SearchResultActivity.class : com.handmark.tweetcaster.SearchResultActivity.class;
	}
	
	/**
	 * Chosen by API level rather than the tablet flag: Honeycomb (API 11) and later get
	 * PrefsActivity.
	 */
	@SuppressWarnings("rawtypes")
	public static Class getSettingsActivityClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? PrefsActivity.class : SettingsActivity.class;
	}
	
	@SuppressWarnings("rawtypes")
	public static Class getAccountsActivityClass() {
		return AppPreferences.isTabletUI() ? com.handmark.tweetcaster.tabletui.Accounts.class : Accounts.class;
	}
	
	@SuppressWarnings("rawtypes")
	public static Class getProfileActivityClass() {
		return AppPreferences.isTabletUI() ? ProfileActivity.class : com.handmark.tweetcaster.ProfileActivity.class;
	}
	
	/**
	 * Only the ASCII ranges a-z, A-Z and 0-9 pass; unlike Character.isLetterOrDigit, accented and
	 * other Unicode letters return false.
	 */
	public static boolean isASCIILetterOrDigit(char c) {
	    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}
	
	/**
	 * Reads every line with the platform default charset and appends a newline after each, so
	 * lines "a" and "b" separated by CRLF come back as "a\nb\n". An IOException mid-read is
	 * printed and the text read so far is returned; the input stream is closed in the finally
	 * block either way.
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
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Null-tolerant close that prints and swallows any exception, so it can sit in finally blocks
	 * without replacing the main result.
	 */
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
        // The CookieSyncManager instance is created before CookieManager is used, as older
        // platform versions require; then every cookie in the app's WebView store is removed.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	}
	
	/**
	 * Skips a tweet only when it has the same twit.id as the last kept item and its own status is
	 * ItemStatus.NORMAL, so only adjacent duplicates go and items with any other status are kept.
	 * Example: NORMAL ids 5, 5, 9, 5 give 5, 9, 5. The input is left as is and a new list
	 * returned.
	 */
	public static ArrayList<TweetData> removeDuplicates(ArrayList<TweetData> data) {
		ArrayList<TweetData> data_copy = new ArrayList<TweetData>();
		data_copy.ensureCapacity(data.size());
		TweetData last = null;
        for (TweetData td: data) {
        	if (last==null || td.twit.id!=last.twit.id || td.status!=ItemStatus.NORMAL) {
        		data_copy.add(td);
        		last = td;
        	}
        }
        return data_copy;
	}

	/**
	 * Catches every Throwable from the error agent, so reporting a failure never throws into the
	 * caller's own error handling.
	 */
	public static void reportError(Throwable th, String info) {
		try {
			ErrorAgent.reportError(th, info);
		} catch (Throwable th2) {
			th2.printStackTrace();
		}
	}
	
	/**
	 * Repeatedly deletes from the first '<' through the first '>', e.g. "via <a href=x>App</a>"
	 * becomes "via App</a>" and then "via App".
	 */
	public static String cropViaInternal(String source_text) {
		int closing_angle_bracket_index;
		int opening_angle_bracket_index;
		while (true) {
			opening_angle_bracket_index = source_text.indexOf("<");
			closing_angle_bracket_index = source_text.indexOf(">");
			// A '<' with no '>' anywhere is treated as running to the end of the text, so "ab<cd"
			// becomes "ab".
			if (opening_angle_bracket_index != -1 && closing_angle_bracket_index == -1) closing_angle_bracket_index = source_text.length() - 1;
			if (opening_angle_bracket_index == -1 || closing_angle_bracket_index == -1) break;
			// If the first '>' comes before the first '<', the loop stops and the text is returned
			// unchanged, e.g. "a>b<c".
			if (closing_angle_bracket_index <= opening_angle_bracket_index) break;
			source_text = source_text.substring(0, opening_angle_bracket_index) + source_text.substring(closing_angle_bracket_index + 1);
		}
		return source_text;
	}
	
	/**
	 * Adds a Connection: close request header only when the http.keepAlive system property is
	 * exactly "false"; otherwise the connection keeps its defaults.
	 */
	public static void addConnectionClose(HttpURLConnection con) {
	    String prop = System.getProperty("http.keepAlive");
	    if (prop != null && prop.equals("false")) {
	        con.setRequestProperty("Connection", "close");
	    }
	}
	
    /**
     * Returns 0 for null or for text Long.parseLong rejects, e.g. "12x", so callers cannot tell a
     * parse failure from a real zero.
     */
    public static long parseLong(String s) {
        long l = 0L;
        try {
            if (s != null) {
                l = Long.parseLong(s);
            }
        } catch (NumberFormatException ex) {

        }

        return l;
    }
    
	/**
	 * Copies values in index order, which for a LongSparseArray is ascending key order; keys are
	 * dropped. A null array gives null, an empty one an empty list.
	 */
	public static <C> ArrayList<C> convertToList(LongSparseArray<C> sparseArray) {
    	ArrayList<C> arrayList = null;
		if (sparseArray==null) return null;
		arrayList = new ArrayList<C>(sparseArray.size());
		for (int i=0; i<sparseArray.size(); i++) arrayList.add(sparseArray.valueAt(i));
		return arrayList;
	}
	
    /**
     * Fallback folder Handmark/Tweetcaster under the external storage root, created with all
     * parents if missing; null when it neither exists nor can be created.
     */
    static private File getExternalTweetcasterDir() {
    	File externalTweetcasterDir = new File(Environment.getExternalStorageDirectory(), "Handmark/Tweetcaster");
		if (!externalTweetcasterDir.exists() && !externalTweetcasterDir.mkdirs()) return null; 
		return externalTweetcasterDir;
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted, then the
     * shared external folder, and otherwise the internal files directory.
     */
    public static File getFilesDir(Context context) {
    	String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (NullPointerException ex) {
			ex.printStackTrace(); 
			reportError(ex, null);
		}
    	File externalFilesDir;
    	if (state!=null && state.equals(Environment.MEDIA_MOUNTED)) {
    		externalFilesDir = context.getExternalFilesDir(null);
    		if (externalFilesDir==null) externalFilesDir = getExternalTweetcasterDir(); 
    		if (externalFilesDir!=null) return externalFilesDir;
    	}
    	externalFilesDir = context.getFilesDir();
    	return externalFilesDir;
    }
    
    /**
     * Same fallback order as getFilesDir but for cache directories; getExternalCacheDir is also
     * guarded, and a NullPointerException from it is reported and handled like a null result.
     */
    public static File getCacheDir(Context context) {
    	String state = null;
		try {
			state = Environment.getExternalStorageState();
		} catch (NullPointerException ex) {
			ex.printStackTrace(); 
			reportError(ex, null);
		}
    	File externalFilesDir;
    	if (state!=null && state.equals(Environment.MEDIA_MOUNTED)) {
    		externalFilesDir = null;
    		try {
    			externalFilesDir = context.getExternalCacheDir();
    		} catch (NullPointerException ex) {
    			ex.printStackTrace(); 
    			reportError(ex, null);
    		}
    		if (externalFilesDir==null) externalFilesDir = getExternalTweetcasterDir();
    		if (externalFilesDir!=null) return externalFilesDir;
    	}
    	externalFilesDir = context.getCacheDir();
    	return externalFilesDir;
    }
    
    /**
     * Creates only the last path level with mkdir, so parentDir must already exist; returns null
     * when creation fails. An entry that already exists is returned untouched.
     */
    public static File getDir(File parentDir, String dirName) {
    	File file = new File(parentDir, dirName);
		if (!file.exists()) {
    		if (!file.mkdir()) {
    			Log.w(TAG, "Failed to create dir "+dirName);
    			file = null;
    		}
    		else {
    			// A new directory gets an empty .nomedia marker so media scanners skip its
    			// contents; failure to create it is only logged and the directory is still
    			// returned.
    			try {
					// Create the .nomedia file in this directory.
    				new File(file, ".nomedia").createNewFile();
    			} catch (IOException ex) {
    				Log.w(TAG, "Failed to create .nomedia in "+dirName);
    			}
    		}
    	}
    	return file;
    }
    
	/**
	 * Copies the content behind contentUri into outFile in 1 KB chunks. Both streams are closed in
	 * the inner finally, and any IOException from opening, copying or closing is reported and
	 * yields false.
	 */
	public static boolean saveUriToFile(Context context, Uri contentUri, File outFile) {
		BufferedInputStream bis = null; 
		BufferedOutputStream bos = null;
		try {
			try {
				bis = new BufferedInputStream(context.getContentResolver().openInputStream(contentUri));
				bos = new BufferedOutputStream(new FileOutputStream(outFile));
				byte[] buf = new byte[1024];
				int count;
				while ((count = bis.read(buf)) != -1) {
					bos.write(buf, 0, count);
				}
			} finally {
				if (bis!=null) bis.close();
				if (bos!=null) bos.close();
			}
			return true;
		} catch (IOException ex) {
			ex.printStackTrace(); 
			reportError(ex, null);
			return false;
		}
	}
    
	public static String filenameFromUrl(String url) {
		char c;
		StringWriter sw = new StringWriter();
		for (int i=0; i<url.length(); i++) {
			c = url.charAt(i);
			if ((c>='0' && c<='9') || (c>='a' && c<='z') || (c>='A' && c<='Z') || c=='_' || c=='-' || c=='.')
				sw.append(c);
			else if (c==':')
				sw.append('=');
			else if (c=='/')
				sw.append(';');
			else {
				sw.append('%');
				// The four nibbles of the char, high to low, each pick one digit from hex.
				sw.append(hex[(c>>12) & 0xf]);
				sw.append(hex[(c>>8) & 0xf]);
				sw.append(hex[(c>>4) & 0xf]);
				sw.append(hex[(c) & 0xf]);
			}
		}
		sw.append(".tmp");
		return sw.toString();
	}

	/**
	 * Inverse of filenameFromUrl: the loop stops four chars early to drop the ".tmp" suffix, '='
	 * and ';' map back to ':' and '/', and "%0020" becomes a space.
	 */
	public static String urlFromFilename(String filename) {
		char c;
		StringWriter sw = new StringWriter();
		for (int i=0; i<filename.length()-4; i++) {
			c = filename.charAt(i);
			// A '%' is decoded only when four hex digits fit before the suffix, after which i
			// skips them; otherwise the '%' is copied literally.
			if (c=='%' && i<filename.length()-8) {
				sw.append((char)Integer.parseInt(filename.substring(i+1, i+5), 16));
				i+=4;
			}
			else if (c=='=')
				sw.write(':');
			else if (c==';')
				sw.write('/');
			else
				sw.write(c);
		}
		return sw.toString();
	}
	
	/**
	 * Form-encodes with UTF-8, so spaces become '+'; the null fallback is reached only if UTF-8
	 * were unsupported, which Java rules out.
	 */
	public static String urlEncode(String s) {
		String s_encoded = null;
		try {
			s_encoded = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return s_encoded;
	}
	
	/**
	 * Decodes form-encoded UTF-8, turning '+' into a space; returns null only on the
	 * unsupported-charset path.
	 */
	public static String urlDecode(String s) {
		String s_decoded = null;
		try {
			s_decoded = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return s_decoded;
	}
	
	/**
	 * Before Honeycomb the older text ClipboardManager is used and label is ignored; from
	 * Honeycomb on the text becomes a labelled plain-text ClipData primary clip.
	 */
	public static void copyToClipboard(Context context, String label, String text) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText(label, text);
			clipboard.setPrimaryClip(clip);
		}
	}

	public static final void disableSavePassword(WebSettings settings){
		settings.setSavePassword(false);
	} 
	
	/**
	 * Both calls take an alpha from 0 (transparent) to 255 (opaque); setImageAlpha is used from
	 * Jelly Bean (API 16) on.
	 */
	public static final void setAlpha(ImageView imageView, int alpha){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			imageView.setAlpha(alpha);
		} else {
			imageView.setImageAlpha(alpha);
		}
	}
	
	/**
	 * setBackground exists only from Jelly Bean (API 16), so older versions call
	 * setBackgroundDrawable.
	 */
	public static final void setBackgroundDrawable(View view, Drawable drawable){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/**
	 * Single-row adapter showing the long loading label in the timeline loading layout; the
	 * overload below lets callers pick the layout and text view ids.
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

	/**
	 * Single-row adapter for an empty-list message, where message is a string resource id;
	 * isEnabled returns false so the row cannot be selected or clicked.
	 */
	public static ArrayAdapter<String> getEmptyAdapter(Context context, int message) {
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
	 * Refreshes home-screen widgets for account r_a_id. It sends a refresh broadcast to the large
	 * widget, then on Honeycomb MR1 (API 12) and later calls the scrollable widget's
	 * displayNewTweets by reflection. When scrollable_complete_refresh is true it also sends that
	 * widget a refresh broadcast. Finally both mini widget kinds update. The application context
	 * is used, so no activity has to be alive.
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

	/**
	 * Invoked as a static method with a null target; r_a_id is boxed into the argument array to
	 * match the Long.class entry of the lookup signature.
	 */
	private static void displayNewTweetsInScrollableWithReflection(final long r_a_id, final Context context) {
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

	/**
	 * True only when a current session exists, the status has a user, and that user's id equals
	 * the session user's id.
	 */
	public static boolean isMyTweet(TwitStatus item) {
		Session s = Sessions.getCurrent();
		return s!=null && item.user!=null && item.user.id == s.getUser().id;
	}
	
	/**
	 * Resolves activities for an Intent carrying just this action, limited to ones accepting the
	 * default category that startActivity adds; true when at least one matches.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0 ? true : false;
	}

	/**
	 * Picks between two MyLocationAbs implementations by exact match on the device model string;
	 * every other model gets MyLocationSystem.
	 */
	public static MyLocationAbs getCurrentMyLocation(Context context) {
		if (Build.MODEL.equals("Kindle Fire")) {
			return new MyLocationSkyHook(context);
		} else {
			return new MyLocationSystem(context);
		}
	}

	/**
	 * Any Throwable, such as a SecurityException for a missing permission, is reported and an
	 * empty string returned; a null from getLine1Number is passed through unchanged.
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
	
	/**
	 * Same error handling as getPhoneNumber: failures give an empty string, while a null from
	 * getDeviceId is returned as is.
	 */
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
	    // Any value other than "bottom", from either source, means the gap opens from the top.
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
		// An unset preference falls back to "bottom".
		return AppPreferences.getString(context.getString(R.string.key_open_gaps), "bottom");
	}
	
	/**
	 * Always starts the phone ProfileActivity with the screen name extra, ignoring the tablet flag
	 * that getProfileActivityClass checks.
	 */
	public static void openUserProfile(String screen_name, Activity activity) {
	    Intent intent = new Intent(activity, com.handmark.tweetcaster.ProfileActivity.class);
        intent.putExtra("com.handmark.tweetcaster.screen_name", screen_name);
        activity.startActivity(intent);
	}

	/**
	 * Returns the string resource id of the first failed rule, or -1 when all pass. The checks run
	 * in order: empty title, title over 25 chars, description over 100 chars. So an empty title
	 * with a 200-char description reports only the empty title.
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
	 * Adds i to the current user's following count, e.g. 10 with i = -1 becomes 9; a current
	 * session is required since it is dereferenced directly.
	 */
	public static void changeFollowingCount(int i) {
		// change for current user
		int o = Sessions.getCurrent().getUser().friends_count ;
		Sessions.getCurrent().getUser().friends_count = o + i;
		long account_id = Sessions.getCurrent().getUser().id;
		// The cached database row is read and written back on its own; when no row exists nothing
		// is written.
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
		// "--" is the stored marker for no language, and it is also the default when the
		// preference is unset; both give null.
		String v = AppPreferences.getString(context.getString(R.string.key_search_language), "--");
		if (v==null || v.equals("--")) {
			v = null;
		}

		return v;
	}

	/**
	 * False when there is no active network; otherwise true only for the Wi-Fi connection type.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) return false;
		return (info.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	/**
	 * Opens a GET connection with default timeouts and returns its input stream, or null if
	 * anything fails; the caller owns the stream and must close it.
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
	 * Makes one GET without following redirects and returns the Location header of a 301 or 302
	 * reply. Any other status or an IOException yields an empty string, and the connection is
	 * disconnected in the finally block.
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
	 * Handles ad broadcasts only when the intent's package-name extra equals this app's package;
	 * the close action logs an AD_CLOSE analytics event. Any failure is printed and reported
	 * rather than thrown from onReceive.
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
