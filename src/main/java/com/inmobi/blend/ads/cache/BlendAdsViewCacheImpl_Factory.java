/*
 * Supplies BlendAdsViewCacheImpl instances through javax.inject Providers. It holds providers for
 * the context, the remote-config wrapper and the preference utilities, and each get call pulls one
 * value from each and constructs a new cache.
 */
package com.inmobi.blend.ads.cache;

import android.content.Context;

import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import javax.inject.Provider;

public final class BlendAdsViewCacheImpl_Factory implements Provider<BlendAdsViewCacheImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<InitFirebaseRemoteConfig> configInitializerProvider;

  private final Provider<BlendAdUtils> prefUtilsProvider;

  public BlendAdsViewCacheImpl_Factory(Provider<Context> contextProvider,
      Provider<InitFirebaseRemoteConfig> configInitializerProvider,
      Provider<BlendAdUtils> prefUtilsProvider) {
    this.contextProvider = contextProvider;
    this.configInitializerProvider = configInitializerProvider;
    this.prefUtilsProvider = prefUtilsProvider;
  }

  @Override
  public BlendAdsViewCacheImpl get() {
    // No instance is kept, so every call runs the constructor again, which reads remote config and
    // builds new banner and mrec factories.
    return new BlendAdsViewCacheImpl(contextProvider.get(), configInitializerProvider.get(), prefUtilsProvider.get());
  }

  /**
   * Static equivalent of calling the constructor with the same three providers.
   */
  public static BlendAdsViewCacheImpl_Factory create(Provider<Context> contextProvider,
      Provider<InitFirebaseRemoteConfig> configInitializerProvider,
      Provider<BlendAdUtils> prefUtilsProvider) {
    return new BlendAdsViewCacheImpl_Factory(contextProvider, configInitializerProvider, prefUtilsProvider);
  }
}
