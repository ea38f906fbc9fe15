/*
 * Builds a po.st shorten request with the encoded long URL and the API key given at construction,
 * asking for a plain-text reply.
 */
package com.handmark.services.shortenUrl;

import com.handmark.utils.Helper;

public class POSTService extends ShortenUrlService {
	private final String apiKey;

	public POSTService(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	protected String createUrlString(String url) {
		final String urlPreffix = "http://po.st/api/shorten?longUrl=";
		// The API key is appended unencoded.
		final String urlSuffix = "&apiKey=" + apiKey + "&format=txt";
		return urlPreffix + Helper.urlEncode(url) + urlSuffix;
	}

	@Override
	protected String getName() {
		return "POST";
	}
}
