/*
 * Supplies the Authorization header value for Imgur API calls and reads an image URL from a web
 * page. Tokens live in AppPreferences: getAuthHeaderContent prefers a stored access token, and
 * updateAuthHeaderIfNeededAsync first refreshes it at the OAuth token endpoint when the stored
 * expiry, in epoch seconds, has passed, then writes back the new access token, refresh token and
 * expiry. getImageUrlFromHtml is independent and fetches HTML to read its twitter:image meta tag.
 */
package com.handmark.imgur;

import android.util.Log;

import com.handmark.json.Json;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ImgurApi {

	private static final String TAG = "ImgurApi";
	public static final String CLIENT_ID = "YOUR_IMGUR_CLIENT_ID";
	public static final String AUTH_REDIRECT_URL = "http://localhost/";
	public static final String AUTH_URL = "https://api.imgur.com/oauth2/authorize?response_type=token&client_id="
			+ CLIENT_ID;
	public static final String CLIENT_SECRET = "YOUR_IMGUR_CLIENT_SECRET";

	/**
	 * An empty stored token, which is also the default when none was saved, falls back to
	 * anonymous Client-ID access.
	 */
	public static String getAuthHeaderContent() {
		String access_token = AppPreferences.getString(
				R.string.key_imgur_access_token, "");
		if (!access_token.equals("")) {
			return "Bearer " + access_token;
		} else {
			return "Client-ID " + CLIENT_ID;
		}
	}

	public static String updateAuthHeaderIfNeededAsync() {
		long expired_time = AppPreferences.getLong(
				R.string.key_imgur_expires_time, 0);
		// Zero is the default when no expiry was ever stored, so no refresh is tried and the
		// current header is used as is.
		if (expired_time == 0) {
			return getAuthHeaderContent();
		} else {
			// The expiry is in seconds, so current milliseconds are divided by 1000 before the
			// comparison.
			if ((System.currentTimeMillis() / 1000L) < expired_time) {
				return getAuthHeaderContent();
			} else {
				// Token needs to be refreshed
				try {
					String refresh_token = AppPreferences.getString(
							R.string.key_imgur_refresh_token, "");
					// Create a new HttpClient and Post Header
					HttpParams httpParameters = new BasicHttpParams();
					// The POST runs on the calling thread and can block for these 30 s connect and
					// read timeouts.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							30 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							30 * 1000);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);

					HttpPost rq = new HttpPost(
							"https://api.imgur.com/oauth2/token");
					rq.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							5);
					nameValuePairs.add(new BasicNameValuePair("refresh_token",
							refresh_token));
					nameValuePairs.add(new BasicNameValuePair("grant_type",
							"refresh_token"));
					nameValuePairs.add(new BasicNameValuePair("client_id",
							CLIENT_ID));
					nameValuePairs.add(new BasicNameValuePair("client_secret",
							CLIENT_SECRET));
					rq.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse rs = httpClient.execute(rq);
					String response = EntityUtils.toString(rs.getEntity());
					RefreshTokenResponse resp = (RefreshTokenResponse) Json
							.read(response, RefreshTokenResponse.class);
					// For example, refreshing at 1,000,000 s with expires_in "3600" stores an
					// expiry of 1,003,600 s; expires_in is a String field because Json keeps raw
					// text for String targets, whether or not the number was quoted.
					long expiresTime = (System.currentTimeMillis() / 1000L)
							+ Long.parseLong(resp.expires_in);
					AppPreferences.putString(R.string.key_imgur_access_token,
							resp.access_token);
					AppPreferences.putString(R.string.key_imgur_refresh_token,
							resp.refresh_token);
					AppPreferences.putLong(R.string.key_imgur_expires_time,
							expiresTime);
				} catch (Exception e) {
					Log.e(TAG, "Imgur token refresh failed", e);
					return "Client-ID " + CLIENT_ID;
				}
				return getAuthHeaderContent();
			}
		}
	}

	private static final Pattern imageP = Pattern
			.compile("meta name=\"twitter:image\" +content=\"(.*?)\"");

	public static String getImageUrlFromHtml(String source) {
		HttpURLConnection con = null;
		try {
			URL uri = new URL(source);
			con = (HttpURLConnection) uri.openConnection();
			// Redirects are not followed, so a 3xx reply fails the status check below and returns
			// null.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");

			if (con.getResponseCode() != 200)
				return null;

			String html = Helper.convertStreamToString(con.getInputStream());
			// Only the first match is used; the pattern needs name before content, with one or
			// more spaces between them.
			ArrayList<String> results = RegexHelper.extractPattern(html,
					imageP, 1);
			Log.i(TAG, "results image = " + results);
			if (results.size() < 1)
				return null;

			return results.get(0);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return null;
	}

	/**
	 * Filled by Json.read, which needs public fields and a public no-argument constructor.
	 */
	public static class RefreshTokenResponse {
		public String access_token;
		public String refresh_token;
		public String expires_in;
	}
}
