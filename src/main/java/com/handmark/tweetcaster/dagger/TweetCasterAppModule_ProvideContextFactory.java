/*
 * Wraps TweetCasterAppModule.provideContext as a Factory. get delegates to the static
 * provideContext, which throws NullPointerException with the given message if the module returns
 * null.
 */
package com.handmark.tweetcaster.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TweetCasterAppModule_ProvideContextFactory implements Factory<Context> {
  private final TweetCasterAppModule module;

  public TweetCasterAppModule_ProvideContextFactory(TweetCasterAppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static TweetCasterAppModule_ProvideContextFactory create(TweetCasterAppModule module) {
    return new TweetCasterAppModule_ProvideContextFactory(module);
  }

  /**
   * Static form lets a caller get the Context without building a factory.
   */
  public static Context provideContext(TweetCasterAppModule instance) {
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
