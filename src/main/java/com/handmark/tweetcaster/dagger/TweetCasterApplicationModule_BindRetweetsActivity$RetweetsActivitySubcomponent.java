/*
 * Subcomponent for RetweetsActivity; its Factory builds an injector for one activity instance, and
 * that injector fills its fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.RetweetsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent extends AndroidInjector<RetweetsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<RetweetsActivity> {}
}
