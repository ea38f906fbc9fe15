// Stand-in for Google Play services' LocationRequest: the settings are not used.
package com.google.android.gms.location;

public class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
