/*
 * Keeps the current account's bookmarks in a static in-memory list that mirrors database rows held
 * through DbHelper. The list is loaded once when the class initializes and reloaded by
 * accountSelected. Each add writes the row first and stores the returned id, and each remove drops
 * the object and deletes the row by that id. Lookups scan the list linearly, matching on the type
 * plus the field that type uses, so a place id is stored in user_id.
 */
package com.handmark.tweetcaster.bookmarks;

import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class Bookmarks {
	/**
	 * Shared static state; getAll hands out a new ArrayList, so adding to or removing from the
	 * returned list leaves this one unchanged, though the Bookmark objects are shared.
	 */
	private static ArrayList<Bookmark> bookmarks;
	static{
		bookmarks=new ArrayList<Bookmark>();
		// Without a current session the list stays empty until accountSelected loads it.
		if (Sessions.hasCurrent()){
			bookmarks = DbHelper.fetchBookmarks(Sessions.getCurrent().getUser().id);
		}
		
	}
	public static void accountSelected(){
		// Replaces the whole list with the database rows of the current session's user.
		bookmarks = DbHelper.fetchBookmarks(Sessions.getCurrent().getUser().id);
	}
	public static ArrayList<Bookmark> getAll(){
		return new ArrayList<Bookmark>(bookmarks);
	}
	private static void add(Bookmark b){
		// The database id set here is what remove later uses to delete the row.
		b.id = DbHelper.createBookmark(b,Sessions.getCurrent().getUser().id);
		bookmarks.add(b);
	}
	public static void addUser(TwitUser user){
		Bookmark b = new Bookmark();
		b.type = Bookmark.Type.USER;
		b.name = user.name;
		b.icon = user.profile_image_url;
		b.description = user.description;
		b.tagline = "@"+user.screen_name;
		b.user_id=user.id;
		add(b);
	}
	public static void addSearch(String query){
		Bookmark b = new Bookmark();
		b.type = Bookmark.Type.SEARCH;
		b.name = query;
		add(b);
	}
	public static void addList(TwitList list){
		Bookmark b = new Bookmark();
		b.type = Bookmark.Type.LIST;
		b.name = list.name;
		b.icon = list.user.profile_image_url;
		b.description = list.description;
		b.tagline = "List by "+list.user.name;
		b.list_id=list.id;
		add(b);
	}
	public static void addPlace(long place_id, String placeName){
		Bookmark b = new Bookmark();
		b.type = Bookmark.Type.TRENDS_LOCATION;
		b.name = placeName;
		// Trends places reuse the user_id field for the place id, and getByPlace reads it back
		// from there.
		b.user_id=place_id;
		add(b);
	}
	
	private static Bookmark getByUser(long user_id){
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.type == Bookmark.Type.USER) {
				if (bookmark.user_id == user_id)
					return bookmark;
			}
		}
		return null;
	}
	private static Bookmark getBySearch(String search_query){
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.type == Bookmark.Type.SEARCH) {
				// The query must equal the stored name exactly, including case.
				if (search_query.equals(bookmark.name))
					return bookmark;
			}
		}
		return null;
	}
	private static Bookmark getByList(long list_id){
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.type == Bookmark.Type.LIST) {
				if (bookmark.list_id == list_id)
					return bookmark;
			}
		}
		return null;
	}
	private static Bookmark getByPlace(long place_id){
		for (Bookmark bookmark : bookmarks) {
			if (bookmark.type == Bookmark.Type.TRENDS_LOCATION) {
				if (bookmark.user_id == place_id)
					return bookmark;
			}
		}
		return null;
	}
	
	public static boolean containsUser(long user_id){
		return (getByUser(user_id) != null);
	}
	public static boolean containsSearch(String search_query){
		return (getBySearch(search_query) != null);
	}
	public static boolean containsList(long list_id){
		return (getByList(list_id) != null);
	}
	public static boolean containsPlace(long place_id){
		return (getByPlace(place_id) != null);
	}
	
	/**
	 * Null is ignored, so each removeX call does nothing when no bookmark matches; otherwise the
	 * object leaves the list and its row is deleted by id.
	 */
	public static void remove(Bookmark b){
		if (b != null){
			bookmarks.remove(b);
			DbHelper.deleteBookmark(b.id);
		}
	}
	
	public static void removeUser(long user_id){
		remove(getByUser(user_id));
	}
	public static void removeSearch(String search_query){
		remove(getBySearch(search_query));
	}
	public static void removeList(long list_id){
		remove(getByList(list_id));
	}
	public static void removePlace(long place_id){
		remove(getByPlace(place_id));
	}
}
