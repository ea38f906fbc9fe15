/*
 * Subcomponent for InteractionsActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.InteractionsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent extends AndroidInjector<InteractionsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<InteractionsActivity> {}
}
