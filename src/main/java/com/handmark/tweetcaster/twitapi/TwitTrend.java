package com.handmark.tweetcaster.twitapi;

public final class TwitTrend {
	
	public String name;
	public String url;
	/**
	 * Stays 0 when not set, which looks the same as a real zero.
	 */
	public long tweet_volume = 0;
}
