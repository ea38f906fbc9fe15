/*
 * Holds the outcome of one launch: whether it succeeded or was canceled, whether the target app
 * was already installed, the item, and the error if there was one. LauncherActivity builds one in
 * each of its three launch callbacks.
 */
package com.solnodor.v8sdk.gcm.launcher;

import com.solnodor.v8sdk.gcm.domain.LaunchableItem;

/**
 * Encapsulating objects for launch events
 */
public class LaunchEvent {
    public final boolean successful;
    public final boolean canceled;
    public final boolean itemAlreadyInstalled;
    public final LaunchableItem launchedItem;
    public final Throwable error;

    public LaunchEvent(boolean successful, boolean canceled, boolean itemAlreadyInstalled, LaunchableItem launchedItem, Throwable error) {
        this.successful = successful;
        this.canceled = canceled;
        this.itemAlreadyInstalled = itemAlreadyInstalled;
        this.launchedItem = launchedItem;
        this.error = error;
    }
}
