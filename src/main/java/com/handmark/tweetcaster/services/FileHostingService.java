package com.handmark.tweetcaster.services;

import android.support.v4.util.Pair;
import android.util.Xml;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.YoutubeAuthActivity;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MultipartMessage;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static uploader of a photo or video file to the hosting service chosen in AppPreferences
 * (getPhotoService, getVideoService). Returns the link to put in the tweet.
 */
public class FileHostingService {

	private static final String VERIFY_CREDENTIALS_URL_XML = "https://api.twitter.com/1.1/account/verify_credentials.xml";
	private static final String VERIFY_CREDENTIALS_URL_JSON = "https://api.twitter.com/1.1/account/verify_credentials.json";

	public static class UploadFileException extends Exception {
		private static final long serialVersionUID = 1L;

		public UploadFileException(String message) {
			super(message);
		}

		public UploadFileException(Throwable cause) {
			super(cause);
		}
	}

	private FileHostingService() {}

	public static String upload(int service, Session session, String filePath) throws UploadFileException {
		HttpURLConnection connection = null;
		InputStream fileStream = null;
		try {
			MultipartMessage message = new MultipartMessage();
			fileStream = new FileInputStream(filePath);
			String fileName = new File(filePath).getName();
			String uploadUrl;
			String resultTag;
			String authorization = null;
			String verifyUrl = null;

			switch (service) {
			case AppPreferences.YOUTUBE:
				uploadUrl = "https://www.googleapis.com/upload/youtube/v3/videos?part=snippet,status";
				resultTag = null;
				Pair<String, String> tokens = YoutubeAuthActivity.getGoogleTokens(null,
						AppPreferences.getString(R.string.key_youtube_refresh_token, null));
				if (tokens == null) {
					throw new UploadFileException("No YouTube access token");
				}
				authorization = "Bearer " + tokens.second;
				message.setParameter("part", "{ \"snippet\": { \"title\": \"Video from Tweetcaster\" }, \"status\": { \"privacyStatus\": \"public\" } }",
						"application/json; charset=UTF-8");
				message.setParameter("video", fileName, fileStream);
				break;
			case AppPreferences.IMGUR:
				uploadUrl = "https://api.imgur.com/3/upload.xml";
				resultTag = "link";
				String accessToken = AppPreferences.getString(R.string.key_imgur_access_token, "");
				authorization = accessToken.length() > 0 ? "Bearer " + accessToken : "Client-ID YOUR_IMGUR_CLIENT_ID";
				message.setParameter("image", fileName, fileStream);
				break;
			case AppPreferences.YFROG:
				uploadUrl = "http://yfrog.com/api/xauth_upload";
				resultTag = "mediaurl";
				verifyUrl = VERIFY_CREDENTIALS_URL_XML;
				message.setParameter("key", "YOUR_YFROG_API_KEY");
				message.setParameter("media", fileName, fileStream);
				break;
			case AppPreferences.MOBYPICTURE:
				uploadUrl = "https://api.mobypicture.com/2.0/upload.xml";
				resultTag = "mediaurl";
				verifyUrl = VERIFY_CREDENTIALS_URL_JSON;
				message.setParameter("key", "YOUR_MOBYPICTURE_API_KEY");
				message.setParameter("media", fileName, fileStream);
				break;
			case AppPreferences.TWITRPIX:
				uploadUrl = "http://api.twitrpix.com/2/upload.xml";
				resultTag = "url";
				verifyUrl = VERIFY_CREDENTIALS_URL_JSON;
				message.setParameter("api_key", "YOUR_TWITRPIX_API_KEY");
				message.setParameter("media", fileName, fileStream);
				break;
			default:
				throw new UploadFileException("Unknown file hosting service " + service);
			}

			connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartMessage.BOUNDARY);
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization);
			}
			if (verifyUrl != null) {
				// OAuth Echo: the service checks the user against Twitter with this signed header.
				String signature = session.getVerifyCredentialsSignature(verifyUrl);
				if (service == AppPreferences.TWITRPIX && signature.startsWith("OAuth")) {
					signature = signature.replace("OAuth ", "OAuth realm=\"http://api.twitter.com/\", ");
				}
				connection.setRequestProperty("X-Auth-Service-Provider", verifyUrl);
				connection.setRequestProperty("X-Verify-Credentials-Authorization", signature);
			}
			connection.getOutputStream().write(message.getData());

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
				throw new UploadFileException("Upload failed: " + status);
			}
			String result;
			if (resultTag == null) {
				// YouTube answers with the video resource as JSON.
				result = "http://youtu.be/" + new JSONObject(Helper.convertStreamToString(connection.getInputStream())).getString("id");
			} else {
				result = readFirstText(connection.getInputStream(), resultTag);
			}
			if (result == null || result.length() == 0) {
				throw new UploadFileException("No link in the upload response");
			}
			return result;
		} catch (UploadFileException e) {
			throw e;
		} catch (Exception e) {
			throw new UploadFileException(e);
		} finally {
			Helper.closeStream(fileStream);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readFirstText(InputStream is, String tagName) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && tagName.equalsIgnoreCase(parser.getName())) {
					return parser.nextText().trim();
				}
			}
			return null;
		} finally {
			Helper.closeStream(is);
		}
	}
}
