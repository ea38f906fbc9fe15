package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.UserAndFollowersActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link UserAndFollowersActivity}.
 */
public interface TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent
        extends AndroidInjector<UserAndFollowersActivity> {

    /**
     * Provides factory of {@link UserAndFollowersActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<UserAndFollowersActivity> {
    }
}
