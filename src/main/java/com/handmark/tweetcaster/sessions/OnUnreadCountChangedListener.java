/*
 * Callback interface that receives a single int count of unread items.
 */
package com.handmark.tweetcaster.sessions;

public interface OnUnreadCountChangedListener {
    void onUnreadCountChanged(int unreadCounts);
}
