// Stand-in for Google Mobile Ads' PublisherAdRequest: keeps what the caller sets so it can log
// it; nothing is sent anywhere.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublisherAdRequest {
    private final Location location;
    private final Bundle customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    private PublisherAdRequest(Builder builder) {
        location = builder.location;
        customTargeting = builder.customTargeting;
        networkExtras = builder.networkExtras;
    }

    public Location getLocation() {
        return location;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        private Location location;
        private final Bundle customTargeting = new Bundle();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null)
                customTargeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
