/*
 * Uploads a picture to the TwitPic API as a multipart POST carrying the stored username and
 * password, and returns the media URL parsed from the XML reply.
 */
package com.handmark.twitpicapi;

import com.handmark.utils.MultipartMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TwitPicService {

	public static final String UPLOAD_URL = "https://twitpic.com/api/upload";

	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_MEDIA = "media";
	private String mUsername;
	private String mPassword;

	
	public TwitPicService(String username, String password) {
		mUsername = username;
		mPassword = password;
	}
	
	
	public String upload(InputStream picture) throws IOException,
			TwitPicException {
		MultipartMessage mm = new MultipartMessage();
		mm.setParameter(PARAM_USERNAME, mUsername);
		mm.setParameter(PARAM_PASSWORD, mPassword);
		mm.setParameter(PARAM_MEDIA, "file.name", picture);
		byte[] data = mm.getData();

		URL u = new URL(UPLOAD_URL);
		URLConnection connection = u.openConnection();
		connection.setDoOutput(true);
		// The boundary must match the one MultipartMessage used when building data, or the server
		// cannot split the parts.
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + MultipartMessage.getBoundary());
		connection.getOutputStream().write(data);

		InputStream is = connection.getInputStream();

		TwitPicResponse response;
		try {
			ResponseXMLParser parser = new ResponseXMLParser(is);
			response = parser.parseResponse();
		} finally {
			is.close();
		}

		// An error code in the reply is parsed as an integer and thrown as a TwitPicException; a
		// non-numeric code raises NumberFormatException instead.
		if (response.mErrorCode != null) {
			int code = Integer.parseInt(response.mErrorCode);
			throw new TwitPicException(code, response.mErrorMessage);
		}
		return response.mMediaUrl;
	}

}
