// Stand-in for the Amazon Mobile Ads AdTargetingOptions: the targeting is not sent anywhere.
package com.amazon.device.ads;

public class AdTargetingOptions {
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
