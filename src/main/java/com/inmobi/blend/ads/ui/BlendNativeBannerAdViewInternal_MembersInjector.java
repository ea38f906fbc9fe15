/*
 * Static helpers that write collaborators straight into the fields of a given
 * BlendNativeBannerAdViewInternal: the ads view cache, ad utilities, ad manager, remote-config
 * initializer and custom targeting listener. Each method sets exactly one field and nothing else,
 * so the calls can run in any order, and a null argument is stored as is.
 */
package com.inmobi.blend.ads.ui;

import com.inmobi.blend.ads.BlendAdManager;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.utils.BlendAdUtils;

public final class BlendNativeBannerAdViewInternal_MembersInjector {
  public static void injectAdsViewCache(BlendNativeBannerAdViewInternal instance,
      BlendAdsViewCacheImpl adsViewCache) {
    instance.adsViewCache = adsViewCache;
  }

  public static void injectBlendAdUtils(BlendNativeBannerAdViewInternal instance,
      BlendAdUtils blendAdUtils) {
    instance.blendAdUtils = blendAdUtils;
  }

  public static void injectBlendAdManager(BlendNativeBannerAdViewInternal instance,
      BlendAdManager blendAdManager) {
    instance.blendAdManager = blendAdManager;
  }

  public static void injectConfigInitializer(BlendNativeBannerAdViewInternal instance,
      InitFirebaseRemoteConfig configInitializer) {
    instance.configInitializer = configInitializer;
  }

  /**
   * Replaces any listener already set; no other field is touched.
   */
  public static void injectCustomTargetingListener(BlendNativeBannerAdViewInternal instance,
      BlendAdManager.CustomTargetingListener customTargetingListener) {
    instance.customTargetingListener = customTargetingListener;
  }
}
