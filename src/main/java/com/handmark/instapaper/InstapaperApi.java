/*
 * Adds a URL with selected text to Instapaper through a GET request whose query carries the
 * URL-encoded credentials, URL and text, and returns the HTTP status, or -1 on any failure.
 */
package com.handmark.instapaper;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class InstapaperApi {

	public static final String UPLOAD_URL = "https://www.instapaper.com/api/add";

	public static int publish(String add_url, String text, String username, String password) {
		try {
			String url = UPLOAD_URL;
			url += "?username=" + URLEncoder.encode(username, "UTF-8");
			if(password != null)
				url += "&password=" + URLEncoder.encode(password, "UTF-8");
			url += "&url=" + URLEncoder.encode(add_url, "UTF-8");
			url += "&selection=" + URLEncoder.encode(text, "UTF-8");

			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				return connection.getResponseCode();
			} finally {
				connection.disconnect();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Throwable th) {
			th.printStackTrace();
			Crashlytics.logException(th);
		}
		return -1;
	}
}
