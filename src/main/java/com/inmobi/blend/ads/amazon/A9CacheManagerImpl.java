package com.inmobi.blend.ads.amazon;

import com.inmobi.blend.ads.model.AdsConfigModel;

import java.util.List;
import java.util.Map;

/**
 * Read-side view of A9CacheManager for callers that need the Amazon config or cached bids. It does
 * not expose initialization or shutdown.
 */
public interface A9CacheManagerImpl {

    /**
     * Returns the amazon ads config
     * @return AmazonAdsConfigBean
     */
    AdsConfigModel.AmazonAdsConfigBean getAmazonConfig();

    /**
     * Returns a live Amazon A9 bid for the slot, or null if none is available
     * @param slotID - placement id associated with ad type to fetch the bid value
     * @return amazon a9 bid
     */
    A9Bid getA9BidValue(String slotID);

    /**
     * Remove the amazon a9 bid from cache used
     */
    void removeA9BidValue(A9Bid<Map<String, List<String>>> a9Bid);
}
