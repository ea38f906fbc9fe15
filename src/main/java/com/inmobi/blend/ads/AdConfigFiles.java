/*
 * Returns the fixed, lowercased key string for the ads configuration.
 */
package com.inmobi.blend.ads;

public class AdConfigFiles {

    public static String getAdsConfigKey(){
        return "ads_config".toLowerCase();
    }
}
