/*
 * A place with names, country, type, centroid and enclosing places.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public class GeoPlace {
    public String id;
    public String place_type;
    public String full_name;
    public String country;
    public String country_code;
    public String name;
    public ArrayList<GeoPlace> contained_within;
    public ArrayList<Double> centroid;
}
