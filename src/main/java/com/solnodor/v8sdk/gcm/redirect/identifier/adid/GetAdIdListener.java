/*
 * Receives the result of an advertising ID lookup: the ID with its limit-tracking flag, or an
 * error.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier.adid;

public interface GetAdIdListener {
    void onAdIdObtained(String googleAdId, boolean isLimitAdTrackingEnabled);
    void onError(Exception e);
}
