/*
 * Adapts the Amazon ads SDK to BaseAdProxy in two modes: a banner mode backed by an AdLayout, and
 * an interstitial mode that creates a new InterstitialAd on each request. Both constructors
 * register the placement's pubid as the app key before any ad object is made. Every request uses
 * targeting options with geolocation enabled. Listener callbacks call the inherited methods
 * directly, without posting to a handler. The interstitial reference is cleared on load failure or
 * dismissal, so display fails until a later request is ready.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;

class ProxyAmazon extends BaseAdProxy {
    /**
     * Fresh options are built on each call, so banner and interstitial requests each get their own
     * object with geolocation on.
     */
    private AdTargetingOptions getTargetingOptions() {
        AdTargetingOptions targetingOptions = new AdTargetingOptions();
        targetingOptions.enableGeoLocation(true);
        return targetingOptions;
    }

    private AdListener viewAdListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            AdsManager.log(TAG(), "View AdListener.onAdLoaded()");
            onAdReceived();
        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            AdsManager.log(TAG(), "View AdListener.onAdFailedToLoad()");
            if (adError != null) {
                // The code passed on is the ordinal of the SDK's error-code enum, so its number
                // follows that enum's declaration order. A null error becomes code -1 with a null
                // message.
                onAdRequestFailed(adError.getCode().ordinal(), adError.getMessage());
            } else {
                onAdRequestFailed(-1, null);
            }
        }
        @Override
        public void onAdExpanded(Ad ad) {
            AdsManager.log(TAG(), "View AdListener.onAdExpanded()");
        }
        @Override
        public void onAdCollapsed(Ad ad) {
            AdsManager.log(TAG(), "View AdListener.onAdCollapsed()");
        }

        @Override
        public void onAdDismissed(Ad ad) {
            AdsManager.log(TAG(), "View AdListener.onAdDismissed()");
        }
    };

    /** The ad view. */
    private AdLayout adView;

    ProxyAmazon(Context context, AdPlacement adPlacement, AdView adView) {
        super(context, adPlacement, adView);

        final int finalWidth = AdSizeDeterminer.determineWidth(adView, adPlacement.getType());
        final int finalHeight = AdSizeDeterminer.determineHeight(adView, adPlacement.getType());

        String app = adPlacement.getPubid();

        AdRegistration.setAppKey(app);

        this.adView = new AdLayout(context, new AdSize(finalWidth, finalHeight).disableScaling());
        this.adView.setListener(viewAdListener);
        AdsManager.log(TAG(), "created " + app + " " + finalWidth + "x" + finalHeight + "dp");
    }

    /**
     * In banner mode the AdLayout itself is the proxied view, with no wrapper container.
     */
    @Override
    public View getProxiedView() {
        return adView;
    }

    @Override
    public void invalidate() {
        adView.invalidate();
    }

    @Override
    void onRequestAd(RequestData data) {
        // Initiate a generic request to load it with an ad.
        adView.loadAd(getTargetingOptions());
    }

    // --------------------------------------------------------------------------------------------

    private InterstitialAd interstitial;

    private AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            AdsManager.log(TAG(), "Interstitial AdListener.onAdLoaded");
            onInterstitialLoaded();
        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            AdsManager.log(TAG(), "Interstitial AdListener.onAdFailedToLoad");
            onInterstitialLoadFailed(adError.getCode().ordinal(), adError.getMessage());
            // Dropping the reference makes onDisplayInterstitial return false until another
            // request loads.
            interstitial = null;
        }
        @Override
        public void onAdExpanded(Ad ad) {
            AdsManager.log(TAG(), "Interstitial AdListener.onAdExpanded");
        }
        @Override
        public void onAdCollapsed(Ad ad) {
            AdsManager.log(TAG(), "Interstitial AdListener.onAdCollapsed");
        }
        @Override
        public void onAdDismissed(Ad ad) {
            AdsManager.log(TAG(), "Interstitial AdListener.onAdDismissed");
            onInterstitialClosed();
            interstitial = null;
        }
    };

    ProxyAmazon(Activity activity, AdPlacement adPlacement) {
        super(activity, adPlacement);

        /* Init Setup */
        String app = adPlacement.getPubid();

        AdRegistration.setAppKey(app);

        AdsManager.log(TAG(), "interstitial created " + app);
    }

    @Override
    void onRequestInterstitial(Activity activity, RequestData data) {
        // Create the interstitial.
        interstitial = new InterstitialAd(activity);
        interstitial.setListener(interstitialAdListener);

        // Load ad.
        interstitial.loadAd(getTargetingOptions());
    }

    @Override
    boolean onDisplayInterstitial(Activity activity) {
        // Returns true once the interstitial reports ready, whatever showAd returns.
        // onInterstitialDisplayed is called only when showAd returns true.
        if (interstitial != null) {
            if (interstitial.isReady()) {
                if (interstitial.showAd()) {
                    onInterstitialDisplayed();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected String TAG() {
        return "ProxyAmazon";
    }

    @Override
    void onPreRequest(RequestData data) {

    }
}
