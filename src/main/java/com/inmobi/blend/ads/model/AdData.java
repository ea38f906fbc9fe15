/*
 * Holds the state of one ad placement: a fixed type and mute setting, plus a refresh interval,
 * retry count, placement id, and paused and loading flags that can change after construction.
 */
package com.inmobi.blend.ads.model;

public class AdData {
    private final String adType;
    private final boolean isMuteEnabled;
    private long refreshInterval;
    private int retryCount;
    private boolean isPaused;
    private boolean isLoading;
    /**
     * Only placementId, the refresh interval, the retry count and the two flags can change; type
     * and mute are fixed once built.
     */
    private String placementId;

    /**
     * Refresh interval and retry count start at zero; the paused and loading flags start false as
     * Java defaults.
     */
    public AdData(String placementId, boolean autoMute, String adType) {
        this.placementId = placementId;
        this.isMuteEnabled = autoMute;
        this.adType = adType;
        this.refreshInterval = 0L;
        this.retryCount = 0;
    }

    public AdData(String placementId,
                  boolean autoMute) {
        // Defaults the type to "interstitial" with no refresh interval and no retries, e.g.
        // AdData("p", true) gives type interstitial, interval 0, retry count 0.
        this(placementId, "interstitial", autoMute, 0L, 0);
    }

    public AdData(String placementId,
                  String adType,
                  boolean autoMute,
                  long refreshInterval,
                  int retryCount) {
        this.placementId = placementId;
        this.adType = adType;
        this.isMuteEnabled = autoMute;
        this.refreshInterval = refreshInterval;
        this.retryCount = retryCount;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdType() {
        return adType;
    }

    public boolean isMuteEnabled() {
        return isMuteEnabled;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public void setAdLoading(boolean loading) {
        this.isLoading = loading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
