package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

/**
 * Cursor page of users; jset_users stores them in the inherited items.
 */
public final class TwitUserList extends CursorList<TwitUser> {
	
	public void jset_users(ArrayList<TwitUser> v) {
		items = v;
	}
}
