/*
 * Subcomponent for MyStatsDetailsActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.MyStatsDetailsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent extends AndroidInjector<MyStatsDetailsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<MyStatsDetailsActivity> {}
}
