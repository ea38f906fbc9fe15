package com.handmark.tweetcaster.twitapi;

/**
 * Constructors are package-private; the wrapping one keeps the cause and its message.
 */
public class TwitException extends Exception {
	
	TwitException(String message) {
	    super(message);
	}

    TwitException(Exception ex) {
        super(ex.getMessage(), ex);
    }
	
}
