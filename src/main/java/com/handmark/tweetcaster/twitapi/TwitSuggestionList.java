package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public final class TwitSuggestionList {
    /**
     * The activity shows these after its own recommended entry.
     */
    public ArrayList<TwitSuggestion> suggestions;
}
