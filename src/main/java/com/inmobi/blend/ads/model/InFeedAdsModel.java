/*
 * Describes one in-feed placement from the configuration: its type, which BlendAdsViewCacheImpl
 * uses to send it to the banner or mrec cache, plus its placement id, mute setting and refresh
 * interval.
 */
package com.inmobi.blend.ads.model;

public class InFeedAdsModel {

    /**
     * BlendAdsViewCacheImpl acts on "small", "medium" and "fullScreen"; any other value leaves the
     * placement without a cache.
     */
    private String ads_type;
    private String placement_id;
    private boolean is_mute_enabled;
    private long refresh_interval;

    /**
     * No no-argument constructor is declared, so code that builds this model supplies every field
     * here.
     */
    public InFeedAdsModel(String ads_type,
                          String placement_id,
                          boolean is_mute_enabled,
                          long refresh_interval) {
        this.ads_type = ads_type;
        this.placement_id = placement_id;
        this.is_mute_enabled = is_mute_enabled;
        this.refresh_interval = refresh_interval;
    }

    public String getAds_type() {
        return ads_type;
    }

    public void setAds_type(String ads_type) {
        this.ads_type = ads_type;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public boolean isIs_mute_enabled() {
        return is_mute_enabled;
    }

    public void setIs_mute_enabled(boolean is_mute_enabled) {
        this.is_mute_enabled = is_mute_enabled;
    }

    @Override
    public String toString() {
        return "InFeedAdsModel{, ads_type='"
                + ads_type
                + '\''
                + ", placement_id='"
                + placement_id
                + '\''
                + ", is_mute_enabled="
                + is_mute_enabled
                + "'}";
    }

    public long getRefresh_interval() {
        return refresh_interval;
    }

    public void setRefresh_interval(long refresh_interval) {
        this.refresh_interval = refresh_interval;
    }
}
