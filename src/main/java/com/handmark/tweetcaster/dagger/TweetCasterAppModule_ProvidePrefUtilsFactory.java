/*
 * Wraps providePrefUtils as a Factory. get asks the provider for a Context, passes it to the
 * module method and null-checks the result. The module builds a new BlendAdUtils on each call, so
 * each get returns a distinct object.
 */
package com.handmark.tweetcaster.dagger;

import android.content.Context;

import com.inmobi.blend.ads.utils.BlendAdUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TweetCasterAppModule_ProvidePrefUtilsFactory implements Factory<BlendAdUtils> {
  private final TweetCasterAppModule module;

  /**
   * Queried on every get, so each result captures the Context the provider returns at that time.
   */
  private final Provider<Context> contextProvider;

  public TweetCasterAppModule_ProvidePrefUtilsFactory(TweetCasterAppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BlendAdUtils get() {
    return providePrefUtils(module, contextProvider.get());
  }

  public static TweetCasterAppModule_ProvidePrefUtilsFactory create(TweetCasterAppModule module,
      Provider<Context> contextProvider) {
    return new TweetCasterAppModule_ProvidePrefUtilsFactory(module, contextProvider);
  }

  public static BlendAdUtils providePrefUtils(TweetCasterAppModule instance, Context context) {
    return Preconditions.checkNotNull(instance.providePrefUtils(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
