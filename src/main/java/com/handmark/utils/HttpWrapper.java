/*
 * Wraps one HttpURLConnection so redirects can be followed by hand. openConnection must be called
 * first, and getResponseCode may swap in a connection to the redirect target, after which getURL
 * and getInputStream use the new one. Only one redirect hop is followed.
 */
package com.handmark.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpWrapper {
	private HttpURLConnection connection;
	
	public void openConnection(String url_str, int timeout) throws IOException {
		// Splits the total evenly with integer division: 10000 ms gives 5000 connect and 5000
		// read, and 10001 also gives 5000 each.
		openConnection(url_str, timeout/2, timeout/2);
	}
	
	public void openConnection(String url_str, int connectTimeout, int readTimeout) throws IOException {
		URL url = new URL(url_str);
		connection = (HttpURLConnection)url.openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
	}
	
	public void setAuthHeader(String header) {
		connection.setRequestProperty("Authorization", header);
	}
	
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}
	
	public URL getURL() {
		return connection.getURL();
	}
	
	public int getResponseCode() throws IOException {
		int responseCode = connection.getResponseCode();
		// On 301, 302 or 303 the timeouts carry over to a connection for Location resolved against
		// the old URL; with no Location the field stays null and the redirect code is returned.
		if (responseCode==301 || responseCode==302 || responseCode==303) {
			String newLocation = connection.getHeaderField("Location");
			String cookies = connection.getHeaderField("Set-Cookie");
			int connectTimeout = connection.getConnectTimeout();
			int readTimeout = connection.getReadTimeout();
			String authorization = connection.getRequestProperty("Authorization");
			URL oldUrl = connection.getURL();
			connection.disconnect();
			connection = null;
			if (newLocation!=null) {
				URL newUrl = new URL(oldUrl, newLocation);
				connection = (HttpURLConnection) newUrl.openConnection();
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				// Cookies from the redirect reply and the Authorization header are passed on only
				// to the same host, and not from https to http.
				if (isSameHost(oldUrl, newUrl)) {
					connection.setRequestProperty("Cookie", cookies);
					connection.setRequestProperty("Authorization", authorization);
				}
				responseCode = connection.getResponseCode();
			}
		}
		return responseCode;
	}
	
	public void disconnect() {
		if (connection!=null) connection.disconnect();
	}
	
	private static boolean isSameHost(URL from, URL to) {
		if (from == null || to == null || from.getHost() == null) return false;
		if (!from.getHost().equalsIgnoreCase(to.getHost())) return false;
		if ("https".equalsIgnoreCase(from.getProtocol()) && !"https".equalsIgnoreCase(to.getProtocol())) return false;
		return true;
	}
}
