/*
 * Callback a page implements to learn it is no longer active.
 */
package com.handmark.tweetcaster;

public interface IPageDeactivated {
    public void onDeactivated();
}
