/*
 * A shortener that makes no request: getShortUrl returns its input unchanged, every URL counts as
 * long, and the reported length is 23 when secure and 22 otherwise.
 */
package com.handmark.services.shortenUrl;

public class TCOService extends ShortenUrlService {

	@Override
	protected String createUrlString(String url) {
		return "";
	}

	@Override
	protected String getName() {
		return "TCO";
	}
	
	@Override
	public int getUrlLength(boolean isSecure) {
		return (isSecure)? 23 : 22;
	}
	
	@Override
	public String getShortUrl(String url) throws ShortenUrlException {
		return url;
	}

	@Override
	public boolean isLongUrl(String url) {
		return true;
	}

}
