package com.handmark.tweetcaster.twitapi;

/**
 * A saved search, stored as a query and a name.
 */
public final class TwitSavedSearch extends TwitObject {
	
	public String query;
	public String name;

}
