/*
 * Banner cache for in-feed placements of type "small": it passes the small placement keys to the
 * base cache factory, always reports "small" as its type, and logs each load request.
 */
package com.inmobi.blend.ads.cache;

import android.content.Context;

import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;

import java.util.List;

public class BannerCacheFactoryImpl extends BlendAdsCacheFactory {

    public BannerCacheFactoryImpl(Context context,
                                  List<String> bannerModels,
                                  BlendAdUtils prefUtils) {
        super(context, bannerModels, prefUtils);
    }

    @Override
    String getLogTag() {
        return "BannerCacheFactoryImpl";
    }

    @Override
    public void loadCachedAd(String str) {
        // The log is written after the base call, so cacheCount shows whatever value the base call
        // left.
        super.loadCachedAd(str);
        Diagnostics.d(getLogTag(), "Loading banner cached ad view "
                + str + " :: adsRequsted " + cacheCount);
    }

    @Override
    String getAdType() {
        return "small";
    }
}
