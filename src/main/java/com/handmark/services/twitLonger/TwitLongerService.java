/*
 * Posts long messages to the TwitLonger API and fetches full text back, both through
 * TwitLongerResponseParser. postLongTwit sends a multipart POST and getFullTwitText a plain GET.
 * Each parses the XML reply, throws TwitLongerException with code 0 when errorMessage is
 * non-empty, and otherwise returns the content field. isTwitlongerUrl is a standalone prefix
 * check.
 */
package com.handmark.services.twitLonger;

import com.handmark.utils.MultipartMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TwitLongerService {
	private static final String base_url = "https://www.twitlonger.com/";

	public static String postLongTwit(String username, String message,
			String application, String api_key) throws IOException,
			TwitLongerException {
		MultipartMessage mm = new MultipartMessage();
		mm.setParameter("application", application);
		mm.setParameter("api_key", api_key);
		mm.setParameter("username", username);
		mm.setParameter("message", message);

		HttpURLConnection connection = (HttpURLConnection) new URL(
				base_url + "api_post").openConnection();

		// setDoOutput(true) makes HttpURLConnection send a POST; the header's boundary comes from
		// the same MultipartMessage class that formats the body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary="
						+ MultipartMessage.getBoundary());

		try {
		OutputStream oStream = connection.getOutputStream();
		try {
			oStream.write(mm.getData());
		} finally {
			oStream.close();
		}

		// An HTTP error status makes getInputStream throw IOException, which reaches the caller
		// after the finally block disconnects.
		InputStream iStream = connection.getInputStream();
		TwitLongerResponse response = new TwitLongerResponseParser()
				.parseResponse(iStream);
		
		if(response.errorMessage != null && !response.errorMessage.equals("")){
			throw new TwitLongerException(0, response.errorMessage);
		}

		return response.content;
		} finally {
			connection.disconnect();
		}
	}

	public static String getFullTwitText(String url) throws IOException,
			TwitLongerException {
		URLConnection connection = new URL(url + "/fulltext").openConnection();
		InputStream iStream = connection.getInputStream();

		TwitLongerResponse response = new TwitLongerResponseParser()
				.parseResponse(iStream);
		
		if(response.errorMessage != null && !response.errorMessage.equals("")){
			throw new TwitLongerException(0, response.errorMessage);
		}
		
		// When the reply has no content element, the result is the empty string, not null.
		return response.content;
	}

	/**
	 * Only the two fixed http prefixes match; an https link or null returns false.
	 */
	public static boolean isTwitlongerUrl(String url) {
		return url != null
				&& (url.startsWith("http://tl.gd") || url
						.startsWith("http://www.twitlonger.com"));
	}
}
