// Stand-in for the Amazon Mobile Ads AdProperties.
package com.amazon.device.ads;

public class AdProperties {
}
