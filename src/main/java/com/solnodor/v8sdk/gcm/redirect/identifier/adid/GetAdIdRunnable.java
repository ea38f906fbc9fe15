/*
 * When run, looks up the advertising ID through AdvertisingIdClient and reports the result or the
 * failure to the listener given at construction.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier.adid;

import android.content.Context;

class GetAdIdRunnable implements Runnable {

    private final GetAdIdListener mCallback;

    private final Context mContext;

    /**
     * Constructor
     * @param callback Receives the ad ID or the error
     */
    GetAdIdRunnable(Context context, GetAdIdListener callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void run() {
        try {
            // This runs on whichever thread executes the runnable; GoogleAdId hands it to an
            // AsyncExecutor.
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            if (info != null) {
                mCallback.onAdIdObtained(info.getId(), info.isLimitAdTrackingEnabled());
            } else {
                // A null result is reported as an error rather than passed on as an empty ID.
                mCallback.onError(new Exception("An unknown error occurred. AdInfo was null."));
            }
        } catch (Exception ex) {
            mCallback.onError(ex);
        }
    }
}
