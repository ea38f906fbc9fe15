package com.handmark.tweetcaster.services;

import android.util.Xml;

import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MultipartMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static client for TwitLonger: posts a long tweet and returns the short text to tweet, and reads
 * the full text behind a TwitLonger link. Replies are XML with a content or an error element.
 */
public class TwitLongerService {

	private static final String BASE_URL = "https://www.twitlonger.com/";
	private static final String APPLICATION = "YOUR_TWITLONGER_APPLICATION";
	private static final String API_KEY = "YOUR_TWITLONGER_API_KEY";

	private TwitLongerService() {}

	/**
	 * Posts the message for the given user and returns the short text (with the link) to tweet.
	 */
	public static String post(String screenName, String message) throws IOException {
		MultipartMessage mm = new MultipartMessage();
		mm.setParameter("application", APPLICATION);
		mm.setParameter("api_key", API_KEY);
		mm.setParameter("username", screenName);
		mm.setParameter("message", message);

		HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "api_post").openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartMessage.BOUNDARY);
			connection.getOutputStream().write(mm.getData());
			return readContent(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Returns the full text behind a TwitLonger page URL (www.twitlonger.com/show/...).
	 */
	public static String getTweetText(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/fulltext").openConnection();
		try {
			return readContent(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	public static boolean isTwitLongerUrl(String url) {
		return url != null && (url.startsWith("http://tl.gd") || url.startsWith("http://www.twitlonger.com"));
	}

	/**
	 * Returns the text of the first content element; a non-empty error element throws.
	 */
	private static String readContent(InputStream is) throws IOException {
		String content = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName().toLowerCase();
					if (name.equals("error")) {
						String error = parser.nextText();
						if (error.length() > 0) {
							throw new IOException(error);
						}
					} else if (name.equals("content") && content == null) {
						content = parser.nextText();
					}
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			Helper.closeStream(is);
		}
		return content;
	}
}
