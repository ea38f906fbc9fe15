// Stand-in for Google Mobile Ads' PublisherAdView: the plain "Ad" placeholder.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /** The placeholder takes the height of the first size that has a fixed one. */
    public void setAdSizes(AdSize... adSizes) {
        if (adSizes != null)
            for (AdSize size : adSizes)
                if (size != null && size.getHeight() > 0) {
                    applyAdSize(size);
                    return;
                }
    }
}
