// Stand-in for the Blend ads SDK's Dagger module. The app's component lists it; the SDK classes
// it would bind are built through their own @Inject factories, so it provides nothing itself.
package com.inmobi.blend.ads.di;

import dagger.Module;

@Module
public class BlendAdsModule {
}
