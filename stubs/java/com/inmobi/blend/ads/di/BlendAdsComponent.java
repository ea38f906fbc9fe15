// Stand-in for the Blend ads SDK's injector interface: the application (or an activity) implements
// it, and the Blend ad views call inject on whichever context does.
package com.inmobi.blend.ads.di;

import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;

public interface BlendAdsComponent {
    void inject(BlendNativeBannerAdView blendNativeBannerAdView);

    void inject(BlendNativeBannerAdViewInternal blendNativeBannerAdViewInternal);
}
