// Stand-in for the Blend ads SDK's base ad-view cache: keeps one pre-loaded (paused) ad view per
// placement and hands it out once; a placement with no cached view gets a new one, loaded the
// same way.
package com.inmobi.blend.ads.cache;

import android.content.Context;

import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BlendAdsCacheFactory {
    private final Context context;
    private final BlendAdUtils prefUtils;
    private final Map<String, BlendNativeBannerAdViewInternal> cachedViews = new HashMap<>();
    /**
     * Number of ad views loaded into the cache so far.
     */
    int cacheCount = 0;

    BlendAdsCacheFactory(Context context, List<String> models, BlendAdUtils prefUtils) {
        this.context = context;
        this.prefUtils = prefUtils;
    }

    abstract String getLogTag();

    abstract String getAdType();

    public void loadCachedAd(String placementName) {
        if (!prefUtils.isAdsEnable() || cachedViews.containsKey(placementName)) {
            return;
        }
        cachedViews.put(placementName, createAdView(placementName));
        cacheCount++;
    }

    public BlendNativeBannerAdViewInternal getAdView(String placementName) {
        BlendNativeBannerAdViewInternal view = cachedViews.remove(placementName);
        return view != null ? view : createAdView(placementName);
    }

    public void pause() {
        for (BlendNativeBannerAdViewInternal view : cachedViews.values()) {
            view.pause();
        }
    }

    public void destroy() {
        for (BlendNativeBannerAdViewInternal view : cachedViews.values()) {
            view.destroy();
        }
        cachedViews.clear();
    }

    private BlendNativeBannerAdViewInternal createAdView(String placementName) {
        BlendNativeBannerAdViewInternal view = new BlendNativeBannerAdViewInternal(context, placementName, getAdType());
        view.loadAndPause();
        return view;
    }
}
