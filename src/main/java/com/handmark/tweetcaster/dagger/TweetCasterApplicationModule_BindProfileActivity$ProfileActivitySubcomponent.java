/*
 * Subcomponent for ProfileActivity; its Factory builds an injector for one activity instance, and
 * that injector fills its fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ProfileActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent extends AndroidInjector<ProfileActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ProfileActivity> {}
}
