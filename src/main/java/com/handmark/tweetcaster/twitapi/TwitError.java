package com.handmark.tweetcaster.twitapi;

/**
 * A single error, stored as a message and a code.
 */
public class TwitError {
    public String message;
    public String code;
}
