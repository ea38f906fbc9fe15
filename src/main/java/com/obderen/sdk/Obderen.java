package com.obderen.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Entry point of the Obderen SDK. Holds the SDK configuration and displays or
 * caches the AppWall.
 * 
 */
public class Obderen {

	public enum WallDisplayType {
		POPUP, FULL_SCREEN
	};
	
	private static Obderen obderen;
	
	private UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();

	private final AppWallMarkupCache appWallCache = new AppWallMarkupCache();
	private final InterstitialCacheMgr adCacheMgr= new InterstitialCacheMgr();
	
	private int siteId;
	private boolean cacheIndicatorEnabled = false;
	private boolean hardwareAcceleratedWall = true;
	private boolean usageTrackingInitialized = false;
	
	private String appWallUrl;
	private String adServerUrl;
	private String loyalUserUrl;
	private String installTrackingUrl;
	private String userDataUrl;

	public static synchronized Obderen getObderen() {
		if (obderen == null) { obderen = new Obderen(); }
		
		return obderen;
	}	
	/**
	 * Create the Obderen object, reading the server URLs from the bundled
	 * properties file and falling back to the production servers.
	 */
	private Obderen() {
		URL configValuesUrl = this.getClass().getResource("/com/obderen/config/ObderenConfig.properties");
		Properties configValuesProperties = new Properties();
		InputStream stream = null;

		try {
			stream = configValuesUrl.openStream();
			configValuesProperties.load(stream);
			appWallUrl = configValuesProperties.getProperty("appwall.url");
			if (appWallUrl == null || appWallUrl.trim().equals("")) {
				//If there is no value specified in the properties file, use the production URL.
				appWallUrl = "http://discoverapps.obderen.com/";
			}
			adServerUrl = configValuesProperties.getProperty("adserver.url");
			if (adServerUrl == null || adServerUrl.trim().equals("")) {
				//If there is no value specified in the properties file, use the production URL.
				adServerUrl = "http://ads.obderen.com/";
			}
			loyalUserUrl = configValuesProperties.getProperty("loyal.user.url");
			if (loyalUserUrl == null || loyalUserUrl.trim().equals("")) {
				loyalUserUrl = "http://sdkdata.obderen.com/";
			}

			installTrackingUrl = configValuesProperties.getProperty("install.tracking.url");
			if (installTrackingUrl == null || installTrackingUrl.trim().equals("")) {
				installTrackingUrl = "https://ads.obderen.com/";
			}

			userDataUrl = loyalUserUrl;
		} catch (Exception exp) {
			ObderenLogger.e("com.obderen.sdk", "Property initialization error: " + exp.getMessage());
			ObderenLogger.i("com.obderen.sdk", "Using default production servers for Obderen configuration");
			// default values in case we cannot read the property file
			appWallUrl = "http://discoverapps.obderen.com/";
			adServerUrl = "http://ads.obderen.com/";
			loyalUserUrl = "http://sdkdata.obderen.com/";
			installTrackingUrl = "https://ads.obderen.com/";
			userDataUrl = loyalUserUrl;
		} finally {
			try {
				if(stream != null){
					stream.close();
				}
			} catch (IOException e) {
				ObderenLogger.w("com.obderen.sdk", "Unable to close properties stream. " + e.getMessage());
			}
		}
	}

	/**
	 * Cache an AppWall for later display.
	 * 
	 * @param context
	 * @throws IllegalStateException
	 */
	public void cacheAppWall(Context context) throws IllegalStateException {
		AppWallHelper awHelper = new AppWallHelper();
		awHelper.setSiteId(siteId);
		awHelper.setAppWallCache(appWallCache);
		awHelper.cacheAppWall(context);
	}

	/**
	 * Trigger an Activity for the AppWall. If App Wall HTML has already been
	 * cached, it will be loaded as markup into the Activity's WebView. If not,
	 * the Activity's WebView will load the App Wall from the server. Afterwards
	 * the AppWall is cached again for the next wall display.
	 * 
	 * @param context
	 * @throws IllegalStateException
	 */
	public void displayWall(Context context, WallDisplayType wallDisplayType) throws IllegalStateException {
		AppWallHelper awHelper = new AppWallHelper();
		awHelper.setSiteId(siteId);
		awHelper.setAppWallUrl(appWallUrl);
		awHelper.setAppWallCache(appWallCache);
		awHelper.setCacheIndicatorEnabled(cacheIndicatorEnabled);
		awHelper.setHardwareAcceleratedWall(hardwareAcceleratedWall);

		awHelper.displayWall(context, wallDisplayType);
	}

	public int getSiteId() {
		return siteId;
	}
	
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setHardwareAcceleratedWall(boolean hardwareAcceleratedWall) {
		this.hardwareAcceleratedWall = hardwareAcceleratedWall;
	}
		
	String getAppWallUrl() {
		return this.appWallUrl;
	}
	
	String getInstallTrackingUrl() {
		return installTrackingUrl;
	}
}
