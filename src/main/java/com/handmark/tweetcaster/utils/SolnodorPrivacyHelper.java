/*
 * Keeps two user permissions, a network information logging permission and a mobile advertising
 * opt-in, in sync between AppPreferences and SolnodorPrivacyManager, and starts or stops
 * NetworkConnectivity logging to match. Loading the class asks the manager for each permission
 * until a callback has recorded a reply. onMainActivityCreate counts launches to decide when to
 * show the confirm dialogs, and onResult, which receives their answers by tag, stores the choice
 * and reports it back to the manager. onActivityResume and onActivityStop keep a shared session
 * depth counter that triggers an immediate log upload when the last tracked activity stops.
 */
package com.handmark.tweetcaster.utils;

import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.galvilor.privacy.IprivacyCallback;
import com.galvilor.privacy.PermissionType;
import com.galvilor.privacy.SolnodorPrivacyManager;

import jp.co.lorrara.networkconnectivity.lib.NetworkConnectivity;
import jp.co.lorrara.networkconnectivity.lib.util.AbstractPermitLogProvider;

public class SolnodorPrivacyHelper {
	
	private static final String APP_NAME = "TWEETCASTER";
	
	private static final String CONFIRM_NETWORK_INFORMATION_ENABLED = "confirm_network_information_enabled";
	private static final String CONFIRM_OPTIN_1 = "confirm_optin_1";
	private static final String CONFIRM_OPTIN_2 = "confirm_optin_2";
	
	private static final String key_optin = "key_optin";
	private static final String key_optin_supported = "key_optin_supported";
	private static final String key_optin_dialog_showed = "optin_dialog_showed";
	private static final String key_network_information = "network_information";
	private static final String key_network_information_initialized = "network_information_initialized";
	
	/**
	 * Incremented by onActivityResume and decremented by onActivityStop, never below zero.
	 */
	private static int sessionDepth = 0;
	
	public static class LorraraPermitLogProvider extends AbstractPermitLogProvider {
	}
	
	/**
	 * Shared reply handler for both permission types; the constructor argument selects which
	 * preferences a successful get updates, and all other callbacks are ignored.
	 */
	private static class Callback implements IprivacyCallback {
		private final int what;
		
		public Callback(final int what) {
			this.what = what;
		}
		
		@Override
		public void getPermissionResponse(int status, boolean permit) {
			// Any non-zero status is treated as no answer, so the initialized/supported flags stay
			// unset and the request repeats on the next class load.
			if (status != 0) { return; }
			
			switch (what) {
			case CALLBACK_LORRARA:
				AppPreferences.putBoolean(key_network_information_initialized, true);
				// Logging is restarted or stopped only when the manager's answer differs from the
				// stored flag.
				if (permit != AppPreferences.getBoolean(key_network_information, false)) {
					AppPreferences.putBoolean(key_network_information, permit);
					resetLorraraLogging();
				}
				break;
			case CALLBACK_OPTIN:
				AppPreferences.putBoolean(key_optin_supported, true);
				AppPreferences.putBoolean(key_optin, permit);
				break;
			}
		}
		@Override
		public void onIneligible() {}
		@Override
		public void setPermissionResponse(int status, boolean permit) {}
		public void getTosResponse(int status, String resposnse) {}
		@Override
		public void error(String method, String msg) {}
		@Override
		public void onNotSupported() {}
	}
	final private static int CALLBACK_LORRARA = 100;
	final private static IprivacyCallback callbackLorrara = new Callback(CALLBACK_LORRARA);
	final private static int CALLBACK_OPTIN = 200;
	final private static IprivacyCallback callbackOptin = new Callback(CALLBACK_OPTIN);
	
	static {
		// Requests each permission only while its flag is unset; a successful Callback sets the
		// flag and ends the repeats.
		if (!AppPreferences.getBoolean(key_network_information_initialized, false)) {
			SolnodorPrivacyManager.getPermission(TweetCasterApplication.getApplication(), APP_NAME, PermissionType.LorraraTracking, callbackLorrara);
		}
		if (!AppPreferences.getBoolean(key_optin_supported, false)) {
			SolnodorPrivacyManager.getPermission(TweetCasterApplication.getApplication(), APP_NAME, PermissionType.MobileActivity, callbackOptin);
		}
	}
	
	/**
	 * Pushes the locally stored choice to the manager, using the same callback as the initial
	 * request.
	 */
	public static void reportLorraraChange() {
		SolnodorPrivacyManager.setPermission(TweetCasterApplication.getApplication(), APP_NAME, 
				AppPreferences.getBoolean(key_network_information, false), PermissionType.LorraraTracking, callbackLorrara);
	}
	
	/**
	 * When enabled, logging starts with a 90 * 60 = 5400 second interval; any exception is printed
	 * and reported to Crashlytics rather than thrown.
	 */
	public static void resetLorraraLogging() {
		try {
			NetworkConnectivity mConnectivity = NetworkConnectivity.getInstance(TweetCasterApplication.getApplication());
			if (AppPreferences.getBoolean(key_network_information, false)) {
				mConnectivity.setAuthenticationKey("YOUR_LORRARA_AUTHENTICATION_KEY");
				mConnectivity.setLogIntervalSec(90 * 60);
				mConnectivity.startLogging();
			} else {
				mConnectivity.stopLogging();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	public static boolean isOptinSupported() {
		return AppPreferences.getBoolean(key_optin_supported, false);
	}
	
	public static void reportOptinChange() {
		SolnodorPrivacyManager.setPermission(TweetCasterApplication.getApplication(), APP_NAME, 
				AppPreferences.getBoolean(key_optin, false), PermissionType.MobileActivity, callbackOptin);
	}
	
	private static final int VERSION_CODE = 122;
	
	/**
	 * Shows the network dialog once per version change, after a launch countdown, and the opt-in
	 * dialog after a separate launch count.
	 */
	public static void onMainActivityCreate(final FragmentActivity activity) {
		final int versionCode = AppPreferences.getInt("versionCode", 0);
		final String key_started = "key_started_downcount3";
		int started = AppPreferences.getInt(key_started, -1);
		// The countdown resets only when the stored versionCode differs and no countdown exists: a
		// fresh install (versionCode 0) starts at 13, an upgrade at 3, so the dialog comes on the
		// 13th or 3rd launch.
		if (versionCode != VERSION_CODE && started == -1) {
			AppPreferences.putInt("versionCode", VERSION_CODE);
			started = versionCode == 0 ? 13 : 3;
		}
		
		// The decremented value is stored only while it is zero or more, so after reaching 0 later
		// launches read 0, compute -1, and skip both the store and the dialog.
		if (--started >= 0) {
			AppPreferences.putInt(key_started, started);
		}
		if (started == 0) {
			if (!AppPreferences.getBoolean(key_network_information, false)) {
				ConfirmDialogFragment.show(activity, CONFIRM_NETWORK_INFORMATION_ENABLED, R.string.lorrara_dialog_title, R.string.lorrara_dialog_text, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
			}
		}
		
		if (!AppPreferences.getBoolean(key_optin_dialog_showed, false)) {
			boolean fromUpgrade = AppPreferences.getBoolean("upgrade_to_9_0", false);
			int launchs = AppPreferences.getInt("optin_launchs_count", 1);
			// The counter defaults to 1: without the upgrade flag, launches 1 to 19 store 2 to 20
			// and launch 20 reaches the else branch; with it, launch 3 does.
			if (launchs < (fromUpgrade ? 3 : 20)) {
				AppPreferences.putInt("optin_launchs_count", ++launchs);
			} else {
				AppPreferences.remove("optin_launchs_count");
				AppPreferences.remove("upgrade_to_9_0");
				// The counters are removed whether or not the dialog shows; if
				// key_optin_dialog_showed stays false, counting starts again from 1.
				if (isOptinSupported() && !AppPreferences.getBoolean(key_optin, false)) {
					ConfirmDialogFragment.show(activity, CONFIRM_OPTIN_1, R.string.mobile_advertising, R.string.optin_dialog_text_1, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
				}
			}
		}
		
	}
	
	public static void onActivityResume() {
		sessionDepth++;
	}
	
	/**
	 * Only the stop that brings the depth from 1 to 0 triggers the immediate upload, and only
	 * while network information logging is enabled.
	 */
	public static void onActivityStop() {
		if (sessionDepth > 0) {
			if (--sessionDepth == 0) {
				if (AppPreferences.getBoolean(key_network_information, false)) {
					NetworkConnectivity.getInstance(TweetCasterApplication.getApplication()).startLoggingAtOnce();
				}
			}
		}
	}
	
	/**
	 * Tags not listed here are ignored.
	 */
	public static void onResult(final FragmentActivity activity, final String tag, final boolean accept) {
		switch (tag) {
		case CONFIRM_NETWORK_INFORMATION_ENABLED: 
			AppPreferences.putBoolean(key_network_information, accept);
			reportLorraraChange();
			resetLorraraLogging();
			break;
		case CONFIRM_OPTIN_1:
			if (accept) {
				AppPreferences.putBoolean(key_optin_dialog_showed, true);
				AppPreferences.putBoolean(key_optin, true);
				reportOptinChange();
			} else {
				// Declining the first opt-in dialog opens the second one instead of recording
				// anything.
				ConfirmDialogFragment.show(activity, CONFIRM_OPTIN_2, R.string.mobile_advertising, R.string.optin_dialog_text_2, R.string.solnodor_dialog_accept, R.string.solnodor_dialog_decline);
			}
			break;
		case CONFIRM_OPTIN_2:
			// Either answer to the second dialog marks the opt-in dialog as shown, so the launch
			// count never brings it back.
			AppPreferences.putBoolean(key_optin_dialog_showed, true);
			AppPreferences.putBoolean(key_optin, accept);
			reportOptinChange();
			break;
		}
	}
}
