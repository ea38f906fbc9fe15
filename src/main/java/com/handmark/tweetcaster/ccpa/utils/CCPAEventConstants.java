/*
 * String keys and values for event data, held as non-final public statics.
 */
package com.handmark.tweetcaster.ccpa.utils;

public class CCPAEventConstants {
    /**************** Events Data Key Tags ******************/
    public static String ACTION = "Action";
    public static String ACTION_CLOSE = "Close";
}
