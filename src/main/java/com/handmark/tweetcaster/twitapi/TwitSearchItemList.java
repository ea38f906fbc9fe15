package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

/**
 * Holds the statuses returned by a search.
 */
public final class TwitSearchItemList {
    public ArrayList<TwitStatus> statuses;
}
