package com.handmark.tweetcaster.twitapi;

/**
 * Network failure that wraps its cause through TwitException.
 */
public final class TwitExceptionNetworkError extends TwitException {

    TwitExceptionNetworkError(Exception ex) {
        super(ex);
    }

}
