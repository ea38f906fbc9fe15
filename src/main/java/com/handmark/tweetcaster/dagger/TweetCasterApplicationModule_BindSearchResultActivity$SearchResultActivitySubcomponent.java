/*
 * Subcomponent for SearchResultActivity; its Factory takes one activity instance and returns an
 * injector that fills that activity's fields.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.SearchResultActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent extends AndroidInjector<SearchResultActivity> {
  @Subcomponent.Factory
  public interface Factory extends AndroidInjector.Factory<SearchResultActivity> {}
}
