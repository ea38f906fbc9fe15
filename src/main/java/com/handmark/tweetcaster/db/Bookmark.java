/*
 * Plain record of one saved bookmark row; type holds one of the Type codes and starts at -1 until
 * set, while user_id or list_id carry the target depending on that type.
 */
package com.handmark.tweetcaster.db;

public class Bookmark
{
	public static final class Type
	{
		public static final int USER            = 0, /* pinned user */
                                SEARCH          = 1, /* saved search */
                                TRENDS_LOCATION = 2, /* trends location */
                                LIST            = 3;
	}

    public long   id;
    public int    type = -1;
    public String name;
    public String icon;
    public String description;
    public String tagline;
    public long   user_id;
    public long   list_id;
}
