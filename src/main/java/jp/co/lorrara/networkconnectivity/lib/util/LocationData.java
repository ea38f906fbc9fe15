/*
 * Holds one position fix as plain values copied from an android.location.Location, together with a
 * satellite count and a flag saying whether the fix came from the fused provider. After
 * construction only the satellite count can change, through its setter; everything else is
 * read-only.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.location.Location;

public final class LocationData {
    private double latitude;
    private double longitude;
    /**
     * Accuracy, bearing and speed are floats in Location and are widened to double here.
     */
    private double accuracy;
    private double altitude;
    /**
     * Copied from Location.getTime, so it is milliseconds since the epoch.
     */
    private long time;
    private double bearing;
    private double speed;
    private String provider;
    private int satelliteCount;
    private boolean fused;

    public LocationData() {
        this.latitude = 0.0D;
        this.longitude = 0.0D;
        this.accuracy = 0.0D;
        this.altitude = 0.0D;
        this.time = 0L;
        this.bearing = 0.0D;
        this.speed = 0.0D;
        this.provider = null;
        this.satelliteCount = 0;
        this.fused = false;
    }

    /**
     * A null location leaves every field at its Java default (zeros and a null provider), and the
     * fused argument is then ignored, so isFused returns false.
     */
    public LocationData(Location location, boolean fused) {
        if(location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.accuracy = location.getAccuracy();
            this.altitude = location.getAltitude();
            this.time = location.getTime();
            this.bearing = location.getBearing();
            this.speed = location.getSpeed();
            this.provider = location.getProvider();
            this.fused = fused;
            // Location carries no satellite count, so it starts at zero here and callers set it
            // afterwards.
            this.satelliteCount = 0;
        }

    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final double getAccuracy() {
        return this.accuracy;
    }

    public final double getAltitude() {
        return this.altitude;
    }

    public final long getTime() {
        return this.time;
    }

    public final double getBearing() {
        return this.bearing;
    }

    public final double getSpeed() {
        return this.speed;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final int getSatelliteCount() {
        return this.satelliteCount;
    }

    public final boolean isFused() {
        return this.fused;
    }
}
