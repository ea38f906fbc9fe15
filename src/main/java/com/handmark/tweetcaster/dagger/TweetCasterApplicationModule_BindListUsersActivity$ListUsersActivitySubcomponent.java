/*
 * Subcomponent for ListUsersActivity; its Factory builds an injector for one activity instance,
 * and that injector fills its fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ListUsersActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent extends AndroidInjector<ListUsersActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ListUsersActivity> {}
}
