/*
 * Dependency-injection provider that constructs a BlendAdManager from five injected providers.
 * Each get() call asks every provider for a value and passes them to the package-private
 * constructor, so it yields a new manager each time. Whether the dependencies themselves are
 * shared depends on those providers. The static create method stands in for calling the
 * constructor directly.
 */
package com.inmobi.blend.ads;

import android.content.Context;

import com.inmobi.blend.ads.amazon.A9CacheManager;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import javax.inject.Provider;

public final class BlendAdManager_Factory implements Provider<BlendAdManager> {

    private final Provider<Context> contextProvider;

    private final Provider<InitFirebaseRemoteConfig> initFirebaseRemoteConfigProvider;

    private final Provider<BlendAdManager.CustomTargetingListener> targetingListenerProvider;

    private final Provider<A9CacheManager> a9CacheProvider;

    private final Provider<BlendAdUtils> adUtilsProvider;

    public BlendAdManager_Factory(Provider<Context> contextProvider,
                                  Provider<InitFirebaseRemoteConfig> initFirebaseRemoteConfigProvider,
                                  Provider<BlendAdManager.CustomTargetingListener> targetingListenerProvider,
                                  Provider<A9CacheManager> a9CacheProvider,
                                  Provider<BlendAdUtils> adUtilsProvider) {
        this.contextProvider = contextProvider;
        this.initFirebaseRemoteConfigProvider = initFirebaseRemoteConfigProvider;
        this.targetingListenerProvider = targetingListenerProvider;
        this.a9CacheProvider = a9CacheProvider;
        this.adUtilsProvider = adUtilsProvider;
    }

    @Override
    public BlendAdManager get() {
        // Provider values are fetched in constructor-argument order: context, remote config,
        // targeting listener, Amazon cache, ad utils.
        return new BlendAdManager(contextProvider.get(), initFirebaseRemoteConfigProvider.get(), targetingListenerProvider.get(), a9CacheProvider.get(), adUtilsProvider.get());
    }

    /**
     * Same as the constructor; it only holds the providers and builds nothing until get() is
     * called.
     */
    public static BlendAdManager_Factory create(
            Provider<Context> contextProvider,
            Provider<InitFirebaseRemoteConfig> initFirebaseRemoteConfigProvider,
            Provider<BlendAdManager.CustomTargetingListener> targetingListenerProvider,
            Provider<A9CacheManager> a9CacheProvider,
            Provider<BlendAdUtils> adUtilsProvider) {
        return new BlendAdManager_Factory(contextProvider, initFirebaseRemoteConfigProvider, targetingListenerProvider, a9CacheProvider, adUtilsProvider);
    }
}
