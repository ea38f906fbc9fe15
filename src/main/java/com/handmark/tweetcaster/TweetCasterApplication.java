/*
 * Application that keeps a static instance, lazily builds the Dagger component and injects itself,
 * which also initializes the ads SDK. It starts Firebase, Flurry and analytics, and runs a
 * one-step preference migration. It acts as injector both for activities and for the ad library's
 * banner views, and each of those paths calls injectIfNecessary first, so injection works whether
 * it is requested before or after onCreate.
 */
package com.handmark.tweetcaster;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.FirebaseApp;
import com.handmark.tweetcaster.dagger.DaggerTweetCasterApplicationComponent;
import com.handmark.tweetcaster.dagger.TweetCasterAppModule;
import com.handmark.tweetcaster.dagger.TweetCasterApplicationComponent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.LogHelper;
import com.inmobi.blend.ads.BlendAdsSdk;
import com.inmobi.blend.ads.di.BlendAdsComponent;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import javax.inject.Inject;

/* TweetCasterApplication.java
 *
 * Main application class
 */
public class TweetCasterApplication extends Application implements HasAndroidInjector,
        BlendAdsComponent {
    /**
     * Set in onCreate; getApplication returns null before that.
     */
    private static TweetCasterApplication instance = null;
    private TweetCasterApplicationComponent daggerAppComponent;
    @Inject
    DispatchingAndroidInjector<Object> appDispatchingAndroidInjector;

    @Inject
    BlendAdsSdk blendAdsSdk;

    public static TweetCasterApplication getApplication() {
        return instance;
    }

    public static boolean mainActivityInForeground = false;

    /**
     * Builds the Dagger component and injects this application the first time it is needed.
     */
    public void injectIfNecessary() {
        // Checked outside and inside the lock so that concurrent first callers build the component
        // only once. If injection still leaves the field null, it fails fast.
        if (appDispatchingAndroidInjector == null) { // fast path
            synchronized (this) {
                if (appDispatchingAndroidInjector == null) { // double check
                    initApplicationComponents();
                    if (appDispatchingAndroidInjector == null) {
                        throw new IllegalStateException(
                                "The AndroidInjector returned from applicationInjector() did not inject the "
                                        + "DaggerApplication");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FirebaseApp.initializeApp(this);
        injectIfNecessary();
        initFlurrySDK();

        GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");

        // The default equals versionCode, so a fresh install skips migration. For example, a
        // stored 120 is below 124, so a URL option of "4" is removed; the code is then saved as
        // 135, so the migration runs once.
        int migrationVersionCode = AppPreferences.getInt("migrationVersionCode", 135);
        int versionCode = 135;


        if (versionCode > migrationVersionCode) {
            if (migrationVersionCode < 124) {
                if (AppPreferences.getString(com.handmark.tweetcaster.R.string.key_url_options,
                        "0").equals("4")) {
                    AppPreferences.remove(com.handmark.tweetcaster.R.string.key_url_options);
                }
            }
        }

        AppPreferences.putInt("migrationVersionCode", versionCode);
        AppPreferences.savePreviousThemeType(AppPreferences.getIntegerThemeType());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes from secondary dex files
        // load before other code uses them.
        MultiDex.install(base);
    }


    @Override
    public AndroidInjector<Object> androidInjector() {
        injectIfNecessary();
        return appDispatchingAndroidInjector;
    }


    private void initApplicationComponents() {
        System.currentTimeMillis();
        DaggerTweetCasterApplicationComponent.Builder builder =
                DaggerTweetCasterApplicationComponent.builder();
        daggerAppComponent = builder.tweetCasterAppModule(new TweetCasterAppModule(this)).build();
        // Fills both injected fields; the SDK init on the next line depends on blendAdsSdk being
        // set here.
        daggerAppComponent.inject(this);
        blendAdsSdk.init(this,
                "YOUR_BLEND_APP_ID",
                initStatus -> LogHelper.d(
                        "TweetCasterApplication", "blendAdsSdk initialized "));
    }

    @Override
    public void inject(BlendNativeBannerAdView blendNativeBannerAdView) {
        injectIfNecessary();
        // Guarded because the component field is null if building it failed before assignment.
        if (null != daggerAppComponent)
            daggerAppComponent.inject(blendNativeBannerAdView);
    }

    @Override
    public void inject(BlendNativeBannerAdViewInternal blendNativeBannerAdViewInternal) {
        injectIfNecessary();
        if (null != daggerAppComponent)
            daggerAppComponent.inject(blendNativeBannerAdViewInternal);
    }

    /**
     * Initializes Flurry, opting out of data sale when the user has opted out under CCPA.
     */
    public void initFlurrySDK() {

        FlurryAgent.Builder builder = new FlurryAgent.Builder();

        // The data-sale opt-out follows the stored CCPA flag as read at this call, so a later
        // change needs another call.
        if (AppPreferences.isCCPAFlagOPTOUT()) {
            LogHelper.d("TweetCasterApplication", " CCPA: OPT-OUT the Flurry ");
            builder.withDataSaleOptOut(true);
        } else {
            LogHelper.d("TweetCasterApplication", " CCPA: OPT-IN the Flurry ");
            builder.withDataSaleOptOut(false);
        }

        builder.build(this, "YOUR_FLURRY_API_KEY");
    }
}
