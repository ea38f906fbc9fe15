/*
 * Gets a single location from the network provider and falls back to the last known network
 * location after a timeout. getLocation starts a background task that checks the provider and asks
 * for updates on the main thread, and it also starts a 20 second timer. The first update cancels
 * the timer and reports the fix. If the timer fires first, it stops the updates and reports the
 * cached location. network_enabled is written on the background thread and read on the timer
 * thread.
 */
package com.handmark.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocationSystem extends MyLocationAbs {
	private static final String TAG = MyLocationSystem.class.getSimpleName();
    /**
     * Recreated on each request; a location update cancels it.
     */
    Timer timer1;
	
	LocationManager locationManager;
    boolean network_enabled = false;
    
	public MyLocationSystem(Context context) {
        // Uses the application context, so the manager does not hold the caller's context.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	protected void getLocation() {
		new GetLocationTask().execute();
		timer1 = new Timer();
		// 20000 ms, so the fallback runs 20 seconds after the request unless a fix cancels it.
		timer1.schedule(new GetLastLocation(), 20000);
		
	}

	private class GetLocationTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
            	network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }catch(Exception ex){
                // A failing check counts as a disabled provider.
                network_enabled=false;
                ex.printStackTrace();
            }
            
			Log.i(TAG, "network_enabled="+network_enabled);
			if(!network_enabled){
				return false;
			}else{
	            if (network_enabled)
	                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork, Looper.getMainLooper());
	            return true;
			}
		}

        @Override
        protected void onPostExecute(Boolean started) {
        	if(!started){
        		// The timer still fires later, but its report is dropped because the request is
        		// already answered.
        		reportResult(null);
        	}
        }
		
	}
	
	LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Cancelled first so the fallback does not run after a real fix.
			timer1.cancel();
			reportResult(location);
			locationManager.removeUpdates(this);
		}

		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	private class GetLastLocation extends TimerTask {
        @Override
        public void run() {
             locationManager.removeUpdates(locationListenerNetwork);
        
             Location result = null;
             result = getLastKnownLocation();
        
             reportResult(result);
        }
	}
	
    private Location getLastKnownLocation(){
        Location result = null;
        // Null when the network provider was off or has no cached location.
        if(network_enabled)
            result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return result;
    }
}
