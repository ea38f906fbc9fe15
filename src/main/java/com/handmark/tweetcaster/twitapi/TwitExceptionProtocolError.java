package com.handmark.tweetcaster.twitapi;

public class TwitExceptionProtocolError extends TwitException {
    private static final long serialVersionUID = 1L;

    /**
     * The HTTP response code.
     */
    public final int code;

    TwitExceptionProtocolError(int code, String message) {
        super(message);
        this.code = code;
    }
}
