package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

/**
 * An error response: the request, a message and the list of errors.
 */
public class TwitErrors {

	public String request;
	public String error;
	public ArrayList<TwitError> errors;

}
