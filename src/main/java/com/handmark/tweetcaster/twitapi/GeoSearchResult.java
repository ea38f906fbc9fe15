/*
 * Holds the place list of a geo search response.
 */
package com.handmark.tweetcaster.twitapi;

public class GeoSearchResult {
    public GeoPlaceList result;
}
