package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

/**
 * Cursor page of lists; jset_lists stores them in the inherited items.
 */
public class TwitLists extends CursorList<TwitList> {
    public void jset_lists(ArrayList<TwitList> v) {
        items = v;
    }
}
