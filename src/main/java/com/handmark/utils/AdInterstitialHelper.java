/*
 * Decides whether interstitial ads are shown and keeps that decision in AppPreferences. The static
 * initializer runs once, on first use of the class. For a non-premium app it sets the config flag
 * and, if no country value has been stored yet, looks up the country code. GSM phones use the
 * network country ISO. CDMA, no-phone and SIP devices get a location, which is then
 * reverse-geocoded on a new thread. The result is stored as 2 for US or unknown, and 1 otherwise.
 * isEnabledAdInterstitial returns true only when the app is not premium, the flag is set and the
 * stored value is 1.
 */
package com.handmark.utils;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInterstitialHelper {
	/**
	 * Received runs on the caller's thread in the GSM case and on the geocoding worker thread in
	 * the location case.
	 */
	private interface OnGetCodeCallback {
		public void Received(String isoCode);
	};
	private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
	private static final String key_ad_config_enabled_adinterstitial = "key_ad_config_enabled_adinterstitial"; 
	private static final String key_enabled_adinterstitial = "key_enabled_adinterstitial_country";
	private static final String USA_ISO = "US";
	/**
	 * The static field holds a strong reference to the location callback until the geocoding
	 * thread clears it in its finally block.
	 */
	private static MyLocationAbs.LocationResultCallback location_callback; 
	
	static{
		checkEnabledAdInterstitial();
	}
	
	private static void checkEnabledAdInterstitial(){
		if(!CheckPremiumHelper.isAppPremium()){
			System.out.println("ADINTERSTITIAL checkEnabledAdInterstitial");
			AppPreferences.putBoolean(key_ad_config_enabled_adinterstitial, true);
			int country = AppPreferences.getInt(key_enabled_adinterstitial, 0);
			// 0 is the default, meaning no value has been stored yet. Once 1 or 2 is stored, later
			// process starts skip the lookup.
			if(country <= 0){
				System.out.println("ADINTERSTITIAL start get iso code");
				OnGetCodeCallback iso_code_callback = new OnGetCodeCallback(){
					@Override
					public void Received(String isoCode) {
						System.out.println("ADINTERSTITIAL iso code "+isoCode);
						// Null or "US" in any letter case maps to 2, which disables the ads. For
						// example, "us" gives 2 and "de" gives 1.
						int country = (isoCode == null || isoCode.toUpperCase().equals(USA_ISO)) ? 2 : 1;
						AppPreferences.putInt(key_enabled_adinterstitial, country);
					}
				};
				TelephonyManager tm = (TelephonyManager) TweetCasterApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getPhoneType()) {
					case (TelephonyManager.PHONE_TYPE_CDMA):
					case (TelephonyManager.PHONE_TYPE_NONE):
					case (TelephonyManager.PHONE_TYPE_SIP):{
						getLocationForGeoCoder(iso_code_callback);
						break;
					}
					case (TelephonyManager.PHONE_TYPE_GSM):{
						String country_iso = tm.getNetworkCountryIso();
						iso_code_callback.Received(country_iso);
						break;
					}
				}
			}
		}
	}

	private static void getLocationForGeoCoder(final OnGetCodeCallback callback) {
		final Context context = TweetCasterApplication.getApplication();
		MyLocationSystem ls = new MyLocationSystem(context);
		location_callback = new MyLocationAbs.LocationResultCallback(){
			@Override
			public void handleLocation(Location location) {
				getIsoCodeFromGeoCoder(location, callback);
			}
		};
		ls.getLocation(location_callback );
	}
	
	private static void getIsoCodeFromGeoCoder(final Location location, final OnGetCodeCallback callback) {
		// A null location ends the lookup silently: the callback is never called and the stored
		// value stays 0, which keeps the ads off.
		if(location!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection con = null;
					try{
						// For example, latitude 40.7 and longitude -74.0 produce
						// "...latlng=40.7,-74.0&sensor=false".
						String url = GEOCODE_URL + location.getLatitude() + "," +location.getLongitude() +"&sensor=false";
					    URL uri = new URL(url);
					    con = (HttpURLConnection) uri.openConnection();
					    con.setConnectTimeout(30000);
					    con.setReadTimeout(30000);
					    con.setRequestMethod("GET");
					    String str_result = Helper.convertStreamToString(con.getInputStream()).trim();
					    // Only the first geocode result is used. An empty results array throws,
					    // which leads to Received(null) and the value 2.
					    JSONArray address_components = new JSONObject(str_result).getJSONArray("results").getJSONObject(0).getJSONArray("address_components"); 
					    String short_name = null;
					    for(int i=0; i<address_components.length(); i++){
					    	// "types" is read as the text of the JSON array, so this is a
					    	// substring test. If several components match, the last one wins.
					    	if(address_components.getJSONObject(i).getString("types").contains("country")){
					    		short_name = address_components.getJSONObject(i).getString("short_name");
					    	}
					    }
					    if(callback != null){
					    	callback.Received(short_name);
					    }
					}catch(Throwable t){
						t.printStackTrace();
					    if(callback != null){
					    	callback.Received(null);
					    }
					}finally{
						if(con != null){
							con.disconnect();
						}
						location_callback = null;
					}
				}
			}).start();
		}
	}
	
	public static boolean isEnabledAdInterstitial(){
		if(!CheckPremiumHelper.isAppPremium()){
			boolean ad_config_enabled = AppPreferences.getBoolean(key_ad_config_enabled_adinterstitial, false);
			int country = AppPreferences.getInt(key_enabled_adinterstitial, 0);
			// Stored values of 2 or 0 both count as disabled.
			return ad_config_enabled && country==1;
		}else return false;
	}
	
}
