/*
 * A tweet whose setters merge text and entities from plain and extended parts. Text and entities
 * set by jset_extended_tweet replace earlier values, and later jset_text, jset_entities and
 * jset_extended_entities calls then leave them alone. Without an extended tweet, media from
 * extended_entities replaces media in entities whichever setter runs first. Nested types hold the
 * geo, entity, media and video parts, and statuses sort by id.
 */
package com.handmark.tweetcaster.twitapi;

import android.support.annotation.NonNull;

import com.handmark.tweetcaster.utils.Helper;

import java.util.ArrayList;

public class TwitStatus extends TwitObject implements Comparable<TwitStatus> {

    public static class TwitGeo {
        public String type;
        public ArrayList<String> coordinates;
    }

    public static class TwitEntity {
        public ArrayList<Integer> indices;
    }

    public static class TwitHashtag extends TwitEntity {
        public String text;
    }

    public static class TwitMention extends TwitEntity {
        public String screen_name;
    }

    public static class TwitUrl extends TwitEntity {
        public String url;
        public String expanded_url;
        public String display_url;
    }

    public static class VideoVariant {
        public int bitrate;
        public String url;
        public String content_type;
    }

    public static class TwitMediaVideoInfo {
        public ArrayList<VideoVariant> variants;
    }

    public static class TwitMedia extends TwitUrl {
        public String type;
        public String media_url;
        public TwitMediaVideoInfo video_info;
    }

    public static class TwitEntities {
        public ArrayList<TwitHashtag> hashtags;
        public ArrayList<TwitUrl> urls;
        public ArrayList<TwitMention> user_mentions;
        public ArrayList<TwitMedia> media;
    }

    public static class SearchMetadata {
        public String result_type;
    }

    public static class TwitExtendedEntities {
        public ArrayList<TwitMedia> media;
    }

    public static class ExtendedTweet {
        public String full_text;
        public TwitEntities entities;

        /**
         * Tells jset_entities that media already came from extended_entities and must carry over
         * into the new entities.
         */
        private boolean entitiesFromExtended = false;

        public void jset_entities(TwitEntities value) {
            // Example: jset_extended_entities runs first and stores media M in a fresh
            // TwitEntities. jset_entities(E) then copies M into E before E replaces it.
            if(entitiesFromExtended) value.media = entities.media;
            entities = value;
        }

        public void jset_extended_entities(TwitExtendedEntities value) {
            entitiesFromExtended = true;
            // Creates a holder when entities have not arrived yet, so that only media is set for
            // now.
            if(entities == null) entities = new TwitEntities();
            entities.media = value.media;
        }
    }

    public String text;

    public long in_reply_to_status_id = 0;
    public String in_reply_to_screen_name;
    public long in_reply_to_user_id = 0;

    public TwitGeo coordinates;
    public long created_at = 0;
    public String source;
    public GeoPlace place;
    public SearchMetadata metadata;
    public TwitUser user;
    public TwitStatus retweeted_status;
    public TwitStatus quoted_status;

    /**
     * Defaults to false.
     */
    public boolean isGap = false;
    public boolean favorited = false;
    public int favorite_count = 0;
    public boolean retweeted = false;
    public int retweet_count = 0;

    public TwitEntities entities;

    /**
     * Set once jset_extended_tweet runs. From then on, text and entity setters are ignored.
     */
    private boolean extendedTweet = false;
    private boolean entitiesFromExtended = false;

    public void jset_created_at(String v) {
        created_at = parseTweetDate(v);
    }

    /**
     * Unlike jset_text, this always overwrites text, even after jset_extended_tweet.
     */
    public void jset_full_text(String v) {
        text = v;
    }

    public void jset_text(String v) {
        if(!extendedTweet) text = v;
    }

    public void jset_extended_tweet(ExtendedTweet v) {
        extendedTweet = true;
        text = v.full_text;
        // The extended tweet's entities, merged by ExtendedTweet's own setters, become this
        // status's entities as a whole.
        entities = v.entities;
    }

    public void jset_entities(TwitEntities v) {
        if(!extendedTweet) {
            // keep media already taken from extended_entities
            if(entitiesFromExtended) v.media = entities.media;
            entities = v;
        }
    }

    public void jset_extended_entities(TwitExtendedEntities v) {
        if(!extendedTweet) {
            entitiesFromExtended = true;
            if (entities == null) entities = new TwitEntities();
            entities.media = v.media;
        }
    }

    @Override
    public int compareTo(@NonNull TwitStatus another) {
        return Helper.compareLong(id, another.id);
    }
}
