/*
 * Stores the library's settings in the default SharedPreferences obtained from the given Context,
 * through static setter and getter pairs that keep no state in the class. Each setter opens an
 * editor, writes one value under its key constant and commits it. Each getter reads that key and
 * supplies its own default when the key is absent. The auth key and server base URL are the only
 * values passed through Crypto: they are encrypted with their own seed constant on write and
 * decrypted with the same seed on read. A failed or empty decryption makes the getter return its
 * default.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Preference {
	/**
	 * Tag for the debug logs written when Crypto throws.
	 */
	private static final String TAG = "Preference";
	/**
	 * Keys declared public can be referenced outside this class, while the private ones are
	 * reachable only through the methods below.
	 */
	public static final String PREF_LORRARA_SERVER_BASE_URL_KEY = "pref_key_lorrara_server_base_url_key";
	public static final String PREF_LORRARA_AUTHENTICATION_KEY = "pref_key_lorrara_authentication_key";
	private static final String PREF_LORRARA_DEVICE_KEY = "pref_key_lorrara_device_key";
	public static final String PREF_LOG_INTERVAL_KEY = "pref_log_interval_key";
	private static final String PREF_LOG_SEND_ONOFF = "pref_key_log_send_onoff";
	public static final String PREF_APPLICATION_NAME = "pref_application_name";
	private static final String PREF_LOG_UNSEND_LIMIT = "pref_log_unsend_limit";

	private static final String PREF_DOWNLOAD_URL = "pref_download_url";
	private static final String PREF_RESPONSEREDIRECT_URL = "pref_response_redirect_url";
	private static final String PREF_LOG_EXCLUDE_HOURS_FLAG = "pref_log_exclude_hours_flag";

	private static final String PREF_ON_NETWORK_CONNECTIVITY_LISTENER_KEY = "pref_on_network_connectivity_listener_key";
	private static final String PREF_LOG_RUNING_TIME = "pref_key_log_runing_time";

	private static final String PREF_IS_START_ALARM = "pref_is_start_alarm";
	private static final String PREF_IS_MAX_ALARM = "pref_is_max_alarm";

	/**
	 * Each encrypted setting is written and read with one of these two seeds, and its setter and
	 * getter must use the same one for decryption to recover the stored text.
	 */
	private static final String AUTH_URL_SEED_KEY = "0123456789012345";
	private static final String SERVER_URL_SEED_KEY = "0123456789012346";

	public Preference() {
	}

	/**
	 * auth key 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param authKey 設定値
	 */
	public static void setLorraraAuthenticateKey(Context ctx, String authKey) {
		// Every method uses the app-wide default preferences file, so these keys share a namespace
		// with any other code that uses that file.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();

		// If encryption throws, the empty string is stored, and getLorraraAuthenticateKey then
		// returns its fixed default instead of the given key.
		String encryptAuthkey = "";
		try {
			encryptAuthkey = Crypto.encrypt(AUTH_URL_SEED_KEY, authKey);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		editor.putString(PREF_LORRARA_AUTHENTICATION_KEY, encryptAuthkey);
		// commit writes synchronously and blocks the calling thread until the write finishes; its
		// boolean result is ignored.
		editor.commit();
	}

	/**
	 * auth key 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static String getLorraraAuthenticateKey(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		String decryptAuthkey = null;
		try {
			// When nothing has been stored yet, getString yields null and that null is handed to
			// decrypt; whatever decrypt then throws or returns, the check below still produces the
			// default.
			decryptAuthkey = Crypto.decrypt(AUTH_URL_SEED_KEY,
					pref.getString(PREF_LORRARA_AUTHENTICATION_KEY, null));
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		// This covers two cases: decryption that threw, which leaves null, and decryption that
		// returned empty text.
		if (decryptAuthkey == null || ("").equals(decryptAuthkey)) {
			decryptAuthkey = "00000000-0000-0000-0000-000000000000";// デフォルト
		}
		return decryptAuthkey;
	}

	/**
	 * 送信先サーバURL 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param url 設定値
	 */
	public static void setLorraraServerBaseUrl(Context ctx, String url) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();

		// If encryption throws, the empty string is stored, and getLorraraServerBaseUrl then returns
		// its default URL.
		String encryptAuthkey = "";
		try {
			// Uses the server seed, not the auth seed, so the two encrypted values are not read
			// with each other's key.
			encryptAuthkey = Crypto.encrypt(SERVER_URL_SEED_KEY, url);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		editor.putString(PREF_LORRARA_SERVER_BASE_URL_KEY, encryptAuthkey);
		editor.commit();
	}

	/**
	 * 送信先サーバURL 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static String getLorraraServerBaseUrl(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		String decryptUrl = null;
		try {
			// As with the auth key, a missing entry passes null to decrypt and relies on the
			// fallback below.
			decryptUrl = Crypto.decrypt(SERVER_URL_SEED_KEY,
					pref.getString(PREF_LORRARA_SERVER_BASE_URL_KEY, null));
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		// A failed setLorraraServerBaseUrl stores "", which lands here and yields the default URL.
		if (decryptUrl == null || ("").equals(decryptUrl)) {
			decryptUrl = "https://telemetry.example/mobile";// デフォルト
		}
		return decryptUrl;
	}

	/**
	 * 送信間隔 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param sec 設定値
	 */
	public static void setLogIntervalSec(Context ctx, int sec) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_LOG_INTERVAL_KEY, sec);
		editor.commit();
	}

	/**
	 * 送信間隔 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static int getLogIntervalSec(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// When the interval was never set, this returns 600. The setter stores any int unchecked,
		// so zero or negative values come back as they were written.
		return pref.getInt(PREF_LOG_INTERVAL_KEY, 600);
	}

	/**
	 * ログ送信ON/OFF設定処理
	 *
	 * @param ctx コンテキスト
	 * @param onFlg 設定値
	 */
	public static void setLogOnFlag(Context ctx, boolean onFlg) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_LOG_SEND_ONOFF, onFlg);
		editor.commit();
	}

	/**
	 * ログ送信ON/OFF取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static boolean getLogOnFlag(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Log sending is on until setLogOnFlag(ctx, false) has been called.
		return pref.getBoolean(PREF_LOG_SEND_ONOFF, true);
	}

	/**
	 * application nameの設定
	 *
	 * @param ctx コンテキスト
	 * @param appName 設定値
	 */
	public static void setApplicationName(Context ctx, String appName) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_APPLICATION_NAME, appName);
		editor.commit();
	}

	/**
	 * Application nameの取得
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static String getApplicationName(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns "" rather than null when no name has been set.
		return pref.getString(PREF_APPLICATION_NAME, "");
	}

	/**
	 * 未送信分件数 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param num 設定値
	 */
	public static void setLogUnsendLimit(Context ctx, int num) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_LOG_UNSEND_LIMIT, num);
		editor.commit();
	}

	/**
	 * 未送信分件数 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static int getLogUnsendLimit(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		// When the limit was never set, this returns 1.
		return pref.getInt(PREF_LOG_UNSEND_LIMIT, 1);
	}

	/**
	 * Stored as plain text, unlike the server base URL; returns "" when unset.
	 */
	public static String getDownloadUrl(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PREF_DOWNLOAD_URL, "");
	}

	public static void setDownloadUrl(Context context, String url){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREF_DOWNLOAD_URL, url);
		editor.commit();
	}

	/**
	 * Reads the value written by setResponseRedirectHost, or "" if none was written.
	 */
	public static String getResponseRedirectHost(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PREF_RESPONSEREDIRECT_URL, "");
	}

	public static void setResponseRedirectHost(Context context, String hostUrl){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(PREF_RESPONSEREDIRECT_URL, hostUrl);
		editor.commit();
	}

	/**
	 * Returns a boxed Boolean that is false when the flag was never set.
	 */
	public static Boolean isLogExcludeHours(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(PREF_LOG_EXCLUDE_HOURS_FLAG, false);
	}

	/**
	 * A null isExclude is unboxed by putBoolean and throws NullPointerException before anything is
	 * written.
	 */
	public static void setLogExcludeHoursFlag(Context context, Boolean isExclude){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(PREF_LOG_EXCLUDE_HOURS_FLAG, isExclude);
		editor.commit();
	}

	/**
	 * device key 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param key 設定値
	 */
	public static void setLorraraDeviceKey(Context ctx, String key) {
		// Stored unencrypted, and the getter returns null until this has been called, so callers
		// must handle null.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_LORRARA_DEVICE_KEY, key);
		editor.commit();
	}

	/**
	 * device key 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 設定値
	 */
	public static String getLorraraDeviceKey(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(PREF_LORRARA_DEVICE_KEY, null);
	}

	/**
	 * OnNetworkConnectivityListener 設定処理
	 *
	 * @param ctx コンテキスト
	 * @param className 実装しているクラス名
	 */
	public static void setOnNetworkConnectivityListener(Context ctx, String className) {
		// Only the class name string is saved; getOnNetworkConnectivityListener returns null until
		// it is set.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_ON_NETWORK_CONNECTIVITY_LISTENER_KEY, className);
		editor.commit();
	}

	/**
	 * OnNetworkConnectivityListener 取得処理
	 *
	 * @param ctx コンテキスト
	 * @return 実装しているクラス名
	 */
	public static String getOnNetworkConnectivityListener(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.getString(PREF_ON_NETWORK_CONNECTIVITY_LISTENER_KEY, null);
	}

	// 稼働時間を設定する
	public static void setLogRuningTime(Context context) {
		// Despite the local name, the value saved is the current time in epoch milliseconds at the
		// moment of the call.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Calendar cal = new GregorianCalendar();
		long expireTime = cal.getTimeInMillis();
		editor.putLong(PREF_LOG_RUNING_TIME, expireTime);
		editor.commit();
	}

	/**
	 * Returns 0 when setLogRuningTime has never run, which callers can use to detect that case.
	 */
	public static long getLogRuningTime(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getLong(PREF_LOG_RUNING_TIME, 0);
	}

	/**
	 * Both alarm flags default to false until their setters store true.
	 */
	public static boolean isCanStartAlarm(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(PREF_IS_START_ALARM, false);
	}

	/**
	 * As with the exclude-hours flag, passing null unboxes and throws NullPointerException.
	 */
	public static void setCanStartAlarm(Context context, Boolean isStartAlarm) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(PREF_IS_START_ALARM, isStartAlarm);
		editor.commit();
	}

	public static boolean isMaxWeightAlarm(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(PREF_IS_MAX_ALARM, false);
	}

	public static void setMaxWeightAlarm(Context context, Boolean isMaxAlarm) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(PREF_IS_MAX_ALARM, isMaxAlarm);
		editor.commit();
	}
}
