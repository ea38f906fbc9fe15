/*
 * Pairs a related status with its annotations.
 */
package com.handmark.tweetcaster.twitapi;

public final class RelatedResult {
    public RelatedAnnotations annotations;
    public TwitStatus value;
}
