/*
 * Callback told which kind of data's unread count changed, given as one of four constants.
 */
package com.handmark.tweetcaster.sessions;

public interface OnUnreadedCountChangedListener {

	public static final int TIMELINE = 100;
	public static final int MENTIONS = 200;
	public static final int MESSAGES = 300;
	public static final int LIST = 400;

	public void onUnreadedCountChanged(int type);

}
