/*
 * Wraps the list of places within a geo search result.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public class GeoPlaceList {
    public ArrayList<GeoPlace> places;
}
