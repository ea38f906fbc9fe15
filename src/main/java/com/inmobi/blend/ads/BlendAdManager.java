/*
 * Builds and loads Google ad requests for one in-feed ad slot, wiring native and publisher-view
 * callbacks into a single AdLoader. Each request gathers cached Amazon bid targeting, location,
 * caller-supplied custom targeting and a CCPA restricted-processing flag. Load outcomes drive a
 * self-rescheduling loop on the caller's Handler: failures retry with growing delays, impressions
 * schedule the next refresh after the slot's interval, and leaving the app triggers an immediate
 * reload. The AdData object holds the loop's shared state, namely the loading flag, pause flag,
 * retry count and refresh interval, and the callbacks change it.
 */
package com.inmobi.blend.ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.inmobi.blend.ads.amazon.A9Bid;
import com.inmobi.blend.ads.amazon.A9CacheManager;
import com.inmobi.blend.ads.amazon.A9CacheManagerImpl;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.model.AdData;
import com.inmobi.blend.ads.model.AdsConfigModel;
import com.inmobi.blend.ads.model.InFeedAdsModel;
import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;
import com.inmobi.blend.ads.utils.LocationHelper;

import java.util.List;
import java.util.Map;

public class BlendAdManager {


    private static String TAG = "BlendAdManager";

    /**
     * Initializing variables
     */
    private final Context activityContext;

    private final A9CacheManagerImpl a9Cache;

    private final BlendAdUtils adUtils;

    /**
     * Taken from the cache at construction and replaced from the cache on every getA9BidParams
     * call.
     */
    private AdsConfigModel.AmazonAdsConfigBean amazonConfig;

    private CustomTargetingListener targetingListener;


    /**
     * Package-private, so instances come from code in this package such as BlendAdManager_Factory.
     */
    BlendAdManager(Context activityContext, InitFirebaseRemoteConfig initFirebaseRemoteConfig,
                   CustomTargetingListener targetingListener, A9CacheManager a9CacheManager,
                   BlendAdUtils adUtils) {
        // Save a reference to the context.
        this.activityContext = activityContext;

        // The cast means any A9CacheManager that is not an A9CacheManagerImpl throws
        // ClassCastException here.
        a9Cache = (A9CacheManagerImpl) a9CacheManager;

        amazonConfig = a9CacheManager.getAmazonConfig();

        this.targetingListener = targetingListener;

        this.adUtils = adUtils;

    }

    /**
     * Starts one load for the slot described by adData and returns at once. Results arrive through
     * the wrapping listener below, which forwards each event to adListener and may post further
     * loadInfeedAds calls on handler with the same arguments. The handler's queue is cleared
     * before each reschedule, so any other callbacks or messages posted to that handler are
     * dropped as well.
     */
    public void loadInfeedAds(final AdData adData,
                              UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener,
                              final AdListener adListener,
                              OnPublisherAdViewLoadedListener onPublisherAdViewLoadedListener,
                              final Handler handler) {

        // An empty or null placement ID stops here without marking the slot as loading, which also
        // ends any retry or refresh loop for it.
        if (TextUtils.isEmpty(adData.getPlacementId()))
            return;

        AdLoader.Builder builder = new AdLoader.Builder(activityContext, adData.getPlacementId());
        builder.forUnifiedNativeAd(unifiedNativeAdLoadedListener);
        // The loader accepts either a native ad or a publisher banner view; getAdSize supplies
        // FLUID plus a size chosen from the ad type.
        builder.forPublisherAdView(onPublisherAdViewLoadedListener, getAdSize(adData.getAdType()));

        // Video starts muted only when the slot asks for it.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(adData.isMuteEnabled())
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        PublisherAdViewOptions viewOptions = new PublisherAdViewOptions.Builder()
                .build();
        builder.withPublisherAdViewOptions(viewOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adListener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {

                Diagnostics.i(TAG, String.format("onAdFailedToLoad placement ID : %s", adData.getPlacementId()) + i.getMessage());

                super.onAdFailedToLoad(i);
                adData.setAdLoading(false);

                // The refresh paths reset the count to 3, and the delay is 2^(3 - retryCount)
                // times the refresh interval. With a 30000 ms interval, retryCount 3 waits 30000
                // ms, 2 waits 60000 ms and 1 waits 120000 ms; at 0 the failure is passed on
                // instead.
                int retryCount = adData.getRetryCount();
                if (retryCount > 0) {
                    int maxRetries = 3;
                    double factor = 2.0;
                    double retryTime = Math.pow(factor, (maxRetries - retryCount));

                    // Decrementing before posting keeps the count in step with the queued retry,
                    // and clearing the handler drops any pending refresh so only this retry stays
                    // queued.
                    adData.setRetryCount(retryCount - 1);
                    handler.removeCallbacksAndMessages(null);

                    long delay = (long) ( retryTime * adData.getRefreshInterval()) ;

                    Diagnostics.e(TAG, String.format("Retrying ad load %s for %s more times with delay interval %s",
                            adData.getPlacementId(), adData.getRetryCount(), delay));
                    handler.postDelayed(() ->
                            loadInfeedAds(adData, unifiedNativeAdLoadedListener,
                                    adListener, onPublisherAdViewLoadedListener, handler), delay);

                } else {
                    // Retries are used up: the caller hears the failure, and unless the slot is
                    // paused an interval-based refresh is scheduled, which resets retries to 3.
                    adListener.onAdFailedToLoad(i);

                    if (adData.isPaused())
                        return;

                    scheduleNativeRefresh(handler, adData, unifiedNativeAdLoadedListener,
                            adListener, onPublisherAdViewLoadedListener);

                }
            }

            @Override
            public void onAdImpression() {

                Diagnostics.i(TAG, String.format("onAdImpression for placement ID : %s", adData.getPlacementId()));
                super.onAdImpression();

                adListener.onAdImpression();

                // A paused slot keeps its current ad; this impression queues no further load.
                if (adData.isPaused()) {
                    Diagnostics.i(TAG, "Ad paused, not refreshing");
                    return;
                }

                // Each impression, not each load, starts the countdown to the next refresh.
                scheduleNativeRefresh(handler, adData, unifiedNativeAdLoadedListener,
                        adListener, onPublisherAdViewLoadedListener);
            }

            @Override
            public void onAdLoaded() {

                Diagnostics.i(TAG, String.format("onAdLoaded for placement ID : %s", adData.getPlacementId()));
                super.onAdLoaded();

                // Clearing the flag here lets refreshNativeAd go ahead on later events.
                adData.setAdLoading(false);

                adListener.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {

                super.onAdLeftApplication();
                adListener.onAdLeftApplication();

                // Coming back from a click-out reloads right away unless a load is still in
                // flight.
                refreshNativeAd(handler, adData, unifiedNativeAdLoadedListener, adListener, onPublisherAdViewLoadedListener);
            }
        }).build();

        PublisherAdRequest adRequest = getPublisherAdRequest(adData.getPlacementId(), adData.getAdType());

        adLoader.loadAd(adRequest);

        // The flag is set only after loadAd is issued, so refreshNativeAd skips while this request
        // is outstanding.
        adData.setAdLoading(true);
        Diagnostics.i(TAG, String.format("Loading infeed ads for placement ID : %s and ad type %s",
                adData.getPlacementId(), adData.getAdType()));
    }

    /**
     * Immediate reload that is skipped while a load is pending; it resets retries and clears the
     * handler so only the new load is queued.
     */
    private void refreshNativeAd(Handler handler, final AdData adData,
                                 UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener,
                                 final AdListener adListener, OnPublisherAdViewLoadedListener onPublisherAdViewLoadedListener) {

        if (adData.isLoading())
            return;

        adData.setRetryCount(3);
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> loadInfeedAds(adData, unifiedNativeAdLoadedListener,
                adListener, onPublisherAdViewLoadedListener, handler));
    }

    /**
     * Unlike refreshNativeAd, this ignores the loading flag and waits one refresh interval before
     * reloading.
     */
    private void scheduleNativeRefresh(final Handler handler, final AdData adData,
                                       final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener,
                                       final AdListener adListener, final OnPublisherAdViewLoadedListener onPublisherAdViewLoadedListener) {
        adData.setRetryCount(3);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> loadInfeedAds(adData, unifiedNativeAdLoadedListener,
                adListener, onPublisherAdViewLoadedListener, handler), adData.getRefreshInterval());
    }

    /**
     * Small Banner AdSize.BANNER
     * Medium and full screen Banner AdSize.MEDIUM_RECTANGLE
     * Any other type AdSize.SMART_BANNER
     *
     * @return AdSize[]
     */
    public static AdSize[] getAdSize(String adType) {

        // Slot 0 is always FLUID; slot 1 holds the type-specific size and stays null when adType
        // is null or empty.
        AdSize[] adSizeArray = new AdSize[2];
        adSizeArray[0] = AdSize.FLUID;

        if (TextUtils.isEmpty(adType))
            return adSizeArray;

        // Type strings match case-sensitively, and any unlisted type gets SMART_BANNER.
        switch (adType) {
            case "small":
                adSizeArray[1] = AdSize.BANNER;
                break;
            case "medium":
            case "fullScreen":
                adSizeArray[1] = AdSize.MEDIUM_RECTANGLE;
                break;
            default:
                adSizeArray[1] = AdSize.SMART_BANNER;
                break;
        }

        return adSizeArray;
    }

    /**
     * Assembles targeting in a fixed order: Amazon bid keys, Facebook native-banner extras for
     * small slots, last known location, caller custom targeting, then the RDP network extra.
     */
    public PublisherAdRequest getPublisherAdRequest(String placementId, String adType) {
        PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

        // Consumes the cached bid, so a second request for the same placement gets no Amazon
        // targeting unless another bid is cached.
        Map<String, List<String>> a9Params = getA9BidParams(placementId);
        if (a9Params != null) {
            for (Map.Entry<String, List<String>> entry : a9Params.entrySet()) {
                adRequest.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        } else {
            Diagnostics.i(TAG, "A9 params are null");
        }

        // Only the exact type "small" asks the Facebook adapter for a native banner.
        if (adType.equals("small"))
            adRequest.addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras()
                    .setNativeBanner(true).build());

        //Add Location
        Location location = LocationHelper.getLastKnownLocation(activityContext);
        Diagnostics.d(TAG, "Location: " + location);
        if (location != null)
            adRequest.setLocation(location);

        // Custom Targetting
        targetingListener.addCustomTargetingParams(adRequest, adType);

        // CCPA
        // RDP flag

        // 0 for not applying RDP (default), and 1 for applying RDP.

        Bundle bundle = new Bundle();
        // A CCPA opt-out maps to rdp = 1 and anything else to 0, sent to the AdMob adapter as a
        // network extras bundle.
        int RDP_FLAG_VALUE;
        if (adUtils.isCCPAFlagOPTOUT())
            RDP_FLAG_VALUE = 1;
        else
            RDP_FLAG_VALUE = 0;

        bundle.putInt("rdp", RDP_FLAG_VALUE);
        adRequest.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        PublisherAdRequest request = adRequest.build();

        Diagnostics.i(TAG, "Request Google Ad :: " + placementId + " :: Location ::" + request.getLocation()
                + " :: Custom Targeting params : " + request.getCustomTargeting()
                + " :: RDP Flag: " + request.getNetworkExtrasBundle(AdMobAdapter.class));

        return request;
    }

    /**
     * Takes the cached Amazon bid for the placement, removing it from the cache.
     */
    Map<String, List<String>> getA9BidParams(String placementId) {

        // Re-reading the config on each call picks up whatever the cache holds now rather than
        // what it held at construction.
        amazonConfig = a9Cache.getAmazonConfig();
        if (amazonConfig != null) {
            Map<String, InFeedAdsModel> placements = amazonConfig.getPlacements();

            if (placements != null && placements.containsKey(placementId)) {

                InFeedAdsModel inFeedAdsModel = placements.get(placementId);


                // The map is keyed by the placement ID passed in, but the bid lookup uses the
                // placement ID stored inside the matching model.
                A9Bid a9Bid = a9Cache.getA9BidValue(inFeedAdsModel.getPlacement_id());

                if (a9Bid != null) {

                    // Unchecked cast: the bid's value must already be a map of targeting keys to
                    // value lists, or a ClassCastException surfaces when its entries are read.
                    Map<String, List<String>> a9Params = (Map<String, List<String>>) a9Bid.getValue();
                    // Removing the bid after reading it means each bid targets at most one
                    // request.
                    a9Cache.removeA9BidValue(a9Bid);
                    return a9Params;

                } else {
                    Diagnostics.i(TAG, "Bid value is null");
                }
            }
        } else {
            Diagnostics.i(TAG, "Amazon config is null");
        }

        return null;
    }

    /**
     * Implemented by the host app to add its own key-values to every request; it receives the
     * builder and the slot's ad type.
     */
    public interface CustomTargetingListener {
        void addCustomTargetingParams(PublisherAdRequest.Builder adRequest, String adType);
    }
}
