/*
 * Callback run when a data list changes, with a forceReload flag.
 */
package com.handmark.tweetcaster.datalists;

public interface OnChangeListener {
    void onChange(boolean forceReload);
}
