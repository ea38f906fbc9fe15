// Stand-in for the Amazon Publisher Services (A9) bid response (never delivered by the
// stand-in request).
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

public abstract class DTBAdResponse {
    public abstract Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams();

    public abstract Map<String, String> getDefaultVideoAdsRequestCustomParams();
}
