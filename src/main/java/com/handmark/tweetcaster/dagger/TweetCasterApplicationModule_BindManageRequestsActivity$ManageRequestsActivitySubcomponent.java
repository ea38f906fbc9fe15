/*
 * Subcomponent for ManageRequestsActivity; its Factory creates an injector for a given instance
 * that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ManageRequestsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent extends AndroidInjector<ManageRequestsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ManageRequestsActivity> {}
}
