/*
 * Callback that reports progress as an amount done out of a total.
 */
package com.handmark.tweetcaster.sessions;

public interface OnProgressListener {

	public void onProgress(final int progress, final int total);

}
