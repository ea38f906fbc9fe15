/*
 * Dependency-injection provider for BlendAdsSdk: it keeps three providers and, on each get(),
 * pulls a value from each and builds a new BlendAdsSdk. Because init guards with an instance flag,
 * startup happens only once only if callers share the same instance.
 */
package com.inmobi.blend.ads;

import com.inmobi.blend.ads.amazon.A9CacheManager;
import com.inmobi.blend.ads.sdk.GoogleAdsSdk;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import javax.inject.Provider;

public final class BlendAdsSdk_Factory implements Provider<BlendAdsSdk> {

    private final Provider<GoogleAdsSdk> googleAdsSdkProvider;

    private final Provider<BlendAdUtils> blendAdUtilsProvider;

    private final Provider<A9CacheManager> a9CacheManagerProvider;

    public BlendAdsSdk_Factory(Provider<GoogleAdsSdk> googleAdsSdkProvider,
                               Provider<BlendAdUtils> blendAdUtilsProvider,
                               Provider<A9CacheManager> a9CacheManagerProvider) {
        this.googleAdsSdkProvider = googleAdsSdkProvider;
        this.blendAdUtilsProvider = blendAdUtilsProvider;
        this.a9CacheManagerProvider = a9CacheManagerProvider;
    }

    @Override
    public BlendAdsSdk get() {
        // Argument order matches the constructor: Google SDK wrapper, ad utilities, Amazon cache
        // manager.
        return new BlendAdsSdk(googleAdsSdkProvider.get(), blendAdUtilsProvider.get(), a9CacheManagerProvider.get());
    }

    /**
     * Static counterpart of the constructor; nothing is built until get() runs.
     */
    public static BlendAdsSdk_Factory create(Provider<GoogleAdsSdk> googleAdsSdkProvider,
                                             Provider<BlendAdUtils> blendAdUtilsProvider,
                                             Provider<A9CacheManager> a9CacheManagerProvider) {
        return new BlendAdsSdk_Factory(googleAdsSdkProvider, blendAdUtilsProvider, a9CacheManagerProvider);
    }
}
