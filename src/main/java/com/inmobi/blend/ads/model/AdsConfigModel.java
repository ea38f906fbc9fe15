/*
 * Mirrors the ads configuration JSON that BlendAdsViewCacheImpl parses with Gson: in-feed
 * placements keyed by name, one interstitial block, an Amazon block and a global enabled flag.
 * Field names carry underscores because Gson maps JSON keys to field names as written, so renaming
 * a field changes which key it reads. Nested bean classes hold the interstitial and Amazon
 * settings.
 */
package com.inmobi.blend.ads.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdsConfigModel {

    /**
     * Declared as LinkedHashMap so Gson keeps the JSON key order; BlendAdsViewCacheImpl relies on
     * that order when it loads the first key of each type. The getter widens the type to Map,
     * while the setter still requires a LinkedHashMap.
     */
    private LinkedHashMap<String, InFeedAdsModel> infeed_ads;
    private InterstitialAdsBean interstitial_ads;
    private AmazonAdsConfigBean amazon_ads;
    /**
     * A missing JSON key leaves this false, the Java default for boolean.
     */
    private boolean ads_enabled;

    public Map<String, InFeedAdsModel> getInfeed_ads() {
        return infeed_ads;
    }

    public void setInfeed_ads(LinkedHashMap<String, InFeedAdsModel> infeed_ads) {
        this.infeed_ads = infeed_ads;
    }

    public InterstitialAdsBean getInterstitial_ads() {
        return interstitial_ads;
    }

    public void setInterstitial_ads(InterstitialAdsBean interstitial_ads) {
        this.interstitial_ads = interstitial_ads;
    }

    public AmazonAdsConfigBean getAmazon_ads() {
        return amazon_ads;
    }

    public void setAmazon_ads(AmazonAdsConfigBean amazon_ads) {
        this.amazon_ads = amazon_ads;
    }

    public boolean isAds_enabled() {
        return ads_enabled;
    }

    public void setAds_enabled(boolean ads_enabled) {
        this.ads_enabled = ads_enabled;
    }

    /**
     * Interstitial settings, with counts held as int and intervals as long; interval_between_ads
     * has only a getter here, named getIntervalBetweenAds, while Gson still fills the field from
     * its JSON key.
     */
    public static class InterstitialAdsBean {

        private String placement_id;
        private int screen_count;
        private int ads_per_session;
        private long refresh_interval;
        private long interval_between_ads;

        public String getPlacement_id() {
            return placement_id;
        }

        public void setPlacement_id(String placement_id) {
            this.placement_id = placement_id;
        }

        public int getScreen_count() {
            return screen_count;
        }

        public void setScreen_count(int screen_count) {
            this.screen_count = screen_count;
        }

        public int getAds_per_session() {
            return ads_per_session;
        }

        public void setAds_per_session(int ads_per_session) {
            this.ads_per_session = ads_per_session;
        }

        public long getRefresh_interval() {
            return refresh_interval;
        }

        public void setRefresh_interval(long refresh_interval) {
            this.refresh_interval = refresh_interval;
        }

        public long getIntervalBetweenAds() {
            return interval_between_ads;
        }
    }

    /**
     * Amazon settings; Gson can use the no-argument constructor, while the four-argument one sets
     * only the enabled flag, refresh rate, banner limit and placements, leaving the interstitial,
     * video and mrec limits at zero.
     */
    public static class AmazonAdsConfigBean {

        private int int_ad_limit;
        private int video_ad_limit;
        private boolean ads_enabled;
        private int a9_refresh_rate;
        private Map<String, InFeedAdsModel> placements;
        private int mrec_ad_limit;
        private int banner_ad_limit;

        public AmazonAdsConfigBean() {
        }

        public AmazonAdsConfigBean(boolean ads_enabled,
                                   int a9_refresh_rate,
                                   int banner_ad_limit,
                                   Map<String, InFeedAdsModel> placements) {
            this.ads_enabled = ads_enabled;
            this.a9_refresh_rate = a9_refresh_rate;
            this.banner_ad_limit = banner_ad_limit;
            this.placements = placements;
        }

        public int getA9_refresh_rate() {
            return a9_refresh_rate;
        }

        public void setA9_refresh_rate(int a9_refresh_rate) {
            this.a9_refresh_rate = a9_refresh_rate;
        }

        public boolean isAds_enabled() {
            return ads_enabled;
        }

        public void setAds_enabled(boolean ads_enabled) {
            this.ads_enabled = ads_enabled;
        }

        public Map<String, InFeedAdsModel> getPlacements() {
            return placements;
        }

        public void setPlacements(Map<String, InFeedAdsModel> placements) {
            this.placements = placements;
        }

        public int getMrec_ad_limit() {
            return mrec_ad_limit;
        }

        public void setMrec_ad_limit(int mrec_ad_limit) {
            this.mrec_ad_limit = mrec_ad_limit;
        }

        public int getBanner_ad_limit() {
            return banner_ad_limit;
        }

        public void setBanner_ad_limit(int banner_ad_limit) {
            this.banner_ad_limit = banner_ad_limit;
        }

        public int getInt_ad_limit() {
            return int_ad_limit;
        }

        public void setInt_ad_limit(int int_ad_limit) {
            this.int_ad_limit = int_ad_limit;
        }

        public int getVideo_ad_limit() {
            return video_ad_limit;
        }

        public void setVideo_ad_limit(int video_ad_limit) {
            this.video_ad_limit = video_ad_limit;
        }
    }
}
