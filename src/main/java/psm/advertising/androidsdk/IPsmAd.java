package psm.advertising.androidsdk;

import java.util.Map;

/**
 * Read by PsmAdManager when building a request URL. getAdSpaceId(), getKeywords() and
 * getNegativeKeywords() are dereferenced there, so they must not return null; custom parameter
 * values must not be null either.
 */
public interface IPsmAd {
    /**
     * @return The optional parameter used to target a specific creative.
     */
    String getOlaID();

    /**
     * @return The ad space id used to fetch the ad.
     */
    String getAdSpaceId();

    /**
     * @return The array of keywords used for ad targeting.
     */
    String[] getKeywords();

    /**
     * @return The array of negative keywords used for ad targeting.
     */
    String[] getNegativeKeywords();

    /**
     * @return The ad format used to fetch the ad.
     */
    AdFormat getAdSpaceFormat();

    /**
     * @param adSpaceId The ad space id used to fetch the ad.
     */
    void setAdSpaceId(final String adSpaceId);

    /**
     * @return Any custom parameters set for ad fetching.
     */
    Map<String, Object> getCustomParameters();

    /**
     * Store any custom parameter for use with ad fetching.
     * @param key
     * @param value
     */
    void putCustomParameter(final String key, final Object value);
}
