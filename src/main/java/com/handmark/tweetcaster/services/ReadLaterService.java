package com.handmark.tweetcaster.services;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.ParamEncoder;
import com.handmark.tweetcaster.utils.Helper;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Static client for the read-later services: Instapaper (10), Pocket (100) and Readability (200),
 * as in AppPreferences.getReadLaterService(). post returns 0 on success, 2 when the service wants
 * (new) credentials and 1 on any other failure.
 */
public class ReadLaterService {

	private static final String POCKET_CONSUMER_KEY = "YOUR_POCKET_CONSUMER_KEY";
	private static final String POCKET_REDIRECT_URI = "pocketapp2695:authorizationFinished";
	private static final String POCKET_URL = "https://getpocket.com/v3";

	private static final String READABILITY_CONSUMER_KEY = "YOUR_READABILITY_CONSUMER_KEY";
	private static final String READABILITY_CONSUMER_SECRET = "YOUR_READABILITY_CONSUMER_SECRET";
	private static final String READABILITY_URL = "https://www.readability.com/api/rest/v1/";

	private ReadLaterService() {}

	public static int post(int service, String url, String title, long statusId) {
		HttpURLConnection con = null;
		try {
			int status;
			switch (service) {
			case AppPreferences.INSTAPAPER: {
				String password = AppPreferences.getString(R.string.key_instapaper_password, "");
				String requestUrl = "https://www.instapaper.com/api/add?username=" + Helper.urlEncode(AppPreferences.getString(R.string.key_instapaper_login, ""))
						+ (password.length() > 0 ? "&password=" + Helper.urlEncode(password) : "")
						+ "&url=" + Helper.urlEncode(url)
						+ (title != null ? "&title=" + Helper.urlEncode(title) : "");
				con = (HttpURLConnection) new URL(requestUrl).openConnection();
				status = con.getResponseCode();
				return status == 201 ? 0 : status == 403 ? 2 : 1;
			}
			case AppPreferences.POCKET: {
				JSONObject body = new JSONObject();
				body.put("url", url);
				if (title != null) {
					body.put("title", title);
				}
				if (statusId > 0) {
					body.put("tweet_id", String.valueOf(statusId));
				}
				body.put("consumer_key", POCKET_CONSUMER_KEY);
				body.put("access_token", AppPreferences.getString(R.string.key_pocket_access_token, ""));
				con = postJson(POCKET_URL + "/add", body);
				status = con.getResponseCode();
				return status == 200 ? 0 : (status == 401 || status == 403) ? 2 : 1;
			}
			case AppPreferences.READABILITY: {
				String requestUrl = READABILITY_URL + "bookmarks";
				ArrayList<String> params = new ArrayList<String>();
				params.add("url=" + ParamEncoder.encode(url));
				con = postForm(requestUrl, params, AppPreferences.getString(R.string.key_readability_token, ""),
						AppPreferences.getString(R.string.key_readability_secret_token, ""));
				status = con.getResponseCode();
				return (status == 201 || status == 202 || status == 409) ? 0 : (status == 401 || status == 403) ? 2 : 1;
			}
			default:
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public static String pocketGetRedirectUrl() {
		return POCKET_REDIRECT_URI;
	}

	/**
	 * Asks Pocket for a request token. Returns null on failure.
	 */
	public static String pocketGetAuthorizeCode() {
		HttpURLConnection con = null;
		try {
			JSONObject body = new JSONObject();
			body.put("consumer_key", POCKET_CONSUMER_KEY);
			body.put("redirect_uri", POCKET_REDIRECT_URI);
			con = postJson(POCKET_URL + "/oauth/request", body);
			if (con.getResponseCode() == 200) {
				return new JSONObject(Helper.convertStreamToString(con.getInputStream())).getString("code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	public static String pocketGetAuthorizeUrl(String code) {
		return "https://getpocket.com/auth/authorize?request_token=" + Helper.urlEncode(code)
				+ "&redirect_uri=" + Helper.urlEncode(POCKET_REDIRECT_URI);
	}

	/**
	 * Trades the authorized request token for an access token and stores it with the user name.
	 * Nothing is stored on failure.
	 */
	public static void pocketAuthorize(String code) {
		HttpURLConnection con = null;
		try {
			JSONObject body = new JSONObject();
			body.put("consumer_key", POCKET_CONSUMER_KEY);
			body.put("code", code);
			con = postJson(POCKET_URL + "/oauth/authorize", body);
			if (con.getResponseCode() == 200) {
				JSONObject json = new JSONObject(Helper.convertStreamToString(con.getInputStream()));
				AppPreferences.putString(R.string.key_pocket_username, json.optString("username"));
				AppPreferences.putString(R.string.key_pocket_access_token, json.getString("access_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * xAuth sign-in. Returns the token and the token secret, or null on failure.
	 */
	public static Pair<String, String> readabilityLogin(String login, String password) {
		HttpURLConnection con = null;
		try {
			String requestUrl = READABILITY_URL + "oauth/access_token/";
			ArrayList<String> params = new ArrayList<String>();
			params.add("x_auth_mode=client_auth");
			params.add("x_auth_password=" + ParamEncoder.encode(password));
			params.add("x_auth_username=" + ParamEncoder.encode(login));
			con = postForm(requestUrl, params, null, "");
			if (con.getResponseCode() == 200) {
				Uri answer = Uri.parse("http://localhost/?" + Helper.convertStreamToString(con.getInputStream()).trim());
				return new Pair<String, String>(answer.getQueryParameter("oauth_token"), answer.getQueryParameter("oauth_token_secret"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	private static HttpURLConnection postJson(String url, JSONObject body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		con.setRequestProperty("X-Accept", "application/json");
		con.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return con;
	}

	/**
	 * Posts the encoded "name=value" params as a form, signed with OAuth 1.0 for the Readability
	 * consumer; a null token leaves out oauth_token.
	 */
	private static HttpURLConnection postForm(String url, ArrayList<String> params, String token, String secret) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setRequestProperty("Authorization", Sessions.getAuthorizationHeader(READABILITY_CONSUMER_KEY,
				READABILITY_CONSUMER_SECRET, "POST", url, params, token, secret));
		con.getOutputStream().write(TextUtils.join("&", params).getBytes("UTF-8"));
		return con;
	}
}
