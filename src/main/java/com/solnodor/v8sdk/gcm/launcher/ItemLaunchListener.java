package com.solnodor.v8sdk.gcm.launcher;

import com.solnodor.v8sdk.gcm.domain.LaunchableItem;

/**
 * Basic launch events for ad items
 */
public interface ItemLaunchListener {
    /**
     * Fires when an offer is successfully launched
     *
     * @param clickedItem          `LaunchableItem` that was launched
     * @param alreadyInstalled True if the app was already installed, false otherwise
     */
    public void onSuccess(LaunchableItem clickedItem, boolean alreadyInstalled);

    /**
     * Fires when the offer launch is canceled
     *
     * @param clickedItem
     */
    public void onCancel(LaunchableItem clickedItem);

    /**
     * Fires when an error occurs for any point in the launch.
     *
     * @param clickedItem
     * @param e
     */
    public void onError(LaunchableItem clickedItem, Exception e);
}
