/*
 * A place type, stored as a code and a name.
 */
package com.handmark.tweetcaster.twitapi;

public class PlaceType {
    public String code;
    public String name;
}
