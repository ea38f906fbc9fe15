/*
 * Receives position updates from either LocationManager or the fused provider, stores each one as
 * a LocationData on the owning LocationResolver, and then hands it to the resolver's callback. It
 * also parses NMEA sentences to keep a running satellite count, which is attached to each fix that
 * arrives later.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class ResolverListener implements GpsStatus.NmeaListener, LocationListener, com.google.android.gms.location.LocationListener {
    private LocationResolver resolver;
    private int satelliteCount;

    ResolverListener(LocationResolver resolver) {
        this.resolver = resolver;
        this.satelliteCount = 0;
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The fused flag depends on whether the resolver holds a client at the moment the fix
        // arrives.
        if (resolver.apiClient != null) {
            resolver.location = new LocationData(location, true);
        } else {
            resolver.location = new LocationData(location, false);
        }
        resolver.location.setSatelliteCount(satelliteCount);
        // Without a callback the fix is still kept in resolver.location.
        if (resolver.callback != null) resolver.callback.onLocation(resolver.location);
    }

    @Override
    public final void onNmeaReceived(long timestamp, String nmea) {
        String[] fields = nmea.split(",");
        if (fields.length != 0) {
            // GGA sentence: field 6 is the fix quality, field 7 the number of satellites in use
            if (fields[0].equals("$GPGGA") && fields.length >= 15) {
                // An empty or non-numeric field leaves the previous satellite count in place.
                try {
                    // Example: $GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47
                    // splits into 15 fields. Fix quality "1" is above 0, so the count becomes 8; a
                    // quality of 0 leaves the count as it was.
                    if (Integer.valueOf(fields[6]).intValue() > 0) {
                        satelliteCount = Integer.valueOf(fields[7]);
                    }
                } catch (NumberFormatException e) {
                    // keep the previous count
                }
            }
        }
    }

}
