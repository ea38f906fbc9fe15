/*
 * Wraps the list of related results.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public final class RelatedObject {
    public ArrayList<RelatedResult> results;
}
