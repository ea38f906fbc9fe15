/*
 * Gets a location from the WPS library and converts it to an Android Location. The constructor
 * registers with the library. getLocation then starts an asynchronous fix, and its result or error
 * reaches the shared callback, which passes it on through reportResult. The base class answers a
 * request only once, so only the first result or error of each request reaches the caller.
 */
package com.handmark.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.fenbetia.wps.RegistrationCallback;
import com.fenbetia.wps.WPS;
import com.fenbetia.wps.WPSAuthentication;
import com.fenbetia.wps.WPSContinuation;
import com.fenbetia.wps.WPSLocation;
import com.fenbetia.wps.WPSLocationCallback;
import com.fenbetia.wps.WPSReturnCode;
import com.fenbetia.wps.WPSStreetAddressLookup;

public class MyLocationSkyHook extends MyLocationAbs {

	private final WPS wps;
	private final WPSAuthentication auth;
	private static final String TAG = "MyLocationSkyHook"; 
	private final WPSLocationCallback WPScallback = new WPSLocationCallback() {

		@Override
		public WPSContinuation handleError(WPSReturnCode returnCode) {
			// An error is reported as a null location, and the library is told to go on.
			reportResult(null);
			Log.i(TAG, "returnError " + returnCode.name());
			return WPSContinuation.WPS_CONTINUE;
		}

		@Override
		public void handleWPSLocation(WPSLocation WPSlocation) {
			// A fix that arrives after an error for the same request is dropped by reportResult.
			reportResult(convertLocation(WPSlocation));
			Log.i(TAG, "returnLocation");
		}

		@Override
		public void done() {
				
		}
	};

	private Location convertLocation(WPSLocation WPSlocation){
		// The provider name only labels the location; bearing, speed and accuracy are not copied.
		Location result = new Location("SkyHook");
		result.setAltitude(WPSlocation.getAltitude());
		result.setLatitude(WPSlocation.getLatitude());
		result.setLongitude(WPSlocation.getLongitude());
		result.setTime(WPSlocation.getTime());
		
		Log.i(TAG, "convertLocation");
		return result;
	}

	public MyLocationSkyHook(Context context) {
		Log.i(TAG, "create");
		wps = new WPS(context);
		// The same credentials serve registration and every location request.
		auth = new WPSAuthentication(USERNAME, REALM);
		
		// register the user on each creation; the call is asynchronous
		Log.i(TAG, "register user");
		wps.registerUser(
			auth, 
			null, 
			new RegistrationCallback() {

				@Override
				public WPSContinuation handleError(WPSReturnCode returnCode) {
					Log.i(TAG, "register user error " + returnCode.name());
					// A registration error is only logged; getLocation does not check whether
					// registration succeeded.
					return WPSContinuation.WPS_CONTINUE;
				}

				@Override
				public void handleSuccess() {
					Log.i(TAG, "register user complite");
				}

				@Override
				public void done() {
				}
				
			}
		); 
	}

	@Override
	protected void getLocation() {
		// asynchronous, the result arrives in WPScallback
		wps.getLocation(
				auth, 
				WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP,
				WPScallback); 

		Log.i(TAG, "getLocation");
	}

	private static final String USERNAME = "YOUR_SKYHOOK_USERNAME" ;
	private static final String REALM = "YOUR_SKYHOOK_REALM"; 

}
