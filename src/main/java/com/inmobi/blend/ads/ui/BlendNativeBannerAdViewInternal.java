/*
 * Shows a single in-feed ad slot inside a FrameLayout. Settings for the slot come from
 * remote-config JSON, or from a fallback placement when the config has no entry for it. loadAd
 * asks BlendAdManager for an ad. A native ad result is filled into an inflated UnifiedNativeAdView
 * and themed by the static themeType, while a PublisherAdView result is attached directly. Either
 * way the previous child is replaced and the previous ad object destroyed. pause and resume keep
 * the paused flag in AdData, and resume schedules a delayed reload when the last impression or
 * failure arrived while paused. destroy cancels pending callbacks, destroys both ad objects and
 * detaches the view.
 */
package com.inmobi.blend.ads.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.inmobi.blend.ads.AdConfigFiles;
import com.inmobi.blend.ads.BlendAdManager;
import com.inmobi.blend.ads.R;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;
import com.inmobi.blend.ads.di.BlendAdsComponent;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.model.AdData;
import com.inmobi.blend.ads.model.AdsConfigModel;
import com.inmobi.blend.ads.model.InFeedAdsModel;
import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;
import com.inmobi.blend.ads.utils.EventLog;
import com.inmobi.blend.ads.utils.GsonUtils;

import io.branch.referral.util.BranchEvent;

import java.util.HashMap;

public class BlendNativeBannerAdViewInternal extends FrameLayout {
    private static final String TAG = "BlendPublisherAdView";
    /**
     * Static, so every instance shares it: the theme passed to the most recent resume call is the
     * one applied to any native ad rendered afterwards, in any slot.
     */
    private static int themeType = 0;
    private final Context context;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that built this
     * view. It is handed to loadInfeedAds and also carries the delayed reloads from resume;
     * destroy and resume clear everything queued on it.
     */
    private Handler mHandler = new Handler();
    private String fallbackAdType;

    /**
     * This and the other package-private collaborators are filled by BlendAdsComponent.inject
     * during init, before the config lookup that needs them.
     */
    InitFirebaseRemoteConfig configInitializer;

    private String adPlacementName;
    private InFeedAdsModel inFeedAdsModel;
    private AdData adData;
    private UnifiedNativeAdView unifiedNativeAdView;
    private CardView mediaCardView;
    private UnifiedNativeAd nativeInfeedAd;
    /**
     * Becomes true as soon as a request starts, not when it succeeds. Only the delayed reload in
     * resume sets it back to false, so repeated loadAd calls are ignored until then.
     */
    private boolean isAdLoaded = false;
    private PublisherAdView adView;
    BlendAdsViewCacheImpl adsViewCache;

    BlendAdManager blendAdManager;

    BlendAdUtils blendAdUtils;

    BlendAdManager.CustomTargetingListener customTargetingListener;

    /**
     * True when the latest impression or load failure happened while the slot was paused; resume
     * uses it to decide whether to schedule a fresh load.
     */
    private boolean isCachedAdRequest;

    public BlendNativeBannerAdViewInternal(final Context context, String adPlacementName, String fallbackAdType) {
        super(context);
        this.context = context;
        this.adPlacementName = adPlacementName;
        this.fallbackAdType = fallbackAdType;
        // Must run here, because every other method relies on adData and unifiedNativeAdView being
        // set up.
        init();
    }

    private void init() {
        final Context applicationContext = context.getApplicationContext();
        // The application context is tried first and the given context second, so an Application
        // implementing BlendAdsComponent wins over an Activity that also does.
        if (applicationContext instanceof BlendAdsComponent) {
            ((BlendAdsComponent) applicationContext).inject(this);
        } else if (context instanceof BlendAdsComponent) {
            ((BlendAdsComponent) context).inject(this);
        }

        String adsConfiguration = configInitializer.getValue(AdConfigFiles.getAdsConfigKey(), String.class);
        AdsConfigModel adsConfigModel = GsonUtils.getInstance().getGson().fromJson(adsConfiguration, AdsConfigModel.class);
        // Placements are looked up by lowercase name, so "Feed_Top" matches the config key
        // "feed_top".
        inFeedAdsModel = adsConfigModel.getInfeed_ads().get(adPlacementName.toLowerCase());

        // With no config entry, the slot uses the cached fallback placement for fallbackAdType,
        // mute enabled, a 15000 ms refresh and a count of 3. It also logs AD_NO_RC_ERROR with the
        // name as passed in.
        if (inFeedAdsModel == null) {
            String fallbackPlacement = adsViewCache.getFallbackPlacement(fallbackAdType);
            adData = new AdData(fallbackPlacement, fallbackAdType, true, 15000L, 3);
            HashMap<String, String> params = new HashMap<>();
            params.put("placement_name", adPlacementName);
            EventLog.trackEvent("AD_NO_RC_ERROR", params);
        } else {
            // A zero or negative configured interval becomes 15000 ms. For example 0 gives 15000,
            // while 30000 stays 30000.
            long refreshInterval = inFeedAdsModel.getRefresh_interval();
            adData = new AdData(inFeedAdsModel.getPlacement_id(), inFeedAdsModel.getAds_type(),
                    inFeedAdsModel.isIs_mute_enabled(), refreshInterval <= 0 ? 15000L : refreshInterval , 3);
        }
        inflateNativeAdView();
    }

    private void inflateNativeAdView() {
        // Only the small layout has a media card to look up. Medium and fullScreen both inflate
        // the medium layout.
        if ("small".equals(adData.getAdType())) {
            unifiedNativeAdView = (UnifiedNativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.infeed_ad_small_layout, null);

            mediaCardView = (CardView) unifiedNativeAdView.findViewById(R.id.card_media);
        } else if ("medium".equals(adData.getAdType())) {
            unifiedNativeAdView = (UnifiedNativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.infeed_ad_medium_layout, null);
        } else if ("fullScreen".equals(adData.getAdType())) {
            unifiedNativeAdView = (UnifiedNativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.infeed_ad_medium_layout, null);
        }
        // Registers the asset views with the SDK's native ad view. Each layout must contain these
        // ids for the populate methods' casts and calls to work.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
    }

    /**
     * Only inFeedAdsModel and the name are refreshed. adData, and so the placement id, ad type,
     * interval and inflated layout, keep the values built in init.
     */
    public void updatePlacementName(String placementName) {
        String adsConfiguration = configInitializer.getValue(AdConfigFiles.getAdsConfigKey(), String.class);
        AdsConfigModel adsConfigModel = GsonUtils.getInstance().getGson().fromJson(adsConfiguration, AdsConfigModel.class);
        inFeedAdsModel = adsConfigModel.getInfeed_ads().get(placementName.toLowerCase());
        adPlacementName = placementName;
    }

    public void pause() {
        // Repeated pause calls return here, so the publisher view is paused and logged once per
        // pause.
        if (adData.isPaused()) {
            return;
        }
        adData.setPaused(true);
        if (null != adView) {
            adView.pause();
        }
        Diagnostics.d(TAG, adPlacementName + " pause Called(), isAdViewPaused :: " + adData.isPaused());
    }

    public void resume(int themetype) {
        themeType = themetype;
        // Only a paused slot does anything. The theme is stored above even when the slot is not
        // paused.
        if (adData.isPaused()) {
            adData.setPaused(false);
            if (null != adView) {
                adView.resume();
            }
            if (isCachedAdRequest) {
                // All queued callbacks are dropped before posting, so repeated resumes leave at
                // most one pending reload. isAdLoaded is cleared inside the task so loadAd's guard
                // lets the new request through. With a 15000 interval, the reload runs 15 seconds
                // after resume.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(() -> {
                    isAdLoaded = false;
                    loadAd();
                }, adData.getRefreshInterval());
            }
            Diagnostics.d(TAG, adPlacementName + " resume Called() :: isAdViewPaused " + adData.isPaused());
        }
    }

    /**
     * Maps a theme index to a background, headline color, body color and call-to-action
     * background. Cases 1 and 3 keep the black body and default button from the initial values.
     * Any index outside 0 to 11, such as 12, takes the default branch.
     */
    private void updateAdTheme(int theme) {
        int headline_text_color = R.color.solid_blue_user_light;
        int bg = R.drawable.tweet_background_default;
        int cta_background = R.drawable.sponsored_ad_bg;
        int body_color = R.color.solid_black;

        switch (theme) {
            case 0:
                headline_text_color = R.color.solid_white;
                body_color = R.color.solid_white;
                bg = R.drawable.tweet_background_dark;
                break;

            case 1:
                headline_text_color = R.color.solid_blue_user_light;
                bg = R.drawable.tweet_background_default;
                break;

            case 2:
                headline_text_color = R.color.solid_white;
                body_color = R.color.solid_white;
                bg = R.drawable.d_plain_dark;
                break;

            case 3:
                headline_text_color = R.color.solid_blue_user_light;
                bg = R.drawable.d_plain_grey;
                break;

            case 4:
                headline_text_color = R.color.user_color_matte_black;
                body_color = R.color.text_tweet_color_matte_black;
                bg = R.drawable.tweet_background_dark;
                break;

            case 5:
                headline_text_color = R.color.user_color_blue;
                body_color = R.color.text_tweet_color_blue;
                bg = R.drawable.blue_tweet_background;
                break;

            case 6:
                headline_text_color = R.color.user_color_desert;
                body_color = R.color.text_tweet_color_desert;
                bg = R.drawable.desert_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_desert;
                break;

            case 7:
                headline_text_color = R.color.user_color_pink;
                body_color = R.color.text_tweet_color_pink;
                bg = R.drawable.pink_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_pink;
                break;

            case 8:
                headline_text_color = R.color.user_color_green;
                body_color = R.color.text_tweet_color_green;
                bg = R.drawable.green_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_green;
                break;

            case 9:
                headline_text_color = R.color.user_color_purple;
                body_color = R.color.text_tweet_color_purple;
                bg = R.drawable.purple_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_purple;
                break;

            case 10:
                headline_text_color = R.color.user_color_red;
                body_color = R.color.text_tweet_color_red;
                bg = R.drawable.red_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_red;
                break;

            case 11:
                headline_text_color = R.color.user_color_orange;
                body_color = R.color.text_tweet_color_orange;
                bg = R.drawable.orange_tweet_background;
                cta_background = R.drawable.sponsored_ad_bg_orange;
                break;
            default:
                headline_text_color = R.color.solid_blue_user_light;
                bg = R.drawable.tweet_background_default;
                cta_background = R.drawable.sponsored_ad_bg;
                body_color = R.color.solid_black;
                break;
        }
        // The whole native ad view gets the theme background, while the text colors below apply
        // only to views the layout actually contains.
        unifiedNativeAdView.setBackground(getResources().getDrawable(bg));

        AppCompatTextView headlineTextView = unifiedNativeAdView.findViewById(R.id.ad_headline);
        AppCompatTextView bodyTextView = unifiedNativeAdView.findViewById(R.id.ad_body);
        AppCompatTextView sponsorTextView = unifiedNativeAdView.findViewById(R.id.ads_sponser);
        AppCompatButton callToActionTextView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action);

        // Each view is null-checked, since findViewById returns null when the inflated layout
        // lacks that id.
        if (headlineTextView != null) {
            headlineTextView.setTextColor(getResources().getColor(headline_text_color));
        }
        if (bodyTextView != null) {
            bodyTextView.setTextColor(getResources().getColor(body_color));
        }
        if (callToActionTextView != null) {
            callToActionTextView.setBackgroundDrawable(getResources().getDrawable(cta_background));
        }
    }

    public void destroy() {
        // Pending reloads are cancelled first, so none can start a load on a destroyed slot.
        mHandler.removeCallbacksAndMessages(null);
        if (null != nativeInfeedAd) {
            nativeInfeedAd.destroy();
        }
        if (null != adView) {
            adView.destroy();
        }
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // The view removes itself from its parent, so callers do not need to detach it separately.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Diagnostics.d(TAG, adPlacementName + " destroy Called() ");
    }


    /**
     * Starts a request and then marks the slot paused at once. Callbacks that arrive later then
     * see the paused state: a publisher view is paused on arrival, and an impression sets
     * isCachedAdRequest. Nothing happens if a request has already started.
     */
    public void loadAndPause() {
        if (isAdLoaded) {
            return;
        }
        loadAd();
        pause();
    }

    public void loadAd() {
        Diagnostics.d(TAG, "loadAd: " + adPlacementName);
        // A request is made only when ads are enabled and none has been started since the last
        // reload.
        if (blendAdUtils.isAdsEnable() && !isAdLoaded) {
            isAdLoaded = true;
            // The count is reset to 3 before each request, matching the value AdData was built
            // with.
            adData.setRetryCount(3);
            // Three results can come back: a native ad, listener events, or a publisher view.
            // Whichever ad object arrives replaces the one currently shown.
            blendAdManager.loadInfeedAds(adData, ad -> {
                        Diagnostics.d(TAG, "Loaded native ad view for placement " + adPlacementName);
                        // The previous native ad is destroyed before the reference is replaced, so
                        // only one is kept alive per slot.
                        if (null != nativeInfeedAd) {
                            nativeInfeedAd.destroy();
                        }
                        nativeInfeedAd = ad;
                        if (null != nativeInfeedAd) {
                            renderInfeedNativeAd(nativeInfeedAd);
                        }
                    }, new AdListener() {
                        /**
                         * Code to be invoked when an ad request fails.
                         *
                         * @param  i the load error.
                         */
                        @Override
                        public void onAdFailedToLoad(LoadAdError i) {
                            super.onAdFailedToLoad(i);
                            int code = i.getCode();
                            Diagnostics.d(TAG, "onAdFailedToLoad() :: " + code + " for placement ::" + adPlacementName);
                            HashMap<String, String> params = getAdEventParams();
                            params.put("failure_code", String.valueOf(code));
                            EventLog.trackEvent("AD_FAILED", params);
                            // Records whether the failure came in while paused, so a later resume
                            // schedules another attempt.
                            if (adData.isPaused()) {
                                isCachedAdRequest = true;
                            } else {
                                isCachedAdRequest = false;
                            }
                        }


                        /**
                         * Called when an ad is shown.
                         */
                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // Same paused check as on failure: an impression counted while paused
                            // makes resume queue a reload after the refresh interval.
                            if (adData.isPaused()) {
                                isCachedAdRequest = true;
                            } else {
                                isCachedAdRequest = false;
                            }
                            Diagnostics.d(TAG, adPlacementName + " onAdImpression() ::  isPaused :: " + adData.isPaused() + " adview id: " + this);

                            EventLog.trackEvent("AD_IMPRESSION", getAdEventParams());
                            // Branch events are sent only for medium and small. A fullScreen
                            // impression logs only AD_IMPRESSION.
                            if (adData.getAdType().equals("medium")) {
                                new BranchEvent("AdImpression_MREC").logEvent(getContext());
                                Diagnostics.d(TAG, "BRANCH_MREC_IMPRESSION");
                            } else if (adData.getAdType().equals("small")) {
                                new BranchEvent("AdImpression").logEvent(getContext());
                                Diagnostics.d(TAG, "BRANCH_BANNER_IMPRESSION");
                            }
                        }

                        /**
                         * Called when the ad is clicked.
                         */
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Diagnostics.d(TAG, "onAdClicked() :: ");
                            EventLog.trackEvent("AD_CLICKED", getAdEventParams());
                        }

                        /**
                         * Called when an ad is loaded.
                         */
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Diagnostics.d(TAG, adPlacementName + " onAdLoaded() :: ");
                            EventLog.trackEvent("AD_LOADED", getAdEventParams());
                        }

                        /**
                         * Called when an ad is closed.
                         */
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Diagnostics.d(TAG, adPlacementName + " onAdClosed() :: ");
                        }

                        /**
                         * Called when an ad leaves the application (e.g., to go to the browser).
                         */
                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Diagnostics.d(TAG, "onAdLeftApplication() :: ");
                            // Logged under the same event name as onAdClicked.
                            EventLog.trackEvent("AD_CLICKED", getAdEventParams());
                        }
                    }
                    , publisherAdView -> {
                        Diagnostics.d(TAG, "Loaded publisher ad view for placement " + adPlacementName);
                        if (null != adView) {
                            adView.destroy();
                        }
                        adView = publisherAdView;
                        // The view is attached to this slot. If the slot is paused, the new view
                        // is paused right away so it matches pause().
                        if (null != adView) {
                            updateAdItem(publisherAdView);
                            if (adData.isPaused()) {
                                adView.pause();
                            }
                        }
                    }
                    , mHandler);
        }
    }

    /**
     * A new map is built on each call, so callers can add keys such as failure_code without
     * affecting other events.
     */
    private HashMap<String, String> getAdEventParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("placement_id", adData.getPlacementId());
        params.put("placement_name", adPlacementName);
        return params;
    }

    private void renderInfeedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        if (null == unifiedNativeAd) {
            return;
        }
        // Any earlier child, native or publisher, is removed so the slot shows one ad at a time.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // Medium and fullScreen use the MREC filler and small uses the banner filler, matching the
        // layouts inflated in inflateNativeAdView.
        switch (adData.getAdType()) {
            case "medium":
            case "fullScreen":
                populateUnifiedNativeMrecAdView(unifiedNativeAdView, unifiedNativeAd);
                break;
            case "small":
                populateUnifiedNativeAdView(unifiedNativeAdView, unifiedNativeAd);
                break;
            default:
                break;
        }
        // The same unifiedNativeAdView is reused for every native ad. A view can have only one
        // parent, so it is detached before being added again.
        if (unifiedNativeAdView.getParent() != null) {
            ((ViewGroup) unifiedNativeAdView.getParent()).removeView(unifiedNativeAdView);
        }
        // The theme is applied after the assets are filled and before the view is shown, using the
        // shared themeType.
        updateAdTheme(themeType);
        // addView throws IllegalStateException if the child still has a parent. Here it is only
        // logged, which leaves the slot empty.
        try {
            addView(unifiedNativeAdView);
        } catch (IllegalStateException e) {
            Diagnostics.e(TAG, e.getMessage());
        }
    }


    /**
     * Banner fill for the small layout. When a main image exists, the media card is shown and the
     * icon hidden; otherwise the icon, if present, takes its place and media is hidden. Body and
     * call-to-action views become INVISIBLE when empty, so their space in the layout is kept.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAdView adView, UnifiedNativeAd unifiedNativeAd) {
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        MediaContent mediaContent = unifiedNativeAd.getMediaContent();

        if (mediaContent != null
                && mediaContent.getMainImage() != null) {
            Drawable mainImage = mediaContent.getMainImage();
            // Only bitmap images are resized. Other drawable types are passed to the media view
            // unchanged and keep its default scale type.
            if (mainImage instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mainImage;
                if (bitmapDrawable.getBitmap() != null) {
                    // The bitmap is scaled to the fixed small-image dimensions without filtering,
                    // then written back into the ad's media content before that content is given
                    // to the media view.
                    Bitmap adImage = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(),
                            getResources().getDimensionPixelSize(R.dimen.ads_small_image_width),
                            getResources().getDimensionPixelSize(R.dimen.ads_small_image_height), false);
                    mediaContent.setMainImage(new BitmapDrawable(getResources(), adImage));
                    adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
            adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
            mediaCardView.setVisibility(View.VISIBLE);
            adView.getMediaView().setVisibility(View.VISIBLE);
            // Media and icon are never shown together in this layout.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        unifiedNativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            mediaCardView.setVisibility(View.GONE);
            adView.getMediaView().setVisibility(View.GONE);
        }

        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        // The native ad is bound last, after every asset view has its content and visibility set.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * MREC fill for the medium and fullScreen layouts. Media content is always set with
     * center-crop, and the icon, unlike in the small banner, can appear alongside it.
     */
    public void populateUnifiedNativeMrecAdView(UnifiedNativeAdView adView, UnifiedNativeAd unifiedNativeAd) {
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());

        adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        // The icon is hidden with GONE when missing, while body and call-to-action use INVISIBLE.
        // So a missing icon gives up its space.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
    }


    /**
     * Places a publisher view as the only child, first detaching it from any earlier parent.
     */
    private void updateAdItem(PublisherAdView adView) {
        if (adView == null) return;
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // The bottom sticky banner, matched case-insensitively, keeps its existing layout params.
        // Every other placement gets full-size, centered params with a 10 dp top and bottom
        // margin.
        if (!adPlacementName.equalsIgnoreCase("sticky_banner_bottom")) {
            RelativeLayout.LayoutParams layoutParams = getViewLayoutParams();
            // At a display density of 2.0 this gives 20 pixels for each margin.
            int px = dipsToPixels(context.getResources(), 10);
            layoutParams.setMargins(0, px, 0, px);
            adView.setLayoutParams(layoutParams);
        }

        try {
            addView(adView);
        } catch (IllegalStateException e) {
            Diagnostics.e(TAG, e.getMessage());
        }
    }

    /**
     * MATCH_PARENT in both directions, centered in the parent.
     */
    private RelativeLayout.LayoutParams getViewLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }


    /**
     * Converts density-independent pixels to pixels and drops the fraction through the int cast.
     * For example, 10 dp at density 2.75 is 27.5, which becomes 27.
     */
    private int dipsToPixels(Resources resource, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resource.getDisplayMetrics());
    }
}
