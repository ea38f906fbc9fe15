/*
 * Applies one decoded streaming message to the current session's stored data. doMessageWork checks
 * the fields in a fixed order, and only the first match runs: a friends list replaces the stored
 * following set, a direct message is added to received messages, and a status with an id, user and
 * text may go to the home timeline and to mentions. Every branch reads Sessions.getCurrent(), so a
 * current session must exist when it is called.
 */
package com.handmark.tweetcaster.streaming;

import android.util.Log;

import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class StreamMessageWrapper extends TwitStatus {

	public TwitMessage direct_message;
	public ArrayList<java.lang.String> friends;

	void doMessageWork() {
		if (friends != null) {
			doFriendsWork();
		}
		else if (direct_message != null) {
			doDirectMessageWork();
		}
		else if (id != 0 && user != null && text != null){
			doTweetWork();
		}
	}

	private void doFriendsWork() {
		long t1 = System.nanoTime();
		
		// Entries that fail to parse are reported and skipped rather than aborting, so
		// ["12","x","34"] stores [12, 34].
		ArrayList<Long> friends_long = new ArrayList<Long>();				
		for (String friend : friends) {
			try{
				friends_long.add(Long.parseLong(friend));
			} catch (Throwable e) {
				e.printStackTrace();
				Helper.reportError(e, friend);
			}
		}
		// The parsed list is stored as the following set of the current user's id.
		DbHelper.updateFollowing(Sessions.getCurrent().getUser().id, friends_long);
		
		long t2 = System.nanoTime();
		Log.i("Tweetcaster.LongPoll", "updateFollowing took " + ((t2 - t1) / 1000000.0) + " ms");
	}

	private void doDirectMessageWork() {
		ArrayList<TwitMessage> messages = new ArrayList<TwitMessage>();
		messages.add(direct_message);
		Sessions.getCurrent().messagesReceived.addMessages(messages, true);
		// A message the current user sent is stored but does not raise the unread counter.
		if (Sessions.getCurrent().getUser().id != direct_message.sender_id) {
			if (Tweetcaster.hasMessagesUpdater()) {
				Tweetcaster.getMessagesUpdater().increaseNewItemsCounter(1);
			}
		}
	}	

	private void doTweetWork() {
		ArrayList<TwitStatus> tweets = new ArrayList<TwitStatus>();
		tweets.add(this);
		
		long user_id = this.user.id;
		boolean is_following = DbHelper.isFollowing(Sessions.getCurrent().getUser().id, user_id);
		boolean is_me = this.user.id == Sessions.getCurrent().getUser().id;
		boolean is_retweet = this.retweeted_status != null;
		boolean in_hide_rt_list = false;
		if (is_retweet) {
			if (Sessions.getCurrent().hideRetweetsIds != null
					&& Sessions.getCurrent().hideRetweetsIds
							.contains(this.user.id)) {
				in_hide_rt_list = true;
			}
		}
		// A tweet goes to the timeline if its author is followed, unless it is a retweet by an
		// author in the hide-retweets list, or if the current user wrote it and it is not a
		// retweet. Deleting by id first keeps a repeated delivery from appearing twice.
		if ((is_following && !in_hide_rt_list) || (is_me && !is_retweet)) {
			Sessions.getCurrent().timeline.deleteTweetFromTimeline(this.id);
			Sessions.getCurrent().timeline.addTweets(tweets, true);
			if (Tweetcaster.hasTimelineUpdater()) {
				Tweetcaster.getTimelineUpdater().increaseNewItemsCounter(1);
			}
			Helper.updateWidget(Sessions.getCurrent().getUser().id, false);
		}
		// Case-insensitive match of the whole handle, so "@bob" does not match text containing "@bobby".
		if (Pattern.compile(
				"@" + Pattern.quote(Sessions.getCurrent().getUser().screen_name) + "(?![A-Za-z0-9_])",
				Pattern.CASE_INSENSITIVE).matcher(this.text).find()) {
			// The mention check is independent of the timeline check, so one tweet can be added to
			// both collections.
			Sessions.getCurrent().mentions.addTweets(tweets, true);
			if (Tweetcaster.hasMentionsUpdater()) {
				Tweetcaster.getMentionsUpdater().increaseNewItemsCounter(1);
			}
			Helper.updateWidget(Sessions.getCurrent().getUser().id, false);
		}
	}
}
