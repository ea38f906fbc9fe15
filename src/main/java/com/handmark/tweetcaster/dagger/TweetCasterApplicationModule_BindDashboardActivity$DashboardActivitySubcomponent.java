/*
 * Subcomponent for the phone DashboardActivity; its Factory creates an injector bound to one
 * activity instance that fills its fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.DashboardActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent extends AndroidInjector<DashboardActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<DashboardActivity> {}
}
