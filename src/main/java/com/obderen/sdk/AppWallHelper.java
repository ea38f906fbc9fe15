package com.obderen.sdk;

import android.content.Context;
import android.content.Intent;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenClientImpl;

/**
 * This class is responsible for using the cache and displaying the Obderen AppWall. 
 * 
 */
class AppWallHelper {
	
	private AppWallMarkupCache appWallCache;
	private String appWallUrl;
	private boolean hardwareAcceleratedWall;
	private boolean cacheIndicatorEnabled = false;
	private int siteId;

	public AppWallHelper() {}
	
	/**
	 * Trigger an Activity for the AppWall. If App Wall HTML has already been
	 * cached, it will be loaded as markup into the Activity's WebView. If not,
	 * the Activity's WebView will load the App Wall from the server. Afterwards
	 * the AppWall is cached again for the next wall display.
	 * 
	 * @param context
	 * @throws IllegalStateException
	 */
	public void displayWall(Context context, Obderen.WallDisplayType wallDisplayType) throws IllegalStateException {
		
		if (siteId <= 0 ) {
			throw new IllegalStateException("siteId must have a value greater than 0 before displayWall can be used");
		}
		
		try {
			String awMarkupCache = getCacheForWallHelper();
			
			startWallActivity(context, wallDisplayType, awMarkupCache);
			cacheAppWall(context);
			
		} catch (Exception e) {
			ObderenLogger.e("com.obderen.sdk", "Exception displaying AppWall: " + e.getMessage());
		}
	}
	
	/**
	 * Cache the App Wall for later display
	 * 
	 * @param context
	 * @throws IllegalStateException
	 */
	public void cacheAppWall(Context context) throws IllegalStateException {
		
		if (!ConnectionManager.isActiveConnection(context)) {
			ObderenLogger.i("com.obderen.sdk", "No internet connection to cache the AppWall");
		} else {
			AppWallConfig appWallConfig = ConfigFactory.createAppWallConfig(context);

			appWallCache.setAppWallConfig(appWallConfig);
			appWallCache.setAppWallHelper(this);
			
			cacheAppWall(appWallConfig);
			
		}
	}
	

	public void cacheAppWall(AppWallConfig appWallConfig) throws IllegalStateException {
		
		if (siteId <= 0 ) {
			throw new IllegalStateException("siteId must have a value greater than 0 before AppWall requeset can be created");
		}
		
		// Cache it 
		AsyncAppWallCache async = new AsyncAppWallCache(appWallCache, appWallConfig);
		async.execute();
		
	}

	/**
	 * Use the cached AppWall markup in order to display it.
	 *
	 * @return the cached markup, or null if there is none or it has expired;
	 *         markup that is returned is cleared from the cache
	 */
	private String getCacheForWallHelper() {
		String awCache = null;
		boolean purgeCache = false;
		
		try {
			awCache = appWallCache.getMarkup();
			purgeCache = (awCache != null);

		} catch (ExpiredCacheException e) {
			ObderenLogger.w("com.obderen.sdk", "AppWall cache has expired and will not be used during display");
		} finally {
			if (purgeCache) {
				appWallCache.clear();
			}
		}

		return awCache;
	}

	private void startWallActivity(Context context, Obderen.WallDisplayType wallDisplayType, String cacheString) {
		
		Intent wallIntent;
		switch (wallDisplayType) {
			case POPUP:
				ObderenLogger.i("com.obderen.sdk", "Using Popup display type for AppWall");
				wallIntent = new Intent(context, DisplayAppWallActivity.class);
				break;
			case FULL_SCREEN:
				ObderenLogger.i("com.obderen.sdk", "Using Fullscreen display type for AppWall");
				wallIntent = new Intent(context, DisplayFullscreenAppWallActivity.class);
				break;
			default:
				throw new UnsupportedOperationException("Unsupported Display Type: " + wallDisplayType.toString());
		}
		
		wallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	wallIntent.putExtra("com.obderen.sdk.APP_WALL_ENABLE_HW_ACCEL_EXTRA", isHardwareAcceleratedWall());
		wallIntent.putExtra("com.obderen.sdk.APP_WALL_BASE_URL_EXTRA", getAppWallUrl());
		if (cacheString != null) { 
			wallIntent.putExtra("com.obderen.sdk.APP_WALL_MARKUP_CACHE_EXTRA", cacheString);
			wallIntent.putExtra("com.obderen.sdk.APP_WALL_CACHE_INDICATOR_ENABLED", isCacheIndicatorEnabled());
		} else {
			// No cached markup: pass the request URL so the activity loads the AppWall itself.
			ObderenClientImpl obderenClient = new ObderenClientImpl();
			String appWallRequest = obderenClient.getAppWallRequestString(ConfigFactory.createAppWallConfig(context));
			
			wallIntent.putExtra("com.obderen.sdk.APP_WALL_URL_EXTRA", appWallRequest);
		}
		
		context.startActivity(wallIntent);
	}

	public boolean isHardwareAcceleratedWall() {
		return hardwareAcceleratedWall;
	}

	public void setHardwareAcceleratedWall(boolean hardwareAcceleratedWall) {
		this.hardwareAcceleratedWall = hardwareAcceleratedWall;
	}

	public String getAppWallUrl() {
		return appWallUrl;
	}

	public void setAppWallUrl(String appWallUrl) {
		this.appWallUrl = appWallUrl;
	}

	public void setAppWallCache(AppWallMarkupCache appWallCache) {
		this.appWallCache = appWallCache;
	}

	public void setSiteId(int siteId) {
		this.siteId  = siteId;
	}
	
	public boolean isCacheIndicatorEnabled() {
		return cacheIndicatorEnabled;
	}
	
	public void setCacheIndicatorEnabled(boolean cacheIndicatorEnabled) {
		this.cacheIndicatorEnabled = cacheIndicatorEnabled;
	}
}
