/*
 * Checked exception raised by the JSON reader for malformed input.
 */
package com.handmark.tweetcaster.json;

public class JsonException extends Exception {
	private static final long serialVersionUID = 1L;
	
	JsonException(String message) {
		super(message);
	}
}
