package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public final class TwitTrendList {
    /**
     * trends may be null when not set.
     */
    public ArrayList<TwitTrend> trends;
}
