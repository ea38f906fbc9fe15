/*
 * Fetches fresh user records by screen name through the current session, saves them to the
 * database and passes them to the subclass. A caller runs lookup and receives the users in
 * postLookupNoUIThread. It can then swap them into its own list with updateInSource.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.TreeMap;

public abstract class LookupUsersHelper{
	private final Session.SessionCallback<ArrayList<TwitUser>> callback = new Session.SessionCallback<ArrayList<TwitUser>>() {
		@Override
		public void ready(Session.SessionResult<ArrayList<TwitUser>> result) {
			// A failed lookup is dropped silently, and the subclass is not called.
			if (result.success) {
				// Stored under the current session user's id before the subclass sees them.
				DbHelper.createOrUpdateUsers(Sessions.getCurrent().getUser().id,
						result.data);
				postLookupNoUIThread(result.data);
			}
		}
	};
	
	public abstract void postLookupNoUIThread(ArrayList<TwitUser> users);
	
	public void lookup(ArrayList<UserCount> users, int max, boolean ifIdMissed) {
		if (users != null) {
			ArrayList<String> required_users = new ArrayList<String>();
			// Only the first max entries are checked; with max 0 nothing is sent.
			for (int i = 0; i < users.size() && i < max; i++) {
				TwitUser user = users.get(i).user;
				if (ifIdMissed) {
					// An id of 0 marks a user known only by screen name.
					if (user.id == 0) {
						required_users.add(user.screen_name);
					}
				}else{
					required_users.add(user.screen_name);
				}
			}

			// No request is made when no user is needed.
			if (required_users.size() != 0) {
				Sessions.getCurrent().usersLookup(null, required_users, null,
						callback);
			}
		}
	}

	public void updateInSource(ArrayList<UserCount> source, ArrayList<TwitUser> newUsers) {
		TreeMap<String, TwitUser> newUsersMap = new TreeMap<String, TwitUser>();
        for (TwitUser u : newUsers) {
        	// Keys are lower-cased so matching ignores case; when screen names repeat, the last
        	// one wins.
        	newUsersMap.put(u.screen_name.toLowerCase(), u);
        }
        for (int i = 0; i < source.size(); i++) { 
        	TwitUser user = source.get(i).user;
        	TwitUser newUser = newUsersMap.get(user.screen_name.toLowerCase());
        	if(newUser != null){
        		// Entries with no match keep their old user.
        		source.get(i).user = newUser;
        	}
        }
   }
}
