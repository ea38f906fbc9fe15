/*
 * Builds a TinyURL API request with the long URL encoded into the url query value.
 */
package com.handmark.services.shortenUrl;

import com.handmark.utils.Helper;

public class TINYURLService extends ShortenUrlService {

	@Override
	protected String createUrlString(String url) {
		return "http://tinyurl.com/api-create.php?url=" + Helper.urlEncode(url);
	}
	
	@Override
	protected String getName() {
		return "TINYURL";
	}

}
