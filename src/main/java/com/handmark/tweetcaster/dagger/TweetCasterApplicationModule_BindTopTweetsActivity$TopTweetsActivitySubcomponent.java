package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TopTweetsActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TopTweetsActivity}.
 */
public interface TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent
        extends AndroidInjector<TopTweetsActivity> {

    /**
     * Provides factory of {@link TopTweetsActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TopTweetsActivity> {
    }
}
