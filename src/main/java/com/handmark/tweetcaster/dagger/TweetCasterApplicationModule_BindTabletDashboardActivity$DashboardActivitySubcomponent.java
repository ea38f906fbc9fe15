/*
 * Subcomponent for the tablet DashboardActivity, which is separate from the phone one; its Factory
 * returns an injector that fills one instance's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.tabletui.DashboardActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent extends AndroidInjector<DashboardActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<DashboardActivity> {}
}
