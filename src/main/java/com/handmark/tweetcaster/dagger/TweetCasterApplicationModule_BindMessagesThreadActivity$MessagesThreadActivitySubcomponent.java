/*
 * Subcomponent for MessagesThreadActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.MessagesThreadActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent extends AndroidInjector<MessagesThreadActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<MessagesThreadActivity> {}
}
