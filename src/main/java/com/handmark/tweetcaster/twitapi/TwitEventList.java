/*
 * Event list in which jset_events stores the given list itself as its items.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public final class TwitEventList extends CursorList<TwitEvent> {

    public void jset_events(ArrayList<TwitEvent> events) {
        items = events;
    }
}
