package com.handmark.tweetcaster.twitapi;

/**
 * A recommendation that wraps one user.
 */
public final class TwitUserRecommendation extends TwitObject {
	
	public TwitUser user;
}
