/*
 * Provider that creates a fresh MyFirebaseRemoteConfig on every get call and then sets its
 * InitFirebaseAnalytics field from the wrapped provider. Because that field is set after the
 * constructor returns, the constructor's remote config setup runs while the field is still null.
 */
package com.handmark.tweetcaster.firebase;

import javax.inject.Provider;

public final class MyFirebaseRemoteConfig_Factory implements Provider<MyFirebaseRemoteConfig> {
  private final Provider<InitFirebaseAnalytics> initFirebaseAnalyticsProvider;

  public MyFirebaseRemoteConfig_Factory(Provider<InitFirebaseAnalytics> initFirebaseAnalyticsProvider) {
    this.initFirebaseAnalyticsProvider = initFirebaseAnalyticsProvider;
  }

  @Override
  public MyFirebaseRemoteConfig get() {
    MyFirebaseRemoteConfig instance = new MyFirebaseRemoteConfig();
    MyFirebaseRemoteConfig_MembersInjector.injectInitFirebaseAnalytics(instance, initFirebaseAnalyticsProvider.get());
    return instance;
  }

  public static MyFirebaseRemoteConfig_Factory create(
      Provider<InitFirebaseAnalytics> initFirebaseAnalyticsProvider) {
    return new MyFirebaseRemoteConfig_Factory(initFirebaseAnalyticsProvider);
  }
}
