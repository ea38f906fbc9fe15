/*
 * A user profile with counts, flags, entities and a lite form of the latest status. Its setters
 * convert created_at strings through parseTweetDate, and the protected flag is routed into
 * protected_ because protected is a Java keyword. TwitStatusLite holds only the text, entities and
 * time of that status.
 */
package com.handmark.tweetcaster.twitapi;

public final class TwitUser extends TwitObject {

    public static class TwitStatusLite extends TwitObject {
        public String text;
        public TwitStatus.TwitEntities entities;

        public long created_at = 0;

        public void jset_created_at(String v) {
            created_at = parseTweetDate(v);
        }
    }

    public static class MultipleTwitEntities {
        public TwitStatus.TwitEntities url;
        public TwitStatus.TwitEntities description;
    }

    public String screen_name;
    public String name;
    public String location;
    public String description;
    public String profile_banner_url;
    public String profile_image_url;
    public String url;

    public MultipleTwitEntities entities;

    public TwitStatusLite status;
    public long created_at = 0;
    public boolean protected_ = false;
    public int favourites_count = 0;
    public int friends_count = 0;
    public int followers_count = 0;
    public int listed_count = 0;
    public int statuses_count = 0;

    public boolean geo_enabled = false;
    public boolean verified = false;

    public boolean following = false;

    public void jset_created_at(String v) {
        created_at = parseTweetDate(v);
    }

    /**
     * Unboxes the flag into the primitive protected_ field.
     */
    public void jset_protected(Boolean v) {
        protected_ = v;
    }
}
