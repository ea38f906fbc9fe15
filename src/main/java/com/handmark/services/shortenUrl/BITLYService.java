/*
 * Builds bit.ly shorten request URLs that ask for a plain-text reply. Authentication is either a
 * login and apiKey pair or an access token, depending on which constructor was used.
 */
package com.handmark.services.shortenUrl;

import com.handmark.utils.Helper;

public class BITLYService extends ShortenUrlService {

	private static final String HTTP_PREFFIX = "http://";
	private static final String HTTPS_PREFFIX = "https://";
	
	private final String login;
	private final String apiKey;
	private final String accessToken;

	public BITLYService(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
		this.accessToken = null;
	}
	
	public BITLYService(String accessToken) {
		this.login = null;
		this.apiKey = null;
		this.accessToken = accessToken;
	}

	private static String getCorrectUrlString(String url) {
		final String lowerCaseUrl = url.toLowerCase();
		return (!lowerCaseUrl.startsWith(HTTP_PREFFIX) && !lowerCaseUrl.startsWith(HTTPS_PREFFIX)) ? HTTP_PREFFIX + url : url;
	}

	@Override
	protected String createUrlString(String url) {
		final String urlPreffix = "https://api-ssl.bit.ly/v3/shorten?longUrl=";
		String urlSuffix;
		// accessToken is null only after the login/apiKey constructor, so this branch sends that
		// pair; unlike the long URL, login and apiKey are appended without encoding.
		if (accessToken == null) {
			urlSuffix = "&login=" + login + "&apiKey=" + apiKey + "&format=txt";
		} else {
			urlSuffix = "&access_token=" + accessToken + "&format=txt";
		}
		return urlPreffix + Helper.urlEncode(getCorrectUrlString(url)) + urlSuffix;
	}

	@Override
	protected String getName() {
		return "BITLY";
	}

}
