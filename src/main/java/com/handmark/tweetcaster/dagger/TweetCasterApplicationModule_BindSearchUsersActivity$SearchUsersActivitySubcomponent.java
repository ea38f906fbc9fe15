/*
 * Subcomponent for SearchUsersActivity; its Factory creates an injector bound to a given instance
 * that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.SearchUsersActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent extends AndroidInjector<SearchUsersActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<SearchUsersActivity> {}
}
