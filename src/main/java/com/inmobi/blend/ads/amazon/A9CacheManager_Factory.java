/*
 * Dependency-injection provider that builds a new A9CacheManager on each get(). It fetches the
 * current config initializer and preference helper from their providers at that moment. create is
 * a static shorthand for the constructor.
 */
package com.inmobi.blend.ads.amazon;

import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import javax.inject.Provider;

public final class A9CacheManager_Factory implements Provider<A9CacheManager> {
  private final Provider<InitFirebaseRemoteConfig> configInitializerProvider;

  private final Provider<BlendAdUtils> prefUtilsProvider;

  public A9CacheManager_Factory(Provider<InitFirebaseRemoteConfig> configInitializerProvider,
      Provider<BlendAdUtils> prefUtilsProvider) {
    this.configInitializerProvider = configInitializerProvider;
    this.prefUtilsProvider = prefUtilsProvider;
  }

  @Override
  public A9CacheManager get() {
    // No instance is reused, so each call returns a separate manager with its own cache state.
    return new A9CacheManager(configInitializerProvider.get(), prefUtilsProvider.get());
  }

  public static A9CacheManager_Factory create(
      Provider<InitFirebaseRemoteConfig> configInitializerProvider,
      Provider<BlendAdUtils> prefUtilsProvider) {
    return new A9CacheManager_Factory(configInitializerProvider, prefUtilsProvider);
  }
}
