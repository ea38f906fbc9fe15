/*
 * Keeps per-account credentials for the tweetvision service and passes them, with the app version,
 * to the Api calls that store reading positions, zips and pins. Each public call first runs
 * ensureAuthorized. If default SharedPreferences hold no user id for the account, it calls
 * Api.auth with the account's OAuth token and secret and stores the returned id and key.
 * getUserInfo then reads both values back for the Api call. The position and pin-creation calls
 * run on new threads and answer through callbacks on those threads. getZips, saveZips and getPins
 * block the caller. Failures are printed and reported unless isNoiseException classes them as
 * noise.
 */
package com.handmark.tweetvision;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.Account;
import com.handmark.utils.Helper;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.json.JSONException;

public class TweetvisionClient {

	/**
	 * Used only to reach the default SharedPreferences where credentials are stored.
	 */
	private final Context context;
	private final String appVersion;
	
	public TweetvisionClient(Context context){
		this.context = context;
		// Read once here and sent with every Api call made by this instance.
		appVersion = Helper.getVersion(context);
	}
	
	/**
	 * Fire-and-forget: the caller gets no result, and only IOException and JSONException are
	 * caught inside the thread.
	 */
	public void savePosition(final Account account, final String class_name, final String id, final String pos) {
		new Thread() {
			@Override
			public void run() {
				// When authorization cannot be obtained, nothing is sent and nothing reports it.
				if (ensureAuthorized(account)) {
					try {
						String [] user_info = getUserInfo(account);
						Api.savePosition(class_name, id, pos, appVersion, user_info[0], user_info[1]);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * ready runs on the worker thread started by getPositions, not on the UI thread.
	 */
	public interface GetPositionCallback {
		void ready(ArrayList<PositionInfo> positions);
	}
	
	public void getPositions(final Account account, final GetPositionCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (ensureAuthorized(account)) {
						String [] user_info = getUserInfo(account);
						ArrayList<PositionInfo> positions = Api.getPositions(appVersion, user_info[0], user_info[1]);
						// A null result from the Api means the callback is never called, so
						// callers must not rely on receiving it.
						if (positions != null && callback != null)
							callback.ready(positions);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					if (!isNoiseException(e))
						Helper.reportError(e, null);
				}
				
			}
		}.start();
	}
	
	/**
	 * Runs on the calling thread; returns null when authorization fails or the Api call throws.
	 */
	public ZipInfo getZips(final Account account) {
		ZipInfo zip_info = null;
		if (ensureAuthorized(account)) {
			String [] user_info = getUserInfo(account);
			try {
				zip_info = Api.getZips(appVersion, user_info[0], user_info[1]);
			} catch (Throwable e) {
				e.printStackTrace();
				if (!isNoiseException(e))
					Helper.reportError(e, null);
			}
		}
		return zip_info;
	}

	/**
	 * clearFirstly is passed straight to the Api; errors are reported but not returned to the
	 * caller.
	 */
	public void saveZips(final Account account, final ArrayList<String> keywords, final ArrayList<String> user_ids, boolean clearFirstly) {
		if (ensureAuthorized(account)) {
			String [] user_info = getUserInfo(account);
			try {
				Api.saveZips(appVersion, user_info[0], user_info[1], keywords, user_ids, clearFirstly);
			} catch (Throwable e) {
				e.printStackTrace();
				if (!isNoiseException(e))
					Helper.reportError(e, null);
			}						
		}
	}
		
	/**
	 * Returns true only if a user id is stored after the optional authorize attempt, so a failed
	 * auth yields false rather than an exception.
	 */
	private boolean ensureAuthorized(Account a) {
		if (!authorized(a)) {
			authorize(a);
		}
		return authorized(a);
	}
	
	private void authorize(Account account) {
		try {
			// The result is read as [user id, user key], the same order getUserInfo returns.
			String [] user_info = Api.auth(account.oauthToken, account.oauthSecret, appVersion);
			saveAuth(user_info[0], user_info[1], account);
		} catch (IOException e) {
			// Exceptions leave the preferences unchanged, so the following authorized check fails.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveAuth(String user_id, String user_key, Account a) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Keys carry the account's user id so that several accounts keep separate credentials,
		// e.g. user id 42 gives "tweetvision_user_id_42".
		editor.putString("tweetvision_user_id_" + a.user.id, user_id);
		editor.putString("tweetvision_user_key_" + a.user.id, user_key);
		// commit writes synchronously before returning, so the authorized check that follows sees
		// the new values.
		editor.commit();		
	}	
	
	private boolean authorized(Account a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = pref.getString("tweetvision_user_id_" + a.user.id, null);
		// Only the id is checked; the key is not required for an account to count as authorized.
		return (user_id != null);
	}
	
	private String [] getUserInfo(Account a) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = pref.getString("tweetvision_user_id_" + a.user.id, null);
		String user_key = pref.getString("tweetvision_user_key_" + a.user.id, null);
		// Index 0 is the id and index 1 the key; either is null if it was never stored.
		return new String [] { user_id, user_key };
	}
	
	
	public static boolean isTweetvisionEnabled(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The setting is stored as a string, so only the exact value "1" enables sync, and an
		// unset key defaults to "0", which means disabled.
		String tweetvision = prefs.getString(context.getString(R.string.key_sync_with),
				"0");
		boolean res = tweetvision.equals("1");
		return res;
	}	

	/**
	 * Blocks the caller; returns null when not authorized or on any failure.
	 */
	public ArrayList<PinInfo> getPins(final Account account) {
		ArrayList<PinInfo> pins = null;
		try {
			if (ensureAuthorized(account)) {
				String [] user_info = getUserInfo(account);
				pins = Api.getPins(appVersion, user_info[0], user_info[1]);
			}		
		} catch (Throwable e) {
			e.printStackTrace();
			if (!isNoiseException(e))
				Helper.reportError(e, null);
		}
		return pins;
	}
	
	public interface ActionCallback {
		void actionComplite();
	}
	
	public void createPinUser(final Account account, 
			final String pin_user_id,
			final String pin_user_name,
			final String pin_user_screenname,
			final String pin_description,
			final String pin_image_url,
			final ActionCallback callback) {
		new Thread() {
			@Override
			public void run() {
				if (ensureAuthorized(account)) {
					String [] user_info = getUserInfo(account);
					try {
						PinInfo pin = Api.createPinUser(appVersion, user_info[0], user_info[1], pin_user_id, pin_user_name, pin_user_screenname, pin_description, pin_image_url);
						// The new pin goes into the shared bookmarks right after the server
						// accepts it.
						Tweetcaster.bookmarks.addPin(pin);
						if (callback != null)
							callback.actionComplite();
					} catch (Throwable e) {
						e.printStackTrace();
						if (!isNoiseException(e))
							Helper.reportError(e, null);
						// The callback also fires after a failure, so callers can stop waiting but
						// cannot tell success from failure. It does not fire when authorization
						// fails.
						if (callback != null)
							callback.actionComplite();
					}
				}
			}
		}.start();
	}

	public void removePin(final Account account, final long pin_id, final ActionCallback callback) {
		new Thread() {
			@Override
			public void run() {
				if (ensureAuthorized(account)) {
					String [] user_info = getUserInfo(account);
					try {
						Api.deletePin(appVersion, user_info[0], user_info[1], pin_id);
						if (callback != null)
							callback.actionComplite();
					} catch (Throwable e) {
						e.printStackTrace();
						if (!isNoiseException(e))
							Helper.reportError(e, null);
						if (callback != null)
							callback.actionComplite();
					}
				}
			}
		}.start();		
	}
	
	/**
	 * No callback: the result shows only through the pin added to the bookmarks.
	 */
	public void createPinSearch(final Account account, final String search_query) {
		new Thread() {
			@Override
			public void run() {
				if (ensureAuthorized(account)) {
					String [] user_info = getUserInfo(account);
					try {
						PinInfo pin = Api.createPinSearch(appVersion, user_info[0], user_info[1], search_query);
						Tweetcaster.bookmarks.addPin(pin);
					} catch (Throwable e) {
						e.printStackTrace();
						if (!isNoiseException(e))
							Helper.reportError(e, null);
					}
				}
			}
		}.start();
	}

	public void createPinList(final Account account, 
			final String pin_list_id,
			final String pin_list_name,
			final String pin_list_slug,
			final String pin_list_description,
			final String pin_list_user_id,
			final String pin_list_user_name,
			final String pin_list_user_screenname,
			final String pin_list_user_description,
			final String pin_list_user_image) {
		new Thread() {
			@Override
			public void run() {
				if (ensureAuthorized(account)) {
					String [] user_info = getUserInfo(account);
					try {
						PinInfo pin = Api.createPinList(appVersion, user_info[0], user_info[1], 
								pin_list_id, pin_list_name, pin_list_slug, pin_list_description,
								pin_list_user_id, pin_list_user_name, pin_list_user_screenname, pin_list_user_description, pin_list_user_image);
						Tweetcaster.bookmarks.addPin(pin);
					} catch (Throwable e) {
						e.printStackTrace();
						if (!isNoiseException(e))
							Helper.reportError(e, null);
					}
				}				
			}
		}.start();
	}
	
	public void createPinPlace(final Account account, final String place_id, final String place_name) {
		new Thread() {
			@Override
			public void run() {
				if (ensureAuthorized(account)) {
					String [] user_info = getUserInfo(account);
					try {
						PinInfo pin = Api.createPinPlace(appVersion, user_info[0], user_info[1], place_id, place_name);
						Tweetcaster.bookmarks.addPin(pin);
					} catch (Throwable e) {
						e.printStackTrace();
						if (!isNoiseException(e))
							Helper.reportError(e, null);
					}
				}				
			}
		}.start();
	}
	
	private static boolean isNoiseException(Throwable e) {
		// Network-level failures count as noise and are not sent to error reporting.
		return Helper.isNoiseException(e) || (e instanceof IOException) || (e instanceof SSLException);
	}	
}
