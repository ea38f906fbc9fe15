/*
 * Runs on an AsyncTask background thread: it fetches AppWall markup through ObderenClientImpl and
 * stores it in the MarkupCache it was given. Success and failure are only logged; no result is
 * returned.
 */
package com.obderen.sdk;

import android.os.AsyncTask;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;

/**
 * Fetches the AppWall markup in the background and stores it in the cache.
 * 
 */
class AsyncAppWallCache extends AsyncTask<Void, Integer, Void> {
	
	private final MarkupCache markupCache;
	
	private final AppWallConfig appWallConfig;

	public AsyncAppWallCache(MarkupCache markupCache, AppWallConfig appWallConfig) {
		this.markupCache = markupCache;
		this.appWallConfig = appWallConfig;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		// Clearing first means readers see no markup while the request runs, and none at all if it
		// fails.
		markupCache.clear();
		try {
			ObderenClientImpl client = new ObderenClientImpl();
			String response = client.getAppWallMarkup(appWallConfig);
			
			markupCache.setMarkup(response);
			ObderenLogger.d("com.obderen.sdk", "Appwall markup cache success");
		} catch (Exception e) {
			ObderenLogger.i("com.obderen.sdk", "Error retrieving AppWall markup for caching: " + e.getMessage());
		}
		return null;
	}

}
