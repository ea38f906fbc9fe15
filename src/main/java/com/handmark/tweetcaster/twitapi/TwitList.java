package com.handmark.tweetcaster.twitapi;

/**
 * A list with its owner, counts and following flag. The counts default to 0 and following to
 * false.
 */
public final class TwitList extends TwitObject {
	
	public String mode;
	public String uri;
	public String full_name;
	public String slug;
	public String name;
	public String description;
	public TwitUser user;
	public int subscriber_count = 0;
	public int member_count = 0;
	public boolean following = false;
}
