package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitUser;

/**
 * One conversation of the account: the partner, the newest message either way and the count of
 * unread messages received from the partner.
 */
public class TwitMessagesThread {
	public TwitUser user;
	public TwitMessage latestMessage;
	public int unreadedCount = 0;
}
