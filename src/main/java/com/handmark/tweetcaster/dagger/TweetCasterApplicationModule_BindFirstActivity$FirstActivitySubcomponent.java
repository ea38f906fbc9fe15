/*
 * Subcomponent for the tablet FirstActivity; its Factory creates an injector for a given instance
 * that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.tabletui.FirstActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent extends AndroidInjector<FirstActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<FirstActivity> {}
}
