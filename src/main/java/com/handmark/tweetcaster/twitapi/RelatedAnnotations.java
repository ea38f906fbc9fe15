/*
 * Holds the ConversationRole annotation of a related result.
 */
package com.handmark.tweetcaster.twitapi;

public final class RelatedAnnotations {
    public String ConversationRole;
}
