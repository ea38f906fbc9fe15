/*
 * Connects the Amazon ads SDK to an A9Cache. initAmazonAds registers the SDK and reads the remote
 * ads config. It then builds a slot set and per-slot limits from the config and creates the cache,
 * whose refresh callback calls makeA9Request. Successful bid responses are written back into that
 * same cache. Callers then read bids with getA9BidValue and discard them with removeA9BidValue.
 * Until initialization succeeds, or after stopA9Cache, the cache field is null and both calls do
 * nothing.
 */
package com.inmobi.blend.ads.amazon;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.inmobi.blend.ads.AdConfigFiles;
import com.inmobi.blend.ads.R;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.model.AdsConfigModel;
import com.inmobi.blend.ads.model.InFeedAdsModel;
import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;
import com.inmobi.blend.ads.utils.EventLog;
import com.inmobi.blend.ads.utils.GsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class A9CacheManager implements A9CacheManagerImpl {

    private static final String TAG = "A9CacheManager";
    /**
     * Volatile because initialization, the SDK callbacks, the cache's scheduler thread and
     * stopA9Cache all touch it from different threads. Readers copy it to a local before use.
     */
    private volatile A9Cache<Map<String, List<String>>> a9Cache;
    private boolean isDebug = false;
    private final InitFirebaseRemoteConfig configInitializer;
    private final BlendAdUtils prefUtils;

    /**
     * The builder and A9Cache keep this same set instance, so clearing and refilling it in
     * getAvailablePlacements also changes what the cache's scheduler iterates.
     */
    private HashSet<String> slotIDs = new HashSet<>();

    /**
     * Maps a placement ID to the most bids A9Cache may hold for it. getAvailablePlacements adds
     * and overwrites entries here but never removes them.
     */
    private Map<String, Integer> slotDataMap = new HashMap<>();
    private AdsConfigModel.AmazonAdsConfigBean adConfig;
    /**
     * Used only for video bid sizes: the width is the display width in pixels, and the height is
     * the video player height dimension.
     */
    private int playerWidth, playerHeight;

    A9CacheManager(InitFirebaseRemoteConfig configInitializer, BlendAdUtils prefUtils) {
        this.configInitializer = configInitializer;
        this.prefUtils = prefUtils;
    }

    /**
     * When ads are disabled in preferences, this returns before registering the SDK or creating a
     * cache, so bid lookups keep returning null.
     */
    public void initAmazonAds(Context context, String appKey) {

        // Check whether ads enable is true/false from Shared Preference
        if (!prefUtils.isAdsEnable(context)) return;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        playerWidth = displayMetrics.widthPixels;
        playerHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.video_player_height);

        // Registers the app key with the SDK before any bid request is built.
        AdRegistration.getInstance(appKey, context);
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.enableLogging(isDebug);

        // After initialize Ads schedule A9 Bid Request
        scheduleA9BidRequest(context);
    }

    /**
     * Returns without a cache when the config has no Amazon section or that section is disabled.
     * In that case getAmazonConfig still exposes whatever the config held.
     */
    private void scheduleA9BidRequest(Context context) {

        // Getting ads config json from firebase
        String adsConfigModel = configInitializer.getValue(AdConfigFiles.getAdsConfigKey(), String.class);

        // Getting Amazon Ads object from Firebase Config
        adConfig = GsonUtils.getInstance().getGson()
                .fromJson(adsConfigModel, AdsConfigModel.class)
                .getAmazon_ads();

        // If adConfig Object is null or adConfig disable return
        if(adConfig == null || !adConfig.isAds_enabled()) return;

        // Collecting available placements and their ad limits
        getAvailablePlacements(adConfig);

        // A9Cache calls makeRequest for a slot whenever that slot holds fewer bids than its limit.
        // This lambda forwards the call to makeA9Request with the captured context and config.
        A9Cache.Builder cacheBuilder = new A9Cache.Builder(context, slotIDs, slotId ->
                makeA9Request(context, slotId, adConfig), prefUtils);

        // Only the refresh interval is overridden here, so bids keep the builder's default
        // lifetime of 600000 ms (ten minutes).
        cacheBuilder.autoRefreshInSeconds(adConfig.getA9_refresh_rate());
        cacheBuilder.setAdsLimitMap(slotDataMap);
        // Building starts the cache's scheduler right away with no initial delay.
        a9Cache = cacheBuilder.build();
    }

    @Override
    public AdsConfigModel.AmazonAdsConfigBean getAmazonConfig() {
        return adConfig;
    }

    /**
     * If ads have been disabled or the cache is gone, this shuts the cache down instead of
     * requesting. That ends the scheduler, so no further requests are made.
     */
    private void makeA9Request(Context context, String slotID,
                               AdsConfigModel.AmazonAdsConfigBean amazonAdsConfigBean) {

        // Check whether ads enable is true/false from Shared Preference
        if (!prefUtils.isAdsEnable(context) || a9Cache == null) {
            stopA9Cache();
            return;
        }

        Diagnostics.i(TAG, "Requesting A9 Bid >>>>>>>>>>>>>>>>>> : " + "[SlotID: "+ slotID +"]");

        try {
            DTBAdRequest loader = new DTBAdRequest();
            DTBAdSize dtbAdSize = getAdSize(slotID, amazonAdsConfigBean);
            // Every request carries the current CCPA setting, read fresh from preferences each
            // time.
            dtbAdSize.setPubSettings(getA9CCPAPrivacySetting());
            loader.setSizes(dtbAdSize);

            HashMap<String, String> attribute = new HashMap<>();
            attribute.put("placement_name", slotID);
            EventLog.trackEvent("A9_BID_REQUESTED", attribute);

            // The result arrives asynchronously, after this method has already returned.
            loader.loadAd(new DTBAdCallback() {

                @Override
                public void onFailure(AdError adError) {
                    // A failure is only logged. The slot is requested again on a later tick if it
                    // is still under its limit and the app is in the foreground with the screen
                    // on.
                    Diagnostics.e(TAG, "Amazon A9 Bid FAILED: " + adError.getMessage() + " [SlotID: "+ slotID +"]");
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // The local copy ensures the null check and the write use the same instance,
                    // even if stopA9Cache clears the field meanwhile.
                    A9Cache<Map<String, List<String>>> cache = a9Cache;
                    if (dtbAdResponse == null || cache == null) return;
                    // Video responses give single string values, so they are converted to the list
                    // form the cache stores. Display responses are stored as returned. In both
                    // cases A9Cache.set drops the bid if the slot is already at its limit.
                    if (DTBAdSize.DTBVideo.class.equals(dtbAdSize.getClass())) {
                        cache.set(slotID, getVideoAdsRequestCustomParamsAsList(dtbAdResponse
                                .getDefaultVideoAdsRequestCustomParams()));
                        Diagnostics.i(TAG, "Amazon A9 Bid SUCCESS: " +
                                getVideoAdsRequestCustomParamsAsList(dtbAdResponse
                                .getDefaultVideoAdsRequestCustomParams()) + " [SlotID: "+ slotID +"]");
                    } else {
                        cache.set(slotID, dtbAdResponse.getDefaultDisplayAdsRequestCustomParams());
                        Diagnostics.i(TAG, "Amazon A9 Bid SUCCESS: " +
                                dtbAdResponse.getDefaultDisplayAdsRequestCustomParams() + " [SlotID: "+ slotID +"]");
                    }

                    HashMap<String, String> attribute = new HashMap<>();
                    attribute.put("placement_name", slotID);
                    EventLog.trackEvent("A9_BID_RECEIVED", attribute);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is logged, and no bid is cached
            // for this attempt.
            Diagnostics.e(TAG, "Amazon A9 Bid FAILED: " + e.getMessage() + " [SlotID: "+ slotID +"]");
        }
    }

    /**
     * Wraps each value in an immutable one-element list. For example, key k with value v becomes k
     * mapped to [v].
     */
    private Map<String, List<String>> getVideoAdsRequestCustomParamsAsList(
            Map<String, String> videoAdsRequestCustomParams) {
        Map<String, List<String>> map = new HashMap<>();
        for (Map.Entry<String, String> entry : videoAdsRequestCustomParams.entrySet()) {
            map.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }
        return map;
    }

    /**
     * The size follows the placement type: a9Small gives 320x50, a9Medium gives 300x250, a9Video
     * uses the display width by the player height, and a9Interstitial uses the SDK interstitial
     * size. Any other type yields null.
     */
    private DTBAdSize getAdSize(String slotId, AdsConfigModel.AmazonAdsConfigBean bean) {

        String adsType = "";

        for(Map.Entry<String, InFeedAdsModel> entry : bean.getPlacements().entrySet()) {
            InFeedAdsModel inFeedAdsModel = entry.getValue();
            adsType = inFeedAdsModel.getAds_type();
            if (slotId.equals(inFeedAdsModel.getPlacement_id()))
                break;
        }

        DTBAdSize dtbAdSize;
        switch (adsType) {
            case "a9Small":
                dtbAdSize = new DTBAdSize(320, 50, slotId);
                break;
            case "a9Medium":
                dtbAdSize = new DTBAdSize(300, 250, slotId);
                break;
            case "a9Video":
                dtbAdSize = new DTBAdSize.DTBVideo(playerWidth, playerHeight, slotId);
                break;
            case "a9Interstitial":
                dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(slotId);
                break;
            default:
                dtbAdSize = null;
        }
        return dtbAdSize;
    }

    /**
     * Returns a live Amazon A9 bid for the slot from the cache, or null if none is available
     * @return amazon a9 bid
     */
    @Override
    public A9Bid getA9BidValue(String slotID) {
        // Returns null before initialization or after stopA9Cache; otherwise the cache drops
        // expired bids it finds.
        if (a9Cache != null)
            return a9Cache.getA9Bid(slotID);
        return null;
    }

    /**
     * Remove the amazon a9 bid from cache used
     */
    @Override
    public void removeA9BidValue(A9Bid<Map<String, List<String>>> a9Bid) {
        // A null bid is ignored. A successful removal makes the cache request a replacement when
        // conditions allow.
        if (a9Bid != null && a9Cache != null)
            a9Cache.removeBidFromCache(a9Bid);
    }

    /**
     * Shutdown clears all cached bids and stops the scheduler. After this, initAmazonAds must run
     * again to resume bidding.
     */
    public void stopA9Cache() {
        Diagnostics.i(TAG, "Stopping A9 Cache >>>>>>>>>>>>>>>>>>");
        if (a9Cache != null) {
            a9Cache.shutdown();
            a9Cache = null;
        }
    }

    /**
     * Skips null entries and repeated placement IDs, so the first entry for an ID sets its limit.
     * Types outside the four listed add a slot ID with no limit entry.
     */
    private void getAvailablePlacements(AdsConfigModel.AmazonAdsConfigBean amazonAdsConfig) {
        slotIDs.clear();
        for (
                Map.Entry<String, InFeedAdsModel> entry : amazonAdsConfig.getPlacements()
                        .entrySet()) {
            InFeedAdsModel adsModel = entry.getValue();
            if(adsModel != null && !slotIDs.contains(adsModel.getPlacement_id())) {

                slotIDs.add(adsModel.getPlacement_id());
                // Custom Limiter for each type
                switch (adsModel.getAds_type()) {
                    case "a9Small":
                        slotDataMap.put(adsModel.getPlacement_id(), amazonAdsConfig.getBanner_ad_limit());
                        break;
                    case "a9Medium":
                        slotDataMap.put(adsModel.getPlacement_id(), amazonAdsConfig.getMrec_ad_limit());
                        break;
                    case "a9Interstitial":
                        slotDataMap.put(adsModel.getPlacement_id(), amazonAdsConfig.getInt_ad_limit());
                        break;
                    case "a9Video":
                        slotDataMap.put(adsModel.getPlacement_id(), amazonAdsConfig.getVideo_ad_limit());
                        break;
                }
            }
        }
    }

    /**
     * Get if the opt-in flag respects CCPA.
     *
     * @return a JSONObject with the CCPA consent set. Value strings can be:
     * "1YY": Consents to Opt-Out
     * "1YN": Does Not Consent to Opt-Out
     */
    private JSONObject getA9CCPAPrivacySetting() {
        // Produces an object with the single key aps_privacy holding the consent string.
        JSONObject privacy = new JSONObject();
        try {
            privacy.put("aps_privacy", getA9CCPAStatus());
        } catch (JSONException e) {
            Diagnostics.e(TAG, "Exception while setting CCPA support to A9");
        }
        return privacy;
    }

    /**
     * Returns whether opted-out of CCPA.
     *
     * @return A String that can be 1YY (Consents to Opt-Out) or 1YN (Does Not Consent to Opt-Out).
     */
    private String getA9CCPAStatus() {

        /* The consent string has the form "x y z": x = 1 means CCPA applies,
           y = Y for Opt-Out and N for not Opt-Out.
         */

        boolean isOptedOut = prefUtils.isCCPAFlagOPTOUT();

        String privacy = isOptedOut ? "1YY" : "1YN";
        Diagnostics.i(TAG, "Consent CCPA Opt-Out for A9 Bid: " + isOptedOut + ", With Value: " + privacy);
        return privacy;
    }
}
