/*
 * Hooks for an update cycle: update, show a notification by resource id, and report status
 * afterwards.
 */
package com.handmark.tweetcaster;

public interface UpdateCallback
{
	public void update();

	public void displayNotification(int resId);

	public void afterUpdate(int status);
}
