/*
 * Checked exception carrying a service error message; the numeric code is dropped.
 */
package com.handmark.services.twitLonger;

public class TwitLongerException extends Exception{
	public TwitLongerException(int errorCode, String errorMessage) {
	        super(errorMessage);
	    }

	private static final long serialVersionUID = 1L;
}
