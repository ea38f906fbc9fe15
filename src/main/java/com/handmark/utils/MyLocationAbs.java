/*
 * Base for one-shot location requests: a subclass starts a lookup in getLocation and hands the
 * outcome to reportResult.
 */
package com.handmark.utils;

import android.location.Location;

import java.lang.ref.WeakReference;

public abstract class MyLocationAbs {

	public interface LocationResultCallback {
		public void handleLocation(Location location);
	}
	
	/**
	 * Weak, so a pending request does not keep the callback alive.
	 */
	private WeakReference<LocationResultCallback> locationResult;
	
	public void getLocation(LocationResultCallback callback){
		locationResult = new WeakReference<LocationResultCallback>(callback);
		getLocation();
	}
	
	protected abstract void getLocation();
	
	protected void reportResult(Location result){
		if(locationResult != null){
			LocationResultCallback callback = locationResult.get();
			if(callback != null){
				callback.handleLocation(result);
			}
			// Cleared so each request is answered at most once; later reports are dropped.
			locationResult = null;
		}
	}
}
