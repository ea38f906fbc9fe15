/*
 * Static setters that assign TweetCasterApplication's two injected fields directly, which works
 * only because those fields are package-private.
 */
package com.handmark.tweetcaster;

import com.inmobi.blend.ads.BlendAdsSdk;

import dagger.android.DispatchingAndroidInjector;

public final class TweetCasterApplication_MembersInjector {
    public static void injectAppDispatchingAndroidInjector(TweetCasterApplication instance, DispatchingAndroidInjector<Object> appDispatchingAndroidInjector) {
        instance.appDispatchingAndroidInjector = appDispatchingAndroidInjector;
    }

    public static void injectBlendAdsSdk(TweetCasterApplication instance, BlendAdsSdk blendAdsSdk) {
        instance.blendAdsSdk = blendAdsSdk;
    }
}
