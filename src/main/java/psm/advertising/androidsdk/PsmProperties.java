/*
 * Holds the ad SDK's shared settings in static fields, reading server address, ad space, refresh
 * interval and timeouts from a shared preferences file with built-in defaults. It also caches the
 * status bar and navigation bar heights and display density, all captured once by init. Every
 * preference getter and getStatusBarHeight go through assertInit, so init must run before any of
 * them. The display size helpers need no init: they query the WindowManager on each call and
 * convert pixels to dp with dpFromPx.
 */
package psm.advertising.androidsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PsmProperties {
	
	/**
	 * Null until init runs; assertInit uses it as the initialization flag.
	 */
	private static SharedPreferences _preferences;
	/**
	 * Stays 0 when the platform resource lookup finds nothing.
	 */
	private static int _statusBarHeight = 0;
    private static int _navBarHeight = 0;
	private static int _dpi;
	
	
	public static String getServerUrl() {
		assertInit();
		return _preferences.getString("SERVER_URL", "http://sdk.adgateway.example/adgateway/adgateway");
	}
	
	public static void setServerUrl(String url) {
		assertInit();
		_preferences.edit().putString("SERVER_URL", url).apply();
	}
	
	public static String getAdSpace() {
		assertInit();
		return _preferences.getString("AD_SPACE", "MRAID2_AG");
	}
	
	public static int getAdRefreshIntervalSeconds() {
		assertInit();
		return _preferences.getInt("AD_REFRESH_INTERVAL", 60);
	}
	
	public static int getRequestTimeoutMs() {
		assertInit();
		return _preferences.getInt("REQUEST_TIMEOUT", 5000);
	}
	
	public static int getConnectionTimeoutMs() {
		assertInit();
		return _preferences.getInt("CONNECTION_TIMEOUT", 5000);
	}
	
	@SuppressWarnings("deprecation")
	public static void init(WindowManager wm, Context context){
		// Only the first call does any work; later calls keep the first context's preferences and
		// measurements.
		if(_preferences==null){
			_preferences = context.getSharedPreferences("psm.properties", Context.MODE_MULTI_PROCESS);
			
			 DisplayMetrics displayMetrics = new DisplayMetrics();
			 wm.getDefaultDisplay().getMetrics(displayMetrics);
			 
			// getIdentifier returns 0 when the resource does not exist, hence the > 0 check before
			// reading the size.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0)
	        {
	            _statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
	        }
	        
	        resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	        if (resourceId > 0)
	        {
	        	_navBarHeight = context.getResources().getDimensionPixelSize(resourceId);
	        }
			
			_dpi = displayMetrics.densityDpi;
		}
	}
	
	public static int getStatusBarHeight() {
		assertInit();
		return _statusBarHeight;
	}
	
	/**
	 * Converts with the passed context's current density, not the dpi cached by init.
	 */
	public static float getStatusBarHeightDp(Context context) {
		return dpFromPx(context, getStatusBarHeight());
	}
	
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(WindowManager wm){
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		return dm.widthPixels;
	}
	
	public static float getDisplayWidthDp(Context context, WindowManager windowManager) {
		return dpFromPx(context, getDisplayWidth(windowManager));
	}
	
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(WindowManager wm){
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		return dm.heightPixels;
	}
	
	public static float getDisplayHeightDp(Context context, WindowManager windowManager) {
		return dpFromPx(context, getDisplayHeight(windowManager));
	}
	
	/**
	 * Divides by the density scale, for example 150 px at density 1.5 gives 100 dp.
	 */
	public static  float dpFromPx(final Context context, final float px) {
	    return px / context.getResources().getDisplayMetrics().density;
	}
	
	private static void assertInit(){
		if(_preferences==null){
			throw new IllegalStateException("You must call init before using PsmProperties");
		}
	}
	
}
