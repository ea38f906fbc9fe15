/*
 * Uploads a picture to the yfrog upload URL and returns the media URL from the reply. The stored
 * username and password, the developer key and the picture stream are encoded as one multipart
 * form body, which is posted over a URLConnection. The XML reply is read with the TwitPic response
 * parser, and a reported error becomes a TwitPicException.
 */
package com.handmark.yfrogapi;

import com.handmark.twitpicapi.ResponseXMLParser;
import com.handmark.twitpicapi.TwitPicException;
import com.handmark.twitpicapi.TwitPicResponse;
import com.handmark.utils.MultipartMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class YfrogService {

	public static final String DEVELOPER_KEY = "YOUR_YFROG_DEVELOPER_KEY";
	public static final String UPLOAD_URL = "https://yfrog.com/api/upload";
	
	/**
	 * Kept from construction and sent as form fields on every upload.
	 */
	private String mUsername;
	private String mPassword;
	
	public YfrogService(String username, String password) {
		mUsername = username;
		mPassword = password;
	}
	
	public String upload(InputStream picture) throws IOException, TwitPicException{
		 MultipartMessage m = new MultipartMessage();
		 m.setParameter("username", mUsername);
		 m.setParameter("password", mPassword);
		 m.setParameter("key", DEVELOPER_KEY);
		 
		 m.setParameter("media", "file.name", picture);
		 byte[] data = m.getData();
		 
		 URL url = new URL(UPLOAD_URL);
		 URLConnection conn = url.openConnection();
		 conn.setDoOutput(true);
		 
		 // Declares the shared MultipartMessage boundary so the server can split the encoded
		 // parts.
		 conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartMessage.getBoundary());
		 
		 // The body is fully written and closed before the reply stream is opened.
		 OutputStream output = conn.getOutputStream();
		 try {
			 output.write(data);
		 } finally {
			 output.close();
		 }
		 
		 InputStream stream = conn.getInputStream();
		 TwitPicResponse response;
		 try {
			 ResponseXMLParser parser = new ResponseXMLParser(stream);
			 response = parser.parseResponse();
		 } finally {
			 stream.close();
		 }
		 
		 // A non-numeric error code makes Integer.parseInt throw NumberFormatException instead of
		 // TwitPicException.
		 if(response.mErrorCode != null){
			 int code = Integer.parseInt(response.mErrorCode);
			 throw new TwitPicException(code, response.mErrorMessage);
		 } else {
			 return response.mMediaUrl;
		 }
		
	}
}
