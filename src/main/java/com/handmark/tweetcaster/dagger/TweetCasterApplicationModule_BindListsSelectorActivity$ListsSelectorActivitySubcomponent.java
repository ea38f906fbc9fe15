/*
 * Subcomponent for ListsSelectorActivity; its Factory creates an injector bound to a given
 * instance that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.ListsSelectorActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent extends AndroidInjector<ListsSelectorActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<ListsSelectorActivity> {}
}
