package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.TimelineActivity;

import dagger.android.AndroidInjector;

/**
 * Subcomponent interface responsible for injecting the {@link TimelineActivity}.
 */
public interface TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent extends
        AndroidInjector<TimelineActivity> {

    /**
     * Provides factory of {@link TimelineActivity} component.
     */
    interface Factory extends AndroidInjector.Factory<TimelineActivity> {
    }
}
