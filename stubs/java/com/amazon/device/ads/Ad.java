// Stand-in for the Amazon Mobile Ads Ad type (the ad a listener callback is about).
package com.amazon.device.ads;

public interface Ad {
}
