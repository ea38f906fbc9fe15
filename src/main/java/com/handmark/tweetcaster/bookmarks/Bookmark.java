/*
 * Holds one saved bookmark. The type code decides which fields are used: user, search query,
 * trends location or list.
 */
package com.handmark.tweetcaster.bookmarks;

public class Bookmark {
	
	public static final class Type{
		public static final int USER=0;
		public static final int SEARCH=1;
		public static final int TRENDS_LOCATION=2;
		public static final int LIST=3;
	}

	public int type = -1;
	public String name;
	public String icon;
	public String description,tagline;
	public long 
		id,
		user_id,
		list_id;
}
