/*
 * Subcomponent for ListsOfListsActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ListsOfListsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent extends AndroidInjector<ListsOfListsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ListsOfListsActivity> {}
}
