/*
 * Checked error that Json raises on malformed or unassignable input.
 */
package com.handmark.json;

public class JsonException extends Exception {
	private static final long serialVersionUID = 1L;

	JsonException(String msg) {
		super(msg);
	}
}
