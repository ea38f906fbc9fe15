/*
 * Obtains position updates, preferring the Google Play services fused provider and falling back to
 * the platform LocationManager. start records the mode and then either connects a GoogleApiClient,
 * whose onConnected registers a ResolverListener for fused updates, or registers that listener
 * directly with LocationManager providers. A failed connection, or an exception in onConnected,
 * also leads to the LocationManager path. The listener stores each fix in the location field and
 * passes it to callback. A non-null listener means updates are active: both registration paths
 * skip when one exists, and stop removes it.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.ActionLogDao;

public final class LocationResolver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Context context;
    private LocationManager locationManager;
    /**
     * Non-null only while a Play services connection is being set up or is active;
     * ResolverListener reads it to mark each fix as fused.
     */
    GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private ResolverListener listener;
    /**
     * 1 asks for high accuracy and 3 limits LocationManager to the network provider; other values
     * use every provider, or the balanced fused priority.
     */
    private int mode;
    LocationData location;
    LocationListener2 callback;

    public LocationResolver(Context context) {
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.context = context;
    }

    private void startLocationManager() {
        // Returns at once if a listener already exists, so repeated calls never register twice.
        if(this.listener == null) {
            this.listener = new ResolverListener(this);
            List<String> providerNames = new ArrayList<>();
            if(this.mode == 1) {
                Criteria criteria = new Criteria();
                // setHorizontalAccuracy exists only from API level 9, so older releases use
                // setAccuracy instead.
                if(Build.VERSION.SDK_INT >= 9) {
                    criteria.setHorizontalAccuracy(3);
                } else {
                    criteria.setAccuracy(1);
                }

                // getBestProvider with true considers only enabled providers and may return null.
                // A null entry still makes the list non-empty, so the all-providers fallback is
                // skipped and the loop below ignores that entry.
                providerNames.add(this.locationManager.getBestProvider(criteria, true));
            } else if(this.mode == 3) {
                providerNames.add("network");
            }

            if(providerNames.isEmpty()) {
                providerNames = this.locationManager.getAllProviders();
            }

            // Updates are delivered on the main thread's looper, whichever thread called start.
            Looper looper = Looper.getMainLooper();

            try {
                // Without either location permission nothing is registered, and nothing is logged.
                if(ActionLogDao.hasPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") || ActionLogDao.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
                    Iterator<String> iterator = providerNames.iterator();

                    while(iterator.hasNext()) {
                        String providerName = iterator.next();
                        if(providerName != null) {
                            // Each name is checked against the current provider list and its
                            // enabled state. In mode 3, for example, a device with network
                            // location switched off registers nothing.
                            if(this.locationManager.getAllProviders().contains(providerName) && this.locationManager.isProviderEnabled(providerName)) {
                                this.locationManager.requestLocationUpdates(providerName, 0L, 0.0F, this.listener, looper);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                DebugLog.error(this.context, "LocationResolver", exception.getMessage(), exception);
            }
        }

    }

    public final void stop() {
        if(this.listener != null) {
            this.locationManager.removeUpdates(this.listener);
            if(this.apiClient != null) {
                try {
                    LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.listener);
                    this.apiClient.disconnect();
                } catch (Exception cpe) {
                    DebugLog.debug(this.context, "LocationResolver", cpe.getMessage());
                }

                // The client is dropped even if removal or disconnect threw, so a later start
                // builds a new one.
                this.apiClient = null;
                DebugLog.debug(this.context, "LocationResolver", "unbind locationClient");
            }

            this.listener = null;
            // The callback is cleared as well, so setCallback must be called again after a later
            // start.
            this.callback = null;
        }

    }

    public final void start(int mode) {
        this.mode = mode;
        // isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS, which is 0, when the
        // services can be used.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)==0) {
            try {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
                builder = builder.addApi(LocationServices.API);
                builder = builder.addConnectionCallbacks(this);
                builder = builder.addOnConnectionFailedListener(this);
                this.apiClient = builder.build();
                // connect is asynchronous; registration happens later, in onConnected or
                // onConnectionFailed.
                this.apiClient.connect();
            } catch (Exception exception) {
                DebugLog.error(this.context, "LocationResolver", exception.getMessage(), exception);
            }

            DebugLog.debug(this.context, "LocationResolver", "bind locationClient");
        } else {
            this.startLocationManager();
            DebugLog.debug(this.context, "LocationResolver", "bind locationManager");
        }

    }

    public final void setCallback(LocationListener2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // Skips if updates are already registered, so a repeated connection callback does not add
        // a second request.
        if(this.listener == null) {
            if(this.apiClient != null) {
                try {
                    this.listener = new ResolverListener(this);
                    this.locationRequest = LocationRequest.create();
                    // 100 = high accuracy, 102 = balanced power/accuracy
                    int priority = this.mode == 1?100:102;
                    this.locationRequest.setInterval(1000L);
                    this.locationRequest.setPriority(priority);
                    LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.listener);
                    // Returning here keeps the LocationManager fallback below from registering as
                    // well.
                    return;
                } catch (Exception exception) {
                    DebugLog.debug(this.context, "LocationResolver", exception.getMessage());
                    this.apiClient.disconnect();
                    this.apiClient = null;
                    this.listener = null;
                }
            }

            this.startLocationManager();
        }

    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Clearing apiClient before the fallback makes every later fix count as not fused.
        this.apiClient = null;
        this.listener = null;
        this.startLocationManager();
    }
}
