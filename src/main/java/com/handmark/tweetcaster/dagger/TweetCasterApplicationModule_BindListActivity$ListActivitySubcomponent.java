/*
 * Subcomponent for the tablet ListActivity; its Factory creates an injector per given instance
 * that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.tabletui.ListActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent extends AndroidInjector<ListActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ListActivity> {}
}
