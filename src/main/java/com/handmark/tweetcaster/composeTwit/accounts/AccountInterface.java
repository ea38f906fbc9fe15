/*
 * Contract for a selectable account entry: id, names, picture string and a checked flag.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

public interface AccountInterface {

    long getId();

    String getFullName();

    String getScreenName();

    boolean isChecked();

    void setChecked(boolean checked);

    String getPicture();

}
