/*
 * Assigns the ads view cache into a BlendNativeBannerAdView's field; a null cache is stored
 * unchanged.
 */
package com.inmobi.blend.ads.ui;

import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;

public final class BlendNativeBannerAdView_MembersInjector {
  public static void injectAdsViewCache(BlendNativeBannerAdView instance,
      BlendAdsViewCacheImpl adsViewCache) {
    instance.adsViewCache = adsViewCache;
  }
}
