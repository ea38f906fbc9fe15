package com.handmark.tweetcaster.twitapi;

/**
 * A location for which trends are available, with its place type, woeid and parent id.
 */
public class TrendsAvailable {
    public String name;

    public String country;

    public String countryCode;

    public PlaceType placeType;

    public String woeid;

    public String url;

    public String parentid;
}
