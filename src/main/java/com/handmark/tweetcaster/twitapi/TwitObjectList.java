package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

/**
 * A page of ids with its next and previous cursors.
 */
public class TwitObjectList {


	public ArrayList<Long> ids;
	public String next_cursor;
	public String previous_cursor;
	
}
