/*
 * Home timeline list that also gathers the set of authors and the set of hashtags found in its
 * tweets. Both sets stay null until the first fetchTweets, which builds them from every tweet it
 * returns. After that, tweets added through addTweetsInternal are scanned as they arrive.
 */
package com.handmark.tweetcaster.data;

import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.tweetcaster.db.TimelineType;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;
import java.util.HashSet;

public class DataListHome extends com.handmark.tweetcaster.db.DataList {
	
	/**
	 * Each entry is "screen_name name", so screen name a1 with name A One gives "a1 A One".
	 */
	private HashSet<String> authors;
	private HashSet<String> hashtags;
	
	public DataListHome(TimelineType timeline_type, long account_id, long list_id, long user_id, 
			long search_id, ITweetStorage tweetStorage, Session session) {
		super(timeline_type, account_id, list_id, user_id, search_id, tweetStorage, session);
	}
	
	public HashSet<String> getAuthors() {
		return authors;
	}
	
	public HashSet<String> getHashtags() {
		return hashtags;
	}
	
	@Override
	public ArrayList<TweetData> fetchTweets() {
		ArrayList<TweetData> result = super.fetchTweets();
		
		if (authors == null || hashtags == null) {
			authors = new HashSet<String>();
			hashtags = new HashSet<String>();
			
			for (TweetData td : result) {
				scanTweet(td.twit);
			}
		}
		
		return result;
	}
	
	@Override
	protected void addTweetsInternal(ArrayList<TwitStatus> tweets, boolean with_gap) {
		super.addTweetsInternal(tweets, with_gap);
		
		// Before the first fetch the sets don't exist, and that fetch later scans every tweet it
		// returns.
		if (hashtags != null && authors != null) {
			if (tweets != null) {
				for (TwitStatus tweet : tweets) {
					scanTweet(tweet);
				}
			}
		}
	}
	
	private void scanTweet(TwitStatus tweet) {
		if (tweet != null) {
			if (tweet.user != null) {
				authors.add(tweet.user.screen_name + " " + tweet.user.name);
			}
			// A retweet adds both the retweeter and the original author.
			if (tweet.retweeted_status != null && tweet.retweeted_status.user != null) {
				authors.add(tweet.retweeted_status.user.screen_name + " " + tweet.retweeted_status.user.name);
			}
			
			if (tweet.entities != null && tweet.entities.hashtags != null) {
				for (TwitStatus.TwitHashtag hashtag : tweet.entities.hashtags) {
					hashtags.add(hashtag.text);
				}
			}
		}
	}
	
}
