/*
 * Wraps a native banner ad view as an ad-library item whose getType reports the fixed value 3.
 */
package com.handmark.tweetcaster;

import com.inmobi.blend.ads.model.AdItem;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;

public class CustomAdItem extends AdItem<BlendNativeBannerAdView> {
    public CustomAdItem(BlendNativeBannerAdView ad) {
        super(ad);
    }

    @Override
    public int getType() {
        return 3;
    }

}
