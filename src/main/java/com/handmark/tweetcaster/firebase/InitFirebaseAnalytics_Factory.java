/*
 * Provider that builds a new InitFirebaseAnalytics on every get call, taking a Context from the
 * wrapped provider each time; create is a static shorthand for the constructor.
 */
package com.handmark.tweetcaster.firebase;

import android.content.Context;

import javax.inject.Provider;

public final class InitFirebaseAnalytics_Factory implements Provider<InitFirebaseAnalytics> {
  private final Provider<Context> contextProvider;

  public InitFirebaseAnalytics_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InitFirebaseAnalytics get() {
    return new InitFirebaseAnalytics(contextProvider.get());
  }

  public static InitFirebaseAnalytics_Factory create(Provider<Context> contextProvider) {
    return new InitFirebaseAnalytics_Factory(contextProvider);
  }
}
