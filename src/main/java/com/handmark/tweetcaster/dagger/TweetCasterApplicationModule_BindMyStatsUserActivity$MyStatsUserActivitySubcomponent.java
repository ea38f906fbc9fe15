/*
 * Subcomponent for MyStatsUserActivity; its Factory creates an injector bound to a given instance
 * that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.MyStatsUserActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent extends AndroidInjector<MyStatsUserActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<MyStatsUserActivity> {}
}
