/*
 * Subcomponent for SubscribeToUserListsActivity; its Factory takes one activity instance and
 * returns an injector that fills that activity's injected fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.SubscribeToUserListsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent extends AndroidInjector<SubscribeToUserListsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<SubscribeToUserListsActivity> {}
}
