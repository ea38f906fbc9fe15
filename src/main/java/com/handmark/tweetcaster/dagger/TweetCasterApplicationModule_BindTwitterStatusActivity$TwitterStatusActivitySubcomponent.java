package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TwitterStatusActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TwitterStatusActivity}.
 */
public interface TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent
        extends AndroidInjector<TwitterStatusActivity> {

    /**
     * Provides factory of {@link TwitterStatusActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TwitterStatusActivity> {
    }
}
