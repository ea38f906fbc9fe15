/*
 * Static setters that assign BaseWithAdActivity's two injected fields directly, which only works
 * because those fields are package-private rather than private.
 */
package com.handmark.tweetcaster;

import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;

import dagger.android.DispatchingAndroidInjector;

public final class BaseWithAdActivity_MembersInjector {
    public static void injectBlendAdsCache(BaseWithAdActivity instance, BlendAdsViewCacheImpl blendAdsCache) {
        instance.blendAdsCache = blendAdsCache;
    }

    public static void injectAndroidInjector(BaseWithAdActivity instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.androidInjector = androidInjector;
    }
}
