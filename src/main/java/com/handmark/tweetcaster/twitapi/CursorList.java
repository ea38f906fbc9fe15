/*
 * A page of items together with the cursor string for the next page.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public class CursorList<T> {
    public String next_cursor;
    public ArrayList<T> items;
}
