/*
 * Base class for URL shorteners: subclasses build the request URL and a name, and getShortUrl
 * sends a GET to that URL. On HTTP 200 it returns the trimmed body and logs a Flurry event named
 * SHORTEN_ plus the name. A non-200 reply or an I/O error becomes a ShortenUrlException, and the
 * connection is disconnected in every case. isLongUrl decides whether a URL is worth shortening.
 */
package com.handmark.services.shortenUrl;

import com.flurry.android.FlurryAgent;
import com.handmark.utils.Helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ShortenUrlService {
	/**
	 * Kept in a field so the private helpers can reach it; each getShortUrl call overwrites it.
	 */
	private HttpURLConnection connection;
	private static final String FLURRY_EVENT_PREFIX = "SHORTEN_";
	private static final int DEFAULT_URL_LENGHT = 20;
	private static final String[] SHORTEN_HOSTS = new String[] { "bit.ly", "is.gd", "goo.gl", "ht.ly", "t.co", "po.st" };

	public String getShortUrl(String url) throws ShortenUrlException {
		String result;
		try {
			connection = createConnection(url);
			if (isConnectionEstablished()) {
				result = Helper.convertStreamToString(connection.getInputStream()).trim();
				FlurryAgent.onEvent(FLURRY_EVENT_PREFIX + getName());
			} else {
				String repUrl = url;
				if (connection != null) {
					repUrl += " " + connection.getResponseCode();
				}
				throw new ShortenUrlException(repUrl);
			}
		} catch (IOException ex) {
			throw new ShortenUrlException(ex, url);
		} finally {
			disconnect();
		}
		return result;
	}

	private HttpURLConnection createConnection(String url) throws IOException {
		final URL serviceUrl = new URL(createUrlString(url));
		HttpURLConnection result = (HttpURLConnection) serviceUrl.openConnection();
		result.setRequestMethod("GET");
		return result;
	}

	private boolean isConnectionEstablished() throws IOException {
		return (connection != null) && (connection.getResponseCode() == 200);
	}

	private void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}

	}

	private static boolean isUrlContainsShortenHosts(String url) {
		boolean found = false;
		final String lowerCaseUrl = url.toLowerCase();
		for (String host : SHORTEN_HOSTS) {
			if (lowerCaseUrl.contains(host + "/")) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * A URL counts as long only if it is longer than getUrlLength(true) and not already on a known
	 * shortener; with the default 20, a 30-character URL containing "t.co/" is not long.
	 */
	public boolean isLongUrl(String url) {
		return url.length() > getUrlLength(true) && !isUrlContainsShortenHosts(url);
	}

	protected abstract String createUrlString(String url);

	protected abstract String getName();
	
	/**
	 * The base class returns 20 whatever isSecure is; subclasses may override this.
	 */
	public int getUrlLength(boolean isSecure) {
		return DEFAULT_URL_LENGHT;
	}
}
