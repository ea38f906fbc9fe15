package com.handmark.tweetcaster.twitapi;

/**
 * Relationship between two users. The target part holds two following flags and the source part
 * holds spam, block, mute and following flags, all defaulting to false.
 */
public class TwitRelationshipResponse {

    public TwitRelationship relationship;

    public static final class TwitRelationship {
        
        public TwitTarget target;
        public TwitSource source;

        public static final class TwitTarget {

            public boolean followed_by = false;
            public boolean following = false;
        }

        public static final class TwitSource {

            public boolean marked_spam = false;
            public boolean blocking = false;
            public boolean muting = false;

            public boolean followed_by = false;
            public boolean following = false;
        }
    }
}
