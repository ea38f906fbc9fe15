/*
 * Builds the three list collections for one user (subscriptions, owned lists, memberships) once
 * from the shared id, name, storage and session, then exposes them unchanged with the id as a
 * string.
 */
package com.handmark.utils;

import com.handmark.tweetcaster.data.SessionPrivate;
import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.tweetcaster.db.ListsDataList;

public final class UserListsHelper {
	private final String userIdString;
	private final ListsDataList subscriptions;
	private final ListsDataList lists; 
	private final ListsDataList memberships;
	
	public UserListsHelper(String userName, long userId, ITweetStorage storage, SessionPrivate session) {
		
		userIdString = String.valueOf(userId);
	
		// All three factory calls receive the same arguments; only the kind of list differs.
		subscriptions = ListsDataList.Factory.getUserListSubscriptions(userId, userName, storage, session);
		lists = ListsDataList.Factory.getUserLists(userId, userName, storage, session);
		memberships = ListsDataList.Factory.getUserListMemberships(userId, userName, storage, session);
		
	}
	
	public ListsDataList getSubscriptions() {
		return subscriptions;
	}
	
	public ListsDataList getLists() {
		return lists;
	}
	
	public ListsDataList getMemberships() {
		return memberships;
	}
	
	public String getUserIdString() {
		return userIdString;
	}
	
}
