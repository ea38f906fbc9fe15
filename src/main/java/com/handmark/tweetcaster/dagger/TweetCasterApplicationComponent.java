/*
 * Root graph that joins the library's ad module with the two app modules; the @Singleton scope
 * lets the Context binding be shared. The inject methods fill fields of the application and of the
 * two banner views. The banner declarations override the library component's versions, so this
 * graph supplies those views.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.inmobi.blend.ads.di.BlendAdsComponent;
import com.inmobi.blend.ads.di.BlendAdsModule;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {
        BlendAdsModule.class,
        TweetCasterAppModule.class,
        TweetCasterApplicationModule.class
})
public interface TweetCasterApplicationComponent extends BlendAdsComponent {
    void inject(TweetCasterApplication application);

    @Override
    void inject(BlendNativeBannerAdView blendNativeBannerAdView);

    @Override
    void inject(BlendNativeBannerAdViewInternal blendNativeBannerAdViewInternal);
}
