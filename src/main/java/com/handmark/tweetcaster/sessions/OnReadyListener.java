/*
 * Callback that delivers an operation's result together with a TwitException.
 */
package com.handmark.tweetcaster.sessions;

import com.handmark.tweetcaster.twitapi.TwitException;

public interface OnReadyListener<T> {
	public void onReady(final T result, final TwitException error);
}
