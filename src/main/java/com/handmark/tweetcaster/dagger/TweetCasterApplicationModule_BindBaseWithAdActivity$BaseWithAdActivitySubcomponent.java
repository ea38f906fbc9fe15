/*
 * Subcomponent for BaseWithAdActivity; its Factory creates an injector for a given activity
 * instance that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.BaseWithAdActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent extends AndroidInjector<BaseWithAdActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<BaseWithAdActivity> {}
}
