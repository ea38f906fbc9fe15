/*
 * Sends HTTP GET requests with Apache HttpClient and returns the response body as a string. The
 * two shorter overloads fill in defaults (forApi false, no User-Agent) and delegate to the
 * four-argument version. That version appends the encoded parameters to the URL, adds optional
 * headers, runs the request and reads the body through getASCIIContentFromEntity. Any exception
 * thrown while executing or reading is logged and results in a null return.
 */
package com.obderen.clientapi;

import com.obderen.sdk.ObderenLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpCommBase {

	public String makeHttpGetRequest(String url, ObderenHttpApiParameters params) {
		return makeHttpGetRequest(url, params, false);
	}

	public String makeHttpGetRequest(String url, ObderenHttpApiParameters params, boolean forApi) {
		return makeHttpGetRequest(url, params, forApi, null);
	}

	public String makeHttpGetRequest(String url, ObderenHttpApiParameters params, boolean forApi, String userAgentHeader) {
		// A new client and context are created on every call, so no connection state is shared
		// between requests.
		HttpClient client = new DefaultHttpClient();

		HttpContext localContext = new BasicHttpContext();
				
		// This runs before the try block, so a null params throws to the caller instead of
		// returning null. The parameter string is joined directly onto url with no separator
		// added.
		String query = url + params.getEncodedParameters();

		ObderenLogger.d("com.obderen.clientapi", "HTTP Get Query: " + query);

		HttpGet get = new HttpGet(query);
		if (userAgentHeader != null) {
			get.addHeader("User-Agent", userAgentHeader);
		}
		if(forApi){
			get.addHeader("Accept", "application/json;charset=UTF-8;");
		}
		
		String info = null;

		try {
			// A non-2xx status does not throw here; its body is still read and returned, and only
			// the status code is logged.
			HttpResponse resp = client.execute(get, localContext);

			ObderenLogger.d("com.obderen.clientapi", "Response Code: " + resp.getStatusLine().getStatusCode());

			HttpEntity entity = resp.getEntity();
			info = getASCIIContentFromEntity(entity);

			ObderenLogger.d("com.obderen.clientapi", "Response Text: " + info);
		} catch (Exception e) {
			ObderenLogger.d("com.obderen.clientapi", e.getLocalizedMessage());
		}

		return info;
	}
	
	/**
	 * Reads the entity stream in 4096-byte chunks and decodes it with the platform's default
	 * charset.
	 */
	public String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream in = null;

		try {
			in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Starting at 1 lets the loop run at least once; it ends when read returns 0 or -1.
			int n = 1;

			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);

				if (n > 0)
					out.write(b, 0, n);
			}

			return out.toString();
		} finally {
			// Closes the stream in finally so it is released even if reading throws.
			if (in != null) {
				in.close();
			}
		}
	}

}
