/*
 * Builds a linkyy API request with the long URL encoded into the url query value.
 */
package com.handmark.services.shortenUrl;

import com.handmark.utils.Helper;

public class LINKYYService extends ShortenUrlService {
	@Override
	protected String createUrlString(String url) {
		return "http://linkyy.com/create_api?url=" + Helper.urlEncode(url);
	}

	@Override
	protected String getName() {
		return "LINKYY";
	}
}
