/*
 * Subcomponent for ListsTimelineActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ListsTimelineActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent extends AndroidInjector<ListsTimelineActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ListsTimelineActivity> {}
}
