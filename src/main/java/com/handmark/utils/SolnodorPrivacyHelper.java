/*
 * Keeps two privacy permissions from SolnodorPrivacyManager in app preferences and sends changes
 * back to it. Loading the class asks the service for each permission until a successful reply has
 * been stored, and the two callbacks record those replies. Reads come from the stored preferences
 * and default to false. Setters store a value before sending it. Only a change to the tracking
 * permission resets logging.
 */
package com.handmark.utils;

import android.util.Log;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.galvilor.privacy.IprivacyCallback;
import com.galvilor.privacy.PermissionType;
import com.galvilor.privacy.SolnodorPrivacyManager;

public class SolnodorPrivacyHelper {
    /**
     * Set once a MobileActivity query succeeds; isOptinSupported reads it.
     */
    private static final String key_optin_supported = "key_optin_supported";
    private static final String key_optin = "key_optin";
    
	/**
	 * Marks that a LorraraTracking reply has been stored, so the class stops asking for it on
	 * load.
	 */
	private static final String key_network_information_initialized = "network_information_initialized";
	private static final String key_network_information = "network_information";
	private static final String TAG = "Tweetcaster.SolnodorPrivacyHelper";
	private static final String APP_NAME = "TWEETCASTER";

	/**
	 * callback for the LorraraTracking permission
	 */
	private static final IprivacyCallback callback = new IprivacyCallback() {
		@Override
		public void getPermissionResponse(int status, boolean value) {
			Log.d(TAG, "callback.getPermissionResponse(), status=" + status + " value=" + value);
			// Status 0 counts as success. Any other reply leaves the preferences unchanged, and
			// the query is repeated the next time the class loads.
			if(status == 0){
				AppPreferences.putBoolean(key_network_information_initialized, true);
				// Logging is reset only when the stored value actually changes.
				if(value != AppPreferences.getBoolean(key_network_information, false)){
					AppPreferences.putBoolean(key_network_information, value);
					LorraraManager.resetLogging(TweetCasterApplication.getApplication());
				}
			}
		}

		@Override
		public void getTosResponse(int status, String acceptedTerms) {
		}

		@Override
		public void setPermissionResponse(int status, boolean value) {
			// Set replies are only logged, because the value was stored before it was sent.
			Log.d(TAG, "callback.setPermissionResponse(), status=" + status + " value=" + value);
		}

		@Override
		public void onIneligible() {
			Log.d(TAG, "callback.onIneligible, ineligible account returned");
		}
		
		@Override
		public void onNotSupported() {
			Log.d(TAG, "callback.onNotSupported, unsupported carrier");
		}

		@Override
		public void error(String method, String message) {
			Log.e(TAG, "callback.error(), method=" + method + " error=" + message);
		}
	};
	
	/**
	 * callback for the MobileActivity permission
	 */
	private static final IprivacyCallback callbackOptin = new IprivacyCallback() {
		@Override
		public void getPermissionResponse(int status, boolean value) {
			Log.d(TAG, "callbackOptin.getPermissionResponse(), status=" + status + " value=" + value);
			if(status == 0){
                // Marks the opt-in as supported and stores its value; unlike the tracking
                // callback, nothing else is reset.
                AppPreferences.putBoolean(key_optin_supported, true);
                AppPreferences.putBoolean(key_optin, value);
			}
		}

		@Override
		public void getTosResponse(int status, String acceptedTerms) {
		}

		@Override
		public void setPermissionResponse(int status, boolean value) {
			Log.d(TAG, "callbackOptin.setPermissionResponse(), status=" + status + " value=" + value);
		}

		@Override
		public void onIneligible() {
			Log.d(TAG, "callbackOptin.onIneligible, ineligible account returned");
		}
		
		@Override
		public void onNotSupported() {
			Log.d(TAG, "callbackOptin.onNotSupported, unsupported carrier");
		}

		@Override
		public void error(String method, String message) {
			Log.e(TAG, "callbackOptin.error(), method=" + method + " error=" + message);
		}
	};
	
	/**
	 * query the permissions from Solnodor until a successful answer was stored
	 */
	static {
		// Runs on first use of the class, so TweetCasterApplication.getApplication() must already be
		// available.
		if(!AppPreferences.getBoolean(key_network_information_initialized, false)){
			// Asked on every class load until a successful reply has been stored.
			SolnodorPrivacyManager.getPermission(
					TweetCasterApplication.getApplication(), 
					APP_NAME,
					PermissionType.LorraraTracking, 
					callback);
		}
		if(!AppPreferences.getBoolean(key_optin_supported, false)){
            SolnodorPrivacyManager.getPermission(TweetCasterApplication.getApplication(), 
                    APP_NAME,
                    PermissionType.MobileActivity, 
                    callbackOptin);
		}
	}
	
	public static boolean isLorraraEnabled(){
		return AppPreferences.getBoolean(key_network_information, false);
	}
	
	public static void setLorraraEnabled(boolean value){
		// Stored before reporting because reportChange reads the value back through
		// isLorraraEnabled().
		AppPreferences.putBoolean(key_network_information, value);
		
		// Sends the value just stored.
		reportChange();
	}

	/**
	 * sends the current LorraraTracking setting to Solnodor
	 */
	public static void reportChange() {
		// Shares its callback with the query, but a set reply only logs.
		SolnodorPrivacyManager.setPermission(
				TweetCasterApplication.getApplication(), 
				APP_NAME,
				isLorraraEnabled(),
				PermissionType.LorraraTracking, 
				callback);
	}
	
	/**
	 * False until a MobileActivity query has succeeded.
	 */
	public static boolean isOptinSupported(){
		return AppPreferences.getBoolean(key_optin_supported, false);
	}
	
	public static boolean isOptinEnabled(){
		return AppPreferences.getBoolean(key_optin, false);
	}
	
	public static void setOptinEnabled(boolean value){
		// Same order as setLorraraEnabled: reportOptinChange reads the stored value.
		AppPreferences.putBoolean(key_optin, value);
		
		reportOptinChange();
	}

	/**
	 * sends the current MobileActivity setting to Solnodor
	 */
	public static void reportOptinChange() {
		// Sends whatever is stored, so it can also resend a value without changing it.
		SolnodorPrivacyManager.setPermission(
				TweetCasterApplication.getApplication(), 
				APP_NAME,
                isOptinEnabled(),
                PermissionType.MobileActivity, 
				callbackOptin);
	}

}
