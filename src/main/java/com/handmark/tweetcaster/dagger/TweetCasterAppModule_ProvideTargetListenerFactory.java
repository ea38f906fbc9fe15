/*
 * Wraps provideTargetListener as a Factory with no dependencies. get calls the module method each
 * time and throws NullPointerException with the given message if it returns null.
 */
package com.handmark.tweetcaster.dagger;

import com.inmobi.blend.ads.BlendAdManager.CustomTargetingListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TweetCasterAppModule_ProvideTargetListenerFactory implements Factory<CustomTargetingListener> {
  private final TweetCasterAppModule module;

  public TweetCasterAppModule_ProvideTargetListenerFactory(TweetCasterAppModule module) {
    this.module = module;
  }

  @Override
  public CustomTargetingListener get() {
    return provideTargetListener(module);
  }

  public static TweetCasterAppModule_ProvideTargetListenerFactory create(
      TweetCasterAppModule module) {
    return new TweetCasterAppModule_ProvideTargetListenerFactory(module);
  }

  /**
   * Static entry point used by get; it can also be called without building a factory.
   */
  public static CustomTargetingListener provideTargetListener(TweetCasterAppModule instance) {
    return Preconditions.checkNotNull(instance.provideTargetListener(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
