/*
 * Read access to an account's id, picture, full name and screen name, plus a checked flag that
 * callers can set.
 */
package com.handmark.tweetcaster.compose.accounts;

public interface AccountInterface {

	public long getId();	
	public boolean isChecked();
	public String getPicture();
	public String getFullName();
	public String getScreenName();
	public void setChecked(boolean checked);
}
