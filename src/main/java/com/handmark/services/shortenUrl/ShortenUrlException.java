/*
 * Checked exception for shortening failures; each constructor builds its own message, which
 * getMessage returns in place of the superclass message.
 */
package com.handmark.services.shortenUrl;

public class ShortenUrlException extends Exception {
	private static final long serialVersionUID = 8986743618333345816L;

	private String message;

	public ShortenUrlException() {
		message = "Unknown shorten url exeption";

	}

	public ShortenUrlException(String url) {
		message = "Shorten url exception by url: " + url;
	}

	/**
	 * Keeps the underlying cause for stack traces while the message still names the URL.
	 */
	public ShortenUrlException(Throwable cause, String url) {
		super(cause);
		this.message = "Shorten url exception by url: " + url;

	}

	@Override
	public String getMessage() {
		return message;
	}
}
