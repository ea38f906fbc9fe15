package com.handmark.tweetcaster.twitapi;

/**
 * Protocol error that also records a rate-limit reset value, kept in reset.
 */
public class TwitExceptionRateLimitError extends TwitExceptionProtocolError {
    private static final long serialVersionUID = 1L;

    public long reset;

    /**
     * reset stays at its default of 0 with this constructor.
     */
    TwitExceptionRateLimitError(int code, String message) {
        super(code, message);
    }

    TwitExceptionRateLimitError(int code, String message, long reset) {
        super(code, message);
        this.reset = reset;
    }
}
