package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TrendsAvailableActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TrendsAvailableActivity}.
 */
public interface TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent
        extends AndroidInjector<TrendsAvailableActivity> {

    /**
     * Provides factory of {@link TrendsAvailableActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TrendsAvailableActivity> {
    }
}
