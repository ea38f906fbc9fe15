/*
 * Wraps provideFirebaseConfig as a Factory. Each get first asks the provider for a
 * MyFirebaseRemoteConfig, passes it to the module method, and throws NullPointerException if the
 * result is null. The factory keeps no instance, so whether repeated gets return the same config
 * object depends on the provider given to it.
 */
package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.firebase.MyFirebaseRemoteConfig;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TweetCasterAppModule_ProvideFirebaseConfigFactory implements Factory<InitFirebaseRemoteConfig> {
  private final TweetCasterAppModule module;

  /**
   * Resolved on each get, not in the constructor, so building the factory does not create the
   * config.
   */
  private final Provider<MyFirebaseRemoteConfig> remoteConfigProvider;

  public TweetCasterAppModule_ProvideFirebaseConfigFactory(TweetCasterAppModule module,
      Provider<MyFirebaseRemoteConfig> remoteConfigProvider) {
    this.module = module;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public InitFirebaseRemoteConfig get() {
    return provideFirebaseConfig(module, remoteConfigProvider.get());
  }

  public static TweetCasterAppModule_ProvideFirebaseConfigFactory create(TweetCasterAppModule module,
      Provider<MyFirebaseRemoteConfig> remoteConfigProvider) {
    return new TweetCasterAppModule_ProvideFirebaseConfigFactory(module, remoteConfigProvider);
  }

  /**
   * Passes the config straight to the module and rejects a null result with the given message.
   */
  public static InitFirebaseRemoteConfig provideFirebaseConfig(TweetCasterAppModule instance,
      MyFirebaseRemoteConfig firebaseRemoteConfig) {
    return Preconditions.checkNotNull(instance.provideFirebaseConfig(firebaseRemoteConfig), "Cannot return null from a non-@Nullable @Provides method");
  }
}
