/*
 * Cache for in-feed placements of type medium or fullScreen, built on the base cache factory with
 * a settable ad type and a debug log after each load.
 */
package com.inmobi.blend.ads.cache;

import android.content.Context;

import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;

import java.util.List;

public class MrecCacheFactoryImpl extends BlendAdsCacheFactory {
    /**
     * Starts as "medium"; BlendAdsViewCacheImpl replaces it with the caller's default type before
     * each mrec view request, so getAdType reports the last value set.
     */
    private String adType = "medium";

    public MrecCacheFactoryImpl(Context context,
                                List<String> models,
                                BlendAdUtils prefUtils) {
        super(context, models, prefUtils);
    }

    @Override
    String getLogTag() {
        return "MrecCacheFactoryImpl";
    }

    @Override
    public void loadCachedAd(String str) {
        super.loadCachedAd(str);
        Diagnostics.d(getLogTag(), "Loading mrec cached ad view "
                + str + " :: adsRequsted " + cacheCount);
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    String getAdType() {
        return adType;
    }
}
