/*
 * Assigns the InitFirebaseAnalytics field of an already constructed MyFirebaseRemoteConfig.
 */
package com.handmark.tweetcaster.firebase;

public final class MyFirebaseRemoteConfig_MembersInjector {
  public static void injectInitFirebaseAnalytics(MyFirebaseRemoteConfig instance,
      InitFirebaseAnalytics initFirebaseAnalytics) {
    instance.initFirebaseAnalytics = initFirebaseAnalytics;
  }
}
