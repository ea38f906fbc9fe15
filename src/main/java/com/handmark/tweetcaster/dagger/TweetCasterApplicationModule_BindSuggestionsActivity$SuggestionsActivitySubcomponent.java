/*
 * Subcomponent for SuggestionsActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.SuggestionsActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent extends AndroidInjector<SuggestionsActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<SuggestionsActivity> {}
}
