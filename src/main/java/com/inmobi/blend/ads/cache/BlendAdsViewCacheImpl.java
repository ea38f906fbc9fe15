/*
 * Reads the ads configuration JSON from remote config and sorts the in-feed placement keys by type
 * into two lists, kept in configuration order: a banner list ("small") and an mrec list ("medium",
 * "fullScreen"). It then builds one cache factory over each list. buildCache starts caching,
 * getAdView picks a factory by the placement's configured type, and pause and destroy forward to
 * both factories.
 */
package com.inmobi.blend.ads.cache;

import android.content.Context;

import com.inmobi.blend.ads.AdConfigFiles;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.model.AdsConfigModel;
import com.inmobi.blend.ads.model.InFeedAdsModel;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;
import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlendAdsViewCacheImpl {
    private final BannerCacheFactoryImpl bannerAdsCacheFactory;
    private final MrecCacheFactoryImpl mrecAdsCacheFactory;
    private final List<String> bannerModels = new ArrayList<>();
    private final List<String> mrecModels = new ArrayList<>();
    /**
     * Keys appear as written in the JSON; getAdView lower-cases the requested id before looking it
     * up here.
     */
    private final Map<String, InFeedAdsModel> inFeedAdsMap;

    BlendAdsViewCacheImpl(Context context,
                          InitFirebaseRemoteConfig initFirebaseRemoteConfig,
                          BlendAdUtils prefUtils) {
        String value = initFirebaseRemoteConfig.getValue(AdConfigFiles.getAdsConfigKey(), String.class);
        AdsConfigModel model = GsonUtils.getInstance().getGson().fromJson(value, AdsConfigModel.class);
        this.inFeedAdsMap = model.getInfeed_ads();
        /*
         * Sorts the in-feed placement keys into banner and mrec lists by their ad type.
         * */
        for (String key : model.getInfeed_ads().keySet()) {
            if (key != null && inFeedAdsMap.containsKey(key)) {
                String ads_type = inFeedAdsMap.get(key).getAds_type();
                // Any other type lands in neither list, so no cache is built for it; e.g. keys
                // a:small, b:medium, c:fullScreen give bannerModels [a] and mrecModels [b, c].
                switch (ads_type) {
                    case "medium":
                    case "fullScreen":
                        mrecModels.add(key);
                        break;
                    case "small":
                        bannerModels.add(key);
                        break;
                }
            }
        }
        bannerAdsCacheFactory = new BannerCacheFactoryImpl(context, bannerModels, prefUtils);
        mrecAdsCacheFactory = new MrecCacheFactoryImpl(context, mrecModels, prefUtils);
    }

    /*
     * Starts caching ads from the first small and the first medium ad slot.
     * */
    public void buildCache() {
        // Only the first key of each list is loaded; a type with no placements is skipped.
        if (bannerModels.size() > 0) bannerAdsCacheFactory.loadCachedAd(bannerModels.get(0));
        if (mrecModels.size() > 0) mrecAdsCacheFactory.loadCachedAd(mrecModels.get(0));
    }

    /*
     * Fetches the Cached banner AD view of the supplied placement ID.
     * */
    public BlendNativeBannerAdViewInternal getAdView(String placementId, String defValue) {
        InFeedAdsModel inFeedAdsModel = inFeedAdsMap.get(placementId.toLowerCase());
        // An unknown placement takes the caller's defValue as its type; any type other than medium
        // or fullScreen, null included, is served by the banner cache.
        String adType = (inFeedAdsModel == null) ? defValue : inFeedAdsModel.getAds_type();
        if ("medium".equals(adType) || "fullScreen".equals(adType)) {
            // The mrec factory's type is overwritten with defValue on each mrec request, and the
            // id is passed in its original case, not lower-cased.
            mrecAdsCacheFactory.setAdType(defValue);
            return mrecAdsCacheFactory.getAdView(placementId);
        } else {
            return bannerAdsCacheFactory.getAdView(placementId);
        }
    }

    public void pause() {
        bannerAdsCacheFactory.pause();
        mrecAdsCacheFactory.pause();
    }

    public void destroy() {
        bannerAdsCacheFactory.destroy();
        mrecAdsCacheFactory.destroy();
    }

    private String getFallbackMrecPlacement() {
        return mrecModels.get(mrecModels.size() - 1);
    }

    private String getFallbackBannerPlacement() {
        return bannerModels.get(bannerModels.size() - 1);
    }

    /**
     * Returns the last configured key for the type, or null for an unknown type; a known type with
     * no placements makes the list lookup throw IndexOutOfBoundsException.
     */
    public String getFallbackPlacement(String adType) {
        if (adType.equals("small"))
            return getFallbackBannerPlacement();
        if (adType.equals("medium"))
            return getFallbackMrecPlacement();
        if (adType.equals("fullScreen"))
            return getFallbackMrecPlacement();
        return null;
    }
}
