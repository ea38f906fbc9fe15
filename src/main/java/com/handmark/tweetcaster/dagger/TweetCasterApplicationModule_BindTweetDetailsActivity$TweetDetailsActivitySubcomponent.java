package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TweetDetailsActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TweetDetailsActivity}.
 */
public interface TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent
        extends AndroidInjector<TweetDetailsActivity> {

    /**
     * Provides factory of {@link TweetDetailsActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TweetDetailsActivity> {
    }
}
