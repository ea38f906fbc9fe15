/*
 * Subcomponent for QuickFollowActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.QuickFollowActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent extends AndroidInjector<QuickFollowActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<QuickFollowActivity> {}
}
