package com.handmark.tweetcaster.twitapi;

/**
 * A suggestion category with a name and a slug. One reserved slug marks the recommended
 * pseudo-category, which createRecommendedSuggestion builds. isRecommended is false for a null
 * slug, because the constant's equals is called.
 */
public final class TwitSuggestion {

    private static final String RECOMMENDED_SLUG = "suggestion_slug_recommended";

    public String name = null;
    public String slug = null;

    public static TwitSuggestion createRecommendedSuggestion(String name) {
        TwitSuggestion result = new TwitSuggestion();
        result.slug = RECOMMENDED_SLUG;
        result.name = name;
        return result;
    }

    public boolean isRecommended() {
        return isRecommended(slug);
    }

    public static boolean isRecommended(String slug) {
        return RECOMMENDED_SLUG.equals(slug);
    }
}
