/*
 * Callback a page implements to learn it has become active.
 */
package com.handmark.tweetcaster;

public interface IPageActivated {
    public void onActivated();
}
