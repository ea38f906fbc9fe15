/*
 * Builds an is.gd API request with the long URL encoded into the longurl query value.
 */
package com.handmark.services.shortenUrl;

import com.handmark.utils.Helper;

public class ISGDService extends ShortenUrlService {

	@Override
	protected String createUrlString(String url) {
		return "http://is.gd/api.php?longurl=" + Helper.urlEncode(url);
	}

	@Override
	protected String getName() {
		return "ISGD";
	}

}
