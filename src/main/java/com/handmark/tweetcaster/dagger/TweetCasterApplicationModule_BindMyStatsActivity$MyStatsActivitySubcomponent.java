/*
 * Subcomponent for MyStatsActivity; its Factory builds an injector for one activity instance, and
 * that injector fills its fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.MyStatsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent extends AndroidInjector<MyStatsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<MyStatsActivity> {}
}
