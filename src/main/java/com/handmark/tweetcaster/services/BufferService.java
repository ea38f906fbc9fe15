/*
 * A static client for the Buffer HTTP API. getAccessToken exchanges an authorization code for a
 * token and saves it in preferences, getProfiles fetches the profile list and keeps the first
 * profile id in memory, and send posts text to that profile. The token survives restarts through
 * the static initializer, but profileId does not, so getProfiles must succeed in the current
 * process before send. Every network call reports failure as false and prints the exception.
 */
package com.handmark.tweetcaster.services;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MultipartMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class BufferService {

	public static final String CLIENT_ID = "YOUR_BUFFER_CLIENT_ID";
	public static final String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
	private static final String CLIENT_SECRET = "YOUR_BUFFER_CLIENT_SECRET";
	private static final String BASE_URL = "https://api.bufferapp.com/1/";
	
	private static String profileId;
	private static String accessToken;
	private static final String PREF_KEY = "buffer_access_token";
	
	static {
		// Runs once, when the class loads; the token is null if none was ever saved.
		accessToken = AppPreferences.getString(PREF_KEY, null);
	}
	
	private BufferService() {}
	

	/**
	 * Check if we have saved access token
	 */
	public static boolean hasSession() {
		// Checks only that a token exists, not that the server still accepts it.
		return accessToken != null; 
	}
	
	
	/**
	 * Remove access token from settings
	 */
	public static void killSession() {
		// Clears the memory copy and the stored copy; profileId is left as it was.
		accessToken = null;
		AppPreferences.remove(PREF_KEY);
	}
	
	
	/**
	 * Send tweet to buffer service
	 * @param msg
	 * @return true - if tweet successfully sended
	 */
	public static boolean send(String msg) {
		HttpURLConnection con = null;
		InputStream is = null;
		OutputStream os = null;
		boolean success = false;

		try {
			MultipartMessage message = new MultipartMessage();
			message.setParameter("access_token", accessToken);
			message.setParameter("text", msg);
			message.setParameter("profile_ids[]", profileId);
			
			URL url = new URL(BASE_URL + "updates/create.json");
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------gc0p4Jq0M2Yt08jU534c0p");			
			os = con.getOutputStream();
			os.write(message.getData());
			os.close();
			
			
			// The body is already written, and reading the status completes the request. Any
			// status other than 200 leaves success false.
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
				String response = Helper.convertStreamToString(is);
				is.close();
				JSONObject json = new JSONObject(response);
				// The outcome is taken from the response's "success" field, so an HTTP 200 whose
				// field is false still returns false.
				String data = json.getString("success");
				success = Boolean.parseBoolean(data);
			} else {
				success = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure; close errors are ignored so that disconnect always
			// runs.
			try { if (os != null) os.close(); } catch (Exception ignored) {}
			try { if (is != null) is.close(); } catch (Exception ignored) {}
			if (con != null) con.disconnect();
		}

		return success;
	}
	
	
	/**
	 * Get access token using access code.
	 * @param code
	 * @return true - if access token was obtained and saved
	 */
	public static boolean getAccessToken(String code) {
		boolean success = false;
		HttpURLConnection con = null;
		InputStream is = null;

		try {
			MultipartMessage message = new MultipartMessage();
			message.setParameter("client_id", CLIENT_ID);
			message.setParameter("client_secret", CLIENT_SECRET);
			message.setParameter("redirect_uri", REDIRECT_URI);
			message.setParameter("code", code);
			message.setParameter("grant_type", "authorization_code");
			

			URL url = new URL(BASE_URL + "oauth2/token.json");
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------gc0p4Jq0M2Yt08jU534c0p");			
			con.getOutputStream().write(message.getData());
			
			
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
				String response = Helper.convertStreamToString(is);
				is.close();
				JSONObject json = new JSONObject(response);
				// If the response has no access_token, getString throws, the catch returns false,
				// and the previous token is kept.
				accessToken = json.getString("access_token");
				AppPreferences.putString(PREF_KEY, accessToken);
				success = true;
			} else {
				success = false;
			}			
			
		} catch(Exception e) {
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	

	/**
	 * Obtain user's profile list. Takes first profile from list and remember it's id as target for sending tweets.
	 * @return true - if profile id was obtained
	 */
	public static boolean getProfiles() {
		HttpURLConnection con = null;
		InputStream is = null;
		boolean success = false;

		try {
			URL url = new URL(BASE_URL + "profiles.json?access_token=" + accessToken);
			con = (HttpURLConnection) url.openConnection();
		
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				is = con.getInputStream();
				String response = Helper.convertStreamToString(is);
				is.close();
				JSONArray arr = new JSONArray(response);
				// An empty profile list makes get(0) throw, so the method returns false and
				// profileId keeps its old value.
				JSONObject json = (JSONObject) arr.get(0);
				profileId = json.getString("_id");
				success = true;
			} else {
				success = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	
}
