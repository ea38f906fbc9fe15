/*
 * Adapts the AerServ SDK to the BaseAdProxy contract in two modes, chosen by which constructor is
 * used. Banner mode wraps an AerServBanner inside a FrameLayout sized from the placement, and
 * interstitial mode builds a new AerServInterstitial on each request. Every SDK event from either
 * listener is reposted to the shared AdView handler, and only there turned into inherited
 * callbacks such as onAdReceived or onInterstitialLoaded. Interstitial state lives in the
 * interstitial reference and a loaded flag, which the listener, onRequestInterstitial and
 * onDisplayInterstitial all read or reset.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;

import java.util.List;

class ProxyAerServ extends BaseAdProxy {
    /**
     * The banner listener wraps each event in a Runnable posted to AdView's static handler, so the
     * switch and the base-class callbacks run on that handler's thread. Only AD_LOADED and
     * AD_FAILED reach the base class; the other events are just logged.
     */
    private AerServEventListener viewAdListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(final AerServEvent aerServEvent, final List<Object> list) {

            AdView.getStaticHandler().post(new Runnable() {
                @Override
                public void run() {
                    switch(aerServEvent) {
                        case AD_LOADED:
                            AdsManager.log(TAG(), "View AdListener.onAdLoaded()");
                            onAdReceived();
                            break;

                        case AD_FAILED:
                            AdsManager.log(TAG(), "View AdListener.onAdFailedToLoad()");
                            // The failure payload is read by position: item 0 is the message and
                            // item 1 the integer code. A one-item list such as a single message
                            // string gives that message with code -1, and an empty list gives an
                            // empty message and -1.
                            String message = (list.size() > 0) ? (String) list.get(0) : "";
                            int code = (list.size() > 1) ?  (Integer) list.get(1) : -1;
                            onAdRequestFailed(code, message);
                            break;

                        case AD_DISMISSED:
                            AdsManager.log(TAG(), "View AdListener.onAdDismissed()");
                            break;

                        case AD_CLICKED:
                            AdsManager.log(TAG(), "View AdListener.onAdClicked()");
                            break;

                        case AD_IMPRESSION:
                            AdsManager.log(TAG(), "View AdListener.onAdImpression()");
                            break;

                        case AD_COMPLETED:
                            AdsManager.log(TAG(), "View AdListener.onAdCompleted()");
                            break;

                        case AD_ATTEMPT:
                            AdsManager.log(TAG(), "View AdListener.onAdAttempt()");
                            break;
                    }
                }
            });
        }
    };

    /** The ad view. */
    private AerServBanner adView;
    /**
     * getProxiedView returns this wrapper, so layout and invalidation act on it rather than on the
     * banner. It is null in an instance made with the Activity constructor.
     */
    private FrameLayout container;

    ProxyAerServ(Context context, AdPlacement adPlacement, AdView adView) {
        super(context, adPlacement, adView);

        // Width and height are resolved from the host AdView and the placement type, then passed
        // through Utils.getDIP for the layout params below.
        final int finalWidth = AdSizeDeterminer.determineWidth(adView, adPlacement.getType());
        final int finalHeight = AdSizeDeterminer.determineHeight(adView, adPlacement.getType());

        String app = adPlacement.getPubid();
        String plc = adPlacement.getSiteid();

        this.adView = new AerServBanner(context);
        container = new FrameLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getDIP(finalWidth), Utils.getDIP(finalHeight));
        container.addView(this.adView, lp);

        AdsManager.log(TAG(), "created " + app + " " + plc + " " + finalWidth + "x" + finalHeight + "dp");
    }

    @Override
    public View getProxiedView() {
        return container;
    }

    @Override
    public void invalidate() {
        container.invalidate();
    }

    @Override
    public void pause() {
        super.pause();
        // adView is assigned only by the banner constructor, so an interstitial-mode instance has
        // a null banner here. The same guard protects resume and destroy.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (adView != null) {
            adView.play();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adView != null) {
            adView.kill();
        }
    }

    @Override
    void onRequestAd(RequestData data) {
        // A new config is built on every request from RequestData.siteId and the banner listener.
        // configure runs before show, so the banner is shown with that config already applied.
        AerServConfig config = new AerServConfig(getContext(), data.siteId)
                .setRefreshInterval(0)
                .setEventListener(viewAdListener);

        // Initiate a generic request to load it with an ad.
        adView.configure(config);
        adView.show();
    }

    // --------------------------------------------------------------------------------------------

    private AerServInterstitial interstitial;
    /**
     * True only between a load or preload event and the next failure, dismissal or new request.
     * onDisplayInterstitial will not show while it is false.
     */
    private boolean isInterstitialLoaded = false;

    /**
     * Events are posted to the same handler as the banner's. AD_LOADED and PRELOAD_READY are
     * handled alike because the request config turns preloading on. Failure and dismissal clear
     * both the reference and the flag.
     */
    private AerServEventListener interstitialAdListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(final AerServEvent aerServEvent, final List<Object> list) {

            AdView.getStaticHandler().post(new Runnable() {
                @Override
                public void run() {
                    switch(aerServEvent) {
                        case AD_LOADED:
                        case PRELOAD_READY:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdLoaded");
                            isInterstitialLoaded = true;
                            onInterstitialLoaded();
                            break;

                        case AD_FAILED:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdFailedToLoad");
                            String message = (list.size() > 0) ? (String) list.get(0) : "";
                            int code = (list.size() > 1) ?  (Integer) list.get(1) : -1;
                            onInterstitialLoadFailed(code, message);
                            interstitial = null;
                            isInterstitialLoaded = false;
                            break;

                        case AD_DISMISSED:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdDismissed");
                            onInterstitialClosed();
                            interstitial = null;
                            isInterstitialLoaded = false;
                            break;

                        case AD_CLICKED:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdClicked()");
                            break;

                        case AD_IMPRESSION:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdImpression()");
                            // For interstitials, the impression event, rather than load or show,
                            // is what reports the ad as displayed.
                            onInterstitialDisplayed();
                            break;

                        case AD_COMPLETED:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdCompleted()");
                            break;

                        case AD_ATTEMPT:
                            AdsManager.log(TAG(), "Interstitial AdListener.onAdAttempt()");
                            break;
                    }
                }
            });
        }
    };

    ProxyAerServ(Activity activity, AdPlacement adPlacement) {
        super(activity, adPlacement);

        /* Init Setup */
        String app = adPlacement.getPubid();
        String plc = adPlacement.getSiteid();

        AdsManager.log(TAG(), "interstitial created " + app + " " + plc);
    }

    @Override
    void onRequestInterstitial(Activity activity, RequestData data) {
        AerServConfig config = new AerServConfig(activity, data.siteId)
                .setEventListener(interstitialAdListener)
                .setPreload(true);
        // Any previous interstitial is killed before it is replaced. The flag is reset so display
        // waits for the new object's load or preload event.
        if (interstitial != null) {
            interstitial.kill();
        }
        isInterstitialLoaded = false;
        interstitial = new AerServInterstitial(config);
    }

    @Override
    boolean onDisplayInterstitial(Activity activity) {
        if (interstitial != null) {
            if (isInterstitialLoaded) {
                interstitial.show();
                return true;
            }
        }
        return false;
    }

    @Override
    protected String TAG() {
        return "ProxyAerServ";
    }

    @Override
    void onPreRequest(RequestData data) {
    }

}
