/*
 * Supplies app-level bindings to the dependency graph: the application as Context (a single
 * instance per component because of @Singleton), an ad-settings object, a targeting listener and
 * the remote-config initializer. The ad-settings object reads premium status and preferences on
 * every call and caches nothing, so a change takes effect on the next query.
 */
package com.handmark.tweetcaster.dagger;

import android.content.Context;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.firebase.MyFirebaseRemoteConfig;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.inmobi.blend.ads.BlendAdManager.CustomTargetingListener;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class TweetCasterAppModule {

    /**
     * Set once in the constructor and returned as the Context binding.
     */
    private final TweetCasterApplication appContext;

    public TweetCasterAppModule(TweetCasterApplication application) {
        appContext = application;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return appContext;
    }

    /**
     * A new object is built on each call. Both isAdsEnable overloads ignore any argument and
     * return the inverse of premium status, while the screen and foreground checks use the Context
     * passed in here.
     */
    @Provides
    public BlendAdUtils providePrefUtils(Context context) {
        return new BlendAdUtils() {
            @Override
            public boolean isAdsEnable() {
                return !CheckPremiumHelper.isPremium();
            }

            @Override
            public boolean isCCPAFlagOPTOUT() {
                return AppPreferences.isCCPAFlagOPTOUT();
            }

            @Override
            public boolean isAdsEnable(Context context) {
                return !CheckPremiumHelper.isPremium();
            }

            @Override
            public boolean isScreenOn() {
                return Helper.isScreenOn(context);
            }

            @Override
            public boolean isAppOnForeground() {
                return Helper.isAppOnForeground(context);
            }

            @Override
            public boolean isLogEnabled() {
                // Diagnostics logging is off when the "ad_diagnostics" key has never been set.
                return AppPreferences.getBoolean("ad_diagnostics", false);
            }
        };
    }

    @Provides
    public CustomTargetingListener provideTargetListener() {
        // The listener body is empty, so ad requests get no extra targeting.
        return (builder, pubAdRequest) -> {
            // add your custom targeting here
        };
    }

    /**
     * Hands out the app's own config object under the library's interface type.
     */
    @Provides
    public InitFirebaseRemoteConfig provideFirebaseConfig(MyFirebaseRemoteConfig firebaseRemoteConfig) {
        return firebaseRemoteConfig;
    }
}
