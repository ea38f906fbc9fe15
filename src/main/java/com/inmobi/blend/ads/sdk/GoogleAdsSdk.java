/*
 * Wraps Google Mobile Ads startup: initializeAsync runs MobileAds.initialize with the stored
 * context and passes the resulting status to the caller's listener.
 */
package com.inmobi.blend.ads.sdk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.inmobi.blend.ads.listener.SDKInitCompleteListener;

public class GoogleAdsSdk {
    private final Context context;

    GoogleAdsSdk(Context context) {
        this.context = context;
    }

    public void initializeAsync(SDKInitCompleteListener listener) {
        MobileAds.initialize(context, initializationStatus -> {
            // A null listener is accepted; initialization still runs, and the completion is
            // dropped.
            if (listener == null) return;
            listener.onInitializationComplete(initializationStatus);
        });
    }
}
