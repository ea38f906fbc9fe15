/*
 * Runs one-time startup of the ad stack. It reads the ads-enabled and logging settings, starts the
 * Google ads SDK and initializes Amazon ads, then records that this happened so later init calls
 * on the same instance do nothing.
 */
package com.inmobi.blend.ads;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.blend.ads.amazon.A9CacheManager;
import com.inmobi.blend.ads.listener.SDKInitCompleteListener;
import com.inmobi.blend.ads.sdk.GoogleAdsSdk;
import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;

public class BlendAdsSdk {

    private String TAG = BlendAdsSdk.class.getSimpleName();

    private final BlendAdUtils mBlendAdUtils;

    private boolean mIsAdsEnabled;

    private final A9CacheManager mA9CacheManager;

    private boolean mIsInitialised;

    private final GoogleAdsSdk mGoogleAdsSdk;

    /**
     * The enabled flag read here is overwritten on each init call, so it reflects the setting at
     * the most recent init.
     */
    public BlendAdsSdk(GoogleAdsSdk googleAdsSdk, BlendAdUtils blendAdUtils, A9CacheManager mA9CacheManager) {
        this.mGoogleAdsSdk = googleAdsSdk;
        this.mIsAdsEnabled = blendAdUtils.isAdsEnable();
        this.mBlendAdUtils = blendAdUtils;
        this.mA9CacheManager = mA9CacheManager;
        this.mIsInitialised = false;
    }


    /**
     * Logging is configured first, and a disabled setting returns before the initialised check, so
     * with ads off the SDKs are never touched. The listener is handed to GoogleAdsSdk; init never
     * calls it itself.
     */
    public void init(Context context, String amazonAppKey, SDKInitCompleteListener sdkInitCompleteListener) {

        mIsAdsEnabled = mBlendAdUtils.isAdsEnable();

        Diagnostics.setLogEnabled(mBlendAdUtils.isLogEnabled());

        if (!mIsAdsEnabled) {
            Diagnostics.d(TAG, "Ads disabled, returning");
            return;
        }

        if (mIsInitialised) {
            Diagnostics.d(TAG, "Ads already initialised, returning");
            return;
        }

        mGoogleAdsSdk.initializeAsync(sdkInitCompleteListener);

        mA9CacheManager.initAmazonAds(context, amazonAppKey);

        // Set only after both SDK calls return, and never reset by this instance, so every later
        // init returns early.
        mIsInitialised = true;

        Diagnostics.d(TAG, "Initialising Google Ads SDK");

        // Logs SDK versions for diagnostics; AdMob, Amazon and Fyber are queried at runtime, while
        // the other two are fixed literals.
        Diagnostics.d(TAG, "AdMob: " + MobileAds.getVersionString());
        Diagnostics.d(TAG, "MoPub: 5.14.0");
        Diagnostics.d(TAG, "Facebook: 6.2.0");
        Diagnostics.d(TAG, "Amazon: " + AdRegistration.getVersion());
        Diagnostics.d(TAG, "Fyber: " + InneractiveAdManager.getVersion());
    }

}
