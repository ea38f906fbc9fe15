package com.handmark.tweetcaster.services;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static URL shortener for the services of AppPreferences.getShortenUrlService(): TCO leaves URLs
 * to Twitter's own t.co wrapping, BITLY and ISGD ask their plain-text APIs.
 */
public class ShortenUrlService {

	private static final int URL_LENGTH = 20;
	private static final String[] SHORTEN_HOSTS = new String[] { "bit.ly", "is.gd", "goo.gl", "ht.ly", "t.co", "po.st" };

	public static class ShortenUrlException extends Exception {
		private static final long serialVersionUID = 8986743618333345816L;

		public ShortenUrlException(String url) {
			super("Shorten url exception by url: " + url);
		}

		public ShortenUrlException(Throwable cause, String url) {
			super("Shorten url exception by url: " + url, cause);
		}
	}

	private ShortenUrlService() {}

	public static boolean isLongUrl(int service, String url) {
		// t.co wraps every link anyway, so every URL counts as long and is given back unchanged.
		if (service == AppPreferences.TCO) {
			return true;
		}
		return url.length() > URL_LENGTH && !isUrlContainsShortenHosts(url);
	}

	public static String getShortUrl(int service, String url) throws ShortenUrlException {
		String requestUrl;
		String name;
		switch (service) {
		case AppPreferences.BITLY:
			String lowerCaseUrl = url.toLowerCase();
			String longUrl = lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://") ? url : "http://" + url;
			String accessToken = AppPreferences.getString(R.string.key_bitly_access_token, null);
			requestUrl = "https://api-ssl.bit.ly/v3/shorten?longUrl=" + Helper.urlEncode(longUrl)
					+ (accessToken != null ? "&access_token=" + accessToken : "&login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY")
					+ "&format=txt";
			name = "BITLY";
			break;
		case AppPreferences.ISGD:
			requestUrl = "http://is.gd/api.php?longurl=" + Helper.urlEncode(url);
			name = "ISGD";
			break;
		default:
			return url;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			if (connection.getResponseCode() != 200) {
				throw new ShortenUrlException(url + " " + connection.getResponseCode());
			}
			String result = Helper.convertStreamToString(connection.getInputStream()).trim();
			FlurryAgent.onEvent("SHORTEN_" + name);
			return result;
		} catch (IOException e) {
			throw new ShortenUrlException(e, url);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean isUrlContainsShortenHosts(String url) {
		String lowerCaseUrl = url.toLowerCase();
		for (String host : SHORTEN_HOSTS) {
			if (lowerCaseUrl.contains(host + "/")) {
				return true;
			}
		}
		return false;
	}
}
