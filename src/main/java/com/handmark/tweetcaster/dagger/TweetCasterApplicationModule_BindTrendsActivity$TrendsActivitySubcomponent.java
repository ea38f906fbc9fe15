package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TrendsActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TrendsActivity}.
 */
public interface TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent
        extends AndroidInjector<TrendsActivity> {

    /**
     * Provides factory of {@link TrendsActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TrendsActivity> {
    }
}
