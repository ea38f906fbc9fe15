/*
 * Reads, writes and clears one category of Twitter lists for a user through DbHelper. The static
 * factories choose the category code: ownerships, memberships or subscriptions. Every operation
 * passes that code and the user id to the database.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.twitapi.TwitList;

import java.util.ArrayList;

public final class ListsListsStorage {
	/**
	 * Category codes passed to DbHelper to tell the three kinds of list apart.
	 */
	private static final long OWNERSHIPS = 1;
	private static final long MEMBERSHIPS = 2;
	private static final long SUBSCRIPTIONS = 0;
	
	private final long accountId;
	private final long type;
	private final long userId;
	
	public static ListsListsStorage getOwnerships(long accountId, long userId){
		return new ListsListsStorage(accountId, OWNERSHIPS, userId);
	}
	
	public static ListsListsStorage getMemberships(long accountId, long userId){
		return new ListsListsStorage(accountId, MEMBERSHIPS, userId);
	}
	
	public static ListsListsStorage getSubscriptions(long accountId, long userId){
		return new ListsListsStorage(accountId, SUBSCRIPTIONS, userId);
	}
	
	/**
	 * Private, so instances are only made through the factories, each with one of the three codes.
	 */
	private ListsListsStorage(long accountId, long type, long userId){
		this.accountId = accountId;
		this.type = type;
		this.userId = userId;
	}
	
	public void clean() {
		DbHelper.deleteLists(userId, type);
	}
	
	public void add(ArrayList<TwitList> lists) {		
		DbHelper.createOrUpdateLists(lists, userId, type, accountId);
	}

	public ArrayList<TwitList> get() {
		return DbHelper.fetchListsList(userId, type, accountId);
	}
}
