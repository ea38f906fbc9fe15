/*
 * Wraps the Facebook SDK for login and posting. init must run first because it creates the
 * callbackManager that login registers with and onActivityResult feeds; the host activity has to
 * forward its onActivityResult here so the login result reaches the callback. postFeed makes a
 * blocking multipart POST to the user's feed, and loadAccountInfo fetches the name and picture on
 * a background task and caches them in preferences for getAccountName and getAccountAvatar. Both
 * read the SDK's current token, so they fail, returning false, when no one is logged in.
 */
package com.handmark.tweetcaster.services;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MultipartMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookService {

	public static final long FACEBOOK_ACCOUNT_ID = -1L;
	private static final String PREF_NAME_NAME = "facebook_name";
	private static final String PREF_NAME_PICTURE = "facebook_picture"; 	
	private static final String PREF_NAME_LAST_SENDED = "facebook_last_sended";
	private static final String API_URL = "https://graph.facebook.com/me";
	private static CallbackManager callbackManager;

	
	public interface OnCompliteCallback {
		void onComplite(boolean success);
	}	
	
	
	/**
	 * getCurrentAccessToken is null when no one is logged in, so this throws; postFeed and
	 * loadAccountInfo catch it and report failure.
	 */
	private static String getAccessToken() {
		return AccessToken.getCurrentAccessToken().getToken();
	}
	
	
	/**
	 * Init facebook sources.
	 */
	public static void init() {		
		if(!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(TweetCasterApplication.getApplication());
			FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
		}
		// A new manager replaces the previous one on every call, so init should not run between a
		// login and its forwarded result.
		callbackManager = CallbackManager.Factory.create();
	}

	
	/**
	 * Check if we are have valid facebook session
	 */
	public static boolean isLoggined() {
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	
	public static void logout() {
		LoginManager.getInstance().logOut();
	}
	
	
	/**
	 * Starts login with publish permissions; the result is reported to the callback.
	 * @param activity
	 * @param callback
	 */
	public static void login(final Activity activity, final OnCompliteCallback callback) {
		// Success reports true; cancel and error both report false.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				callback.onComplite(true);
			}

			@Override
			public void onCancel() {
				callback.onComplite(false);
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				callback.onComplite(false);
			}
		});

		ArrayList<String> fbPermissions = new ArrayList<String>(1);
		fbPermissions.add("publish_actions");
		LoginManager.getInstance().logInWithPublishPermissions(activity, fbPermissions);
	}
	
	
	/**
	 * Passes the activity result to the login callback manager
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs init to have set callbackManager first.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Post string to user's feed
	 * @param text
	 * @param imgUrl
	 * @return true - if post was created
	 */
	public static boolean postFeed(String text, String imgUrl) {
		boolean success = false;
		
		HttpURLConnection con = null;
		try {
			MultipartMessage message = new MultipartMessage();		
			message.setParameter("access_token", getAccessToken());
			message.setParameter("message", text);
			// The picture parameter is sent only when an image URL is given.
			if(imgUrl != null) message.setParameter("picture", imgUrl);

			con = (HttpURLConnection) new URL(API_URL + "/feed").openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------gc0p4Jq0M2Yt08jU534c0p");			
			con.getOutputStream().write(message.getData());

			// For an error status, getInputStream throws, so the catch leaves success false.
			String response = Helper.convertStreamToString(con.getInputStream());
			JSONObject json = new JSONObject(response);
			// getString throws when there is no "id", so in practice success means the response
			// contained an id.
			success = json.getString("id") != null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(con != null) con.disconnect();
		}

		return success;
	}
	

	public static boolean isEnabled() { return AppPreferences.getBoolean(R.string.key_facebook_enabled, true); }
	
	public static void setChecked(boolean checked) { AppPreferences.putBoolean(PREF_NAME_LAST_SENDED, checked); }
	/**
	 * True only when posting is enabled and the last-sent flag was saved as true, which defaults
	 * to false.
	 */
	public static boolean isChecked() { return isEnabled() && AppPreferences.getBoolean(PREF_NAME_LAST_SENDED, false); }
	
	
	/**
	 * Returns the default until loadAccountInfo has stored a name.
	 */
	public static String getAccountName() {
		return AppPreferences.getString(PREF_NAME_NAME, "");
	}
	
	public static String getAccountAvatar() {
		return AppPreferences.getString(PREF_NAME_PICTURE, "");		
	}
	
	/**
	 * IMPORTNANT! Use NETWORK communication!!!!!!!!
	 */
	public static void loadAccountInfo(final OnCompliteCallback callback) {
		// executeParallel runs the task on the parallel thread pool, so it does not wait behind
		// serial AsyncTasks.
		AsyncTaskCompat.executeParallel(new AsyncTask<Void, Integer, Pair<String, String>>() {
			@Override
			protected Pair<String, String> doInBackground(Void... params) {
				Pair<String, String> returnVal = null;
				
				try {
					// The fields parameter limits the response to name and picture, and the
					// picture URL sits under picture.data.url.
					URL url = new URL(API_URL + "?fields=picture,name&access_token=" + getAccessToken());
					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream();
					String response;
					try {
						response = Helper.convertStreamToString(is);
					} finally {
						is.close();
					}
					JSONObject json = new JSONObject(response);
					String picture = json.getJSONObject("picture").getJSONObject("data").getString("url");
					String name = json.getString("name");
					returnVal = new Pair<String, String>(name, picture);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				return returnVal;
			}
	
			// Runs on the main thread; both values are stored before the callback runs, and a null
			// callback is allowed.
			protected void onPostExecute(android.support.v4.util.Pair<String,String> result) {
				// On failure the callback is called with false.
				if (result != null) {
					AppPreferences.putString(PREF_NAME_NAME, result.first);
					AppPreferences.putString(PREF_NAME_PICTURE, result.second);
					
					if (callback != null)
						callback.onComplite(true);
				} else if (callback != null) {
					callback.onComplite(false);
				}
			};
		});
	}
	
}
