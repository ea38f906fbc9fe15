/*
 * Fetches a one-off device location and hands it to a ResultCallback, passing null when none can
 * be had. One device model goes through the WPS library. Otherwise the platform's network provider
 * is used with a 20-second limit, after which the last known network location is delivered
 * instead. The result arrives asynchronously, and the thread it arrives on depends on the path
 * taken.
 */
package com.handmark.tweetcaster.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.fenbetia.wps.RegistrationCallback;
import com.fenbetia.wps.WPS;
import com.fenbetia.wps.WPSAuthentication;
import com.fenbetia.wps.WPSContinuation;
import com.fenbetia.wps.WPSLocation;
import com.fenbetia.wps.WPSLocationCallback;
import com.fenbetia.wps.WPSReturnCode;
import com.fenbetia.wps.WPSStreetAddressLookup;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LocationHelper {

    static public void getLocation(final ResultCallback callback) {
        // The WPS path is only taken when the build model string matches exactly;
        // getLocationFromSystem skips this check.
        getLocation(callback, Build.MODEL.equals("Kindle Fire"));
    }

    static public void getLocationFromSystem(final ResultCallback callback) {
        getLocation(callback, false);
    }

    static private void getLocation(final ResultCallback callback, final boolean withSkyHook) {
        if (withSkyHook) {
            final WPS skyHook = new WPS(TweetCasterApplication.getApplication());
            final WPSAuthentication kindleAuth = new WPSAuthentication("YOUR_SKYHOOK_USERNAME", "YOUR_SKYHOOK_REALM");
            // Registration results are ignored: errors return WPS_CONTINUE and success does
            // nothing, so the location request below goes ahead either way.
            skyHook.registerUser(kindleAuth, null, new RegistrationCallback() {
                @Override
                public void handleSuccess() {}
                @Override
                public WPSContinuation handleError(WPSReturnCode returnCode) { return WPSContinuation.WPS_CONTINUE; }
                @Override
                public void done() {}
            });
            skyHook.getLocation(kindleAuth, WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP, new WPSLocationCallback() {
                @Override
                public void handleWPSLocation(WPSLocation wpsLocation) {
                    // Only altitude, latitude, longitude and time are copied into the platform
                    // Location; accuracy and the other fields keep their defaults.
                    final Location result = new Location("SkyHook");
                    result.setAltitude(wpsLocation.getAltitude());
                    result.setLatitude(wpsLocation.getLatitude());
                    result.setLongitude(wpsLocation.getLongitude());
                    result.setTime(wpsLocation.getTime());
                    callback.handleLocation(result);
                }
                @Override
                public WPSContinuation handleError(WPSReturnCode returnCode) {
                    // A WPS error reaches the caller as a null location.
                    callback.handleLocation(null);
                    return WPSContinuation.WPS_CONTINUE;
                }
                @Override
                public void done() {}
            });
        }
        else {

            // Without coarse location permission the callback gets null at once and no provider is
            // queried.
            if (ContextCompat.checkSelfPermission(TweetCasterApplication.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                callback.handleLocation(null);
            }
            else {
                final LocationManager locationManager = (LocationManager) TweetCasterApplication.getApplication().getSystemService(Context.LOCATION_SERVICE);
                boolean isNetworkEnabled = false;
                try {
                    // Any exception from the provider check is printed and treated as the provider
                    // being off, which leads to a null result.
                    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isNetworkEnabled) {
                    final Timer lastKnownLocationTimer = new Timer();
                    // The listener and the timer race to deliver, and compareAndSet lets only the
                    // first of them call the callback.
                    final AtomicBoolean delivered = new AtomicBoolean(false);
                    final LocationListener locationListenerNetwork = new LocationListener() {
                        public void onLocationChanged(final Location location) {
                            // Cancelling the timer stops the fallback when an update comes first,
                            // and updates are removed after that first fix.
                            lastKnownLocationTimer.cancel();
                            if (delivered.compareAndSet(false, true)) {
                                callback.handleLocation(location);
                            }
                            locationManager.removeUpdates(this);
                        }

                        public void onProviderDisabled(final String provider) {}

                        public void onProviderEnabled(final String provider) {}

                        public void onStatusChanged(final String provider, final int status, final Bundle extras) {}
                    };

                    AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {
                            // Updates are requested from a background task with zero time and
                            // distance thresholds, but they are delivered on the main looper, so
                            // onLocationChanged runs on the main thread.
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, Looper.getMainLooper());
                            return null;
                        }
                    });
                    // Fall back to the last known location if no update arrives in time
                    lastKnownLocationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the timer's own thread, so in this branch the callback
                            // is called off the main thread. getLastKnownLocation may give null if
                            // the provider has no fix.
                            locationManager.removeUpdates(locationListenerNetwork);
                            lastKnownLocationTimer.cancel();
                            if (delivered.compareAndSet(false, true)) {
                                callback.handleLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                            }
                        }
                    }, 20000);
                } else {
                    // No other provider is tried when the network provider is off; the caller gets
                    // null.
                    callback.handleLocation(null);
                }
            }
        }
    }

    public interface ResultCallback {
        void handleLocation(final Location loc);
    }
}
