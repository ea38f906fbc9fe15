/*
 * Finds the most accurate last-known device location across enabled providers, returning null when
 * nothing usable exists.
 */
package com.inmobi.blend.ads.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import android.support.v4.content.ContextCompat;

import java.util.List;

public class LocationHelper {
    public static Location getLastKnownLocation(Context mContext) {
        if (mContext == null)
            return null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to providers that are currently enabled; with none, the
        // loop is skipped and null is returned.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // Providers are skipped unless coarse or fine location permission is granted; with
            // neither, the result is null.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // keep the most accurate fix across providers
            if (bestLocation == null) {
                bestLocation = l;
            } else {
                // Accuracy is a radius, so smaller is better: with fixes of 50 and 20, the 20
                // wins; on a tie the earlier provider's fix stays.
                if (l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }
}
