/*
 * Supplies GoogleAdsSdk instances through javax.inject: each get() pulls a Context from the
 * wrapped provider and builds a new GoogleAdsSdk, so no instance is cached.
 */
package com.inmobi.blend.ads.sdk;

import android.content.Context;

import javax.inject.Provider;

public final class GoogleAdsSdk_Factory implements Provider<GoogleAdsSdk> {
    private final Provider<Context> contextProvider;

    public GoogleAdsSdk_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public GoogleAdsSdk get() {
        // Sitting in the same package lets this call the package-private constructor.
        return new GoogleAdsSdk(contextProvider.get());
    }

    public static GoogleAdsSdk_Factory create(Provider<Context> contextProvider) {
        return new GoogleAdsSdk_Factory(contextProvider);
    }
}
