/*
 * Gathers device and user context for ad requests and usage reporting. An image provider, an
 * enhancements provider and a usage tracker are wired to one private preferences file, and their
 * logging is routed through log. The advertising id, location and address are cached in fields and
 * restored from those preferences when the fields are empty. They are refreshed at most every 30,
 * 10 and 2 minutes on a five-thread pool, with background results applied through the main-thread
 * Handler. Logging is on when the static flag is set or the "milelix" tag is loggable at debug
 * level.
 */
package com.cysario.adlib;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.inmobi.sdk.InMobiSdk;
import com.milelix.adusage.AdUsageTracker;
import com.milelix.enhancements.EnhancementsProvider;
import com.milelix.images.ImagesProvider;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import psm.advertising.androidsdk.PsmLog;

public final class AdsManager {
	
	private static AdsManager instance;
	
	/**
	 * Creates the single instance lazily from the application context, so a passed Activity is not
	 * retained. Later calls ignore their argument and return the same object.
	 */
	public static AdsManager from(Context context) {
		if(instance == null)
			instance = new AdsManager((Application) context.getApplicationContext());
		return instance;
	}

	/**
	 * Static so that log and setLoggingEnabled work before any instance exists.
	 */
	private static boolean loggingEnabled;
	
	/**
	 * Builds the three helpers over the shared preferences. The usage tracker gets callbacks that
	 * build its per-report device data, test connectivity and send its logging back here.
	 */
	public AdsManager(Application application) {
		log("AdsManager", "create : 6.1.1\n"
		+ "    Included SDKs :\n"
		+ "        AdMarvel   : "+AdMarvelUtils.getSDKVersion()
		+ "\n        Google     : "+ GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE+" !(15.0.1)"
		+ "\n        InMobi     : "+ InMobiSdk.getVersion()
		+ "\n        Millennial : 6.8.1 !(6.8.1)"
		+ "\n        Amazon     : "+ AdRegistration.getVersion()
		+ "\n        AerServ    : 3.1.2"
		+ "\n        PsmAd      : 6.1.1");
		
		this.application = application;
		this.prefs = application.getSharedPreferences("ads_manager_preferences", Context.MODE_PRIVATE);
		this.imagesProvider = new ImagesProvider(application) {
			
			@Override
			protected void log(String message, Throwable throwable) {
				AdsManager.log("ImagesProvider", message, throwable);
			}
		};
		this.enhancementsProvider = new EnhancementsProvider(prefs) {
			
			@Override
			protected void log(String message, Throwable throwable) {
				AdsManager.log("EnhancementsProvider", message, throwable);
			}
		};
		this.adUsageTracker = new AdUsageTracker(prefs, application.getFileStreamPath("ad_usage.cache")) {
			
			@Override
			protected CoreSendingData createCoreSendingData() {
				final CoreSendingData coreSendingData = new CoreSendingData();
				coreSendingData.guId = Utils.getGUID(application);
				coreSendingData.olaId = Preferences.getSimplePref(application, "ola_id", "");
				if (coreSendingData.olaId.length() == 0) {
					coreSendingData.olaId = Preferences.getSimplePref(application, "ads-product-name", "");
				}
				coreSendingData.mssId = Preferences.getMobileConsumerId(application);
				coreSendingData.platform = "Android";
				coreSendingData.adSdkVersion = "6.1.1";
				coreSendingData.appVersion = AdsManager.this.getAppVersion();
				coreSendingData.carrier = AdsManager.this.getCarrier();
				AdvertisingIdClient.Info info = AdsManager.this.getAdvertisingInfo();
				if(info != null) {
					coreSendingData.advertisingId = info.getId();
					coreSendingData.limitAdTrackingEnabled = info.isLimitAdTrackingEnabled() ? "true" : "false";
				}
				coreSendingData.version = String.valueOf(Build.VERSION.SDK_INT);
				coreSendingData.manufacturer = Build.MANUFACTURER;
				coreSendingData.devname = Build.MODEL;
				return coreSendingData;
			}
			
			@Override
			protected boolean noNetworkConnection() {
				return !Utils.isNetworkConnected(application);
			}
			
			@Override
			protected boolean isLoggingEnabled() {
				return AdsManager.isLoggingEnabled();
			}
			
			@Override
			protected void log(String message, Throwable throwable) {
				AdsManager.log("AdUsageTracker", message, throwable);
			}
		};
	}
	
	private final Application application;
	
	/**
	 * Runs the blocking advertising-id and geocoder lookups; their results are posted to
	 * mainHandler before the cached fields are changed.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final SharedPreferences prefs;
	
	private final ImagesProvider imagesProvider;
	
	ImagesProvider getImagesProvider() {
		return imagesProvider;
	}

	private final EnhancementsProvider enhancementsProvider;
	private final AdUsageTracker adUsageTracker;
	
	/**
	 * Sends the stage flag to both the enhancements provider and the usage tracker so they switch
	 * together.
	 */
	void setStageMode(boolean stageMode) {
        enhancementsProvider.setStageMode(stageMode);
		adUsageTracker.setStageMode(stageMode);
	}
	
    void setEnhancementsUpdateInterval(long updateIntervalMinutes) {
        // Converts minutes to milliseconds in long arithmetic: 15 minutes gives 15*60*1000 =
        // 900000 ms.
        enhancementsProvider.setUpdateIntervalMillis(updateIntervalMinutes*60l*1000l);
    }

    SimpleArrayMap<String, EnhancementsProvider.Enhancement> fetchEnhancements(String offerId) {
        return enhancementsProvider.fetchEnhancements(offerId);
    }

	/**
	 * Fills in the event's coordinates from getLocation, which may also start a refresh. The
	 * coordinates stay unset when location is unavailable or not permitted. The current session id
	 * is added before the tracker receives the event.
	 */
	void onAdUsageEvent(AdUsageTracker.Event event) {
		Location location = getLocation();
		if(location != null) {
			event.latitude = String.valueOf(location.getLatitude());
			event.longitude = String.valueOf(location.getLongitude());
		}
		event.sessionId = Utils.getSESSIONID(application);
		adUsageTracker.track(event);
	}
	
	void forceSendAdUsageData() {
		adUsageTracker.forceSend();
	}
	
	private static boolean isLoggingEnabled() {
		// Enabling the "milelix" tag at DEBUG level turns logging on regardless of the flag.
		return Log.isLoggable("milelix", Log.DEBUG) ? true : loggingEnabled;
	}
	
	/**
	 * Prefixes the message with its tag and writes everything under the single "milelix" tag at
	 * debug level, with the stack trace when a throwable is given.
	 */
	static void log(String tag, String message, Throwable throwable) {
		if(isLoggingEnabled()) {
			 String string = String.format("%s - %s", tag, message);
			 if(throwable != null)
				 Log.d("milelix", string, throwable);
			 else
				 Log.d("milelix", string);
		}
	}
	
	static void log(String tag, String message) {
		log(tag, message, null);
	}
	
	static void printStackTrace(Throwable throwable) {
		if(isLoggingEnabled()) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Applies one switch to this class, to the bundled ad SDK loggers and, on KitKat and later, to
	 * WebView contents debugging.
	 */
	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
		PsmLog.setEnabled(enabled);
		AdMarvelUtils.enableLogging(null, enabled ? 5657 : 0);
		InMobiSdk.setLogLevel(enabled ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled(enabled);
	}
	
	/**
	 * latestAdvertisingInfoUpdateTime holds the start time of the last refresh, so the initial 0
	 * forces a refresh on the first call.
	 */
	private AdvertisingIdClient.Info advertisingInfo = null;
	private long latestAdvertisingInfoUpdateTime = 0;
	
	/**
	 * Returns the cached info at once, restoring it from preferences when the field is empty. When
	 * more than 30 minutes (1,800,000 ms) have passed since the last refresh, it starts a
	 * background one. The result can therefore be stale, or null until the first refresh
	 * completes.
	 */
	AdvertisingIdClient.Info getAdvertisingInfo() {
		log("AdsManager", "getAdvertisingInfo");
		if(advertisingInfo == null && prefs.contains("advertising_id") && prefs.contains("advertising_limit_ad_tracking")) {
			log("AdsManager", "restore AdvertisingInfo");
			advertisingInfo = new AdvertisingIdClient.Info(prefs.getString("advertising_id", ""),
					prefs.getBoolean("advertising_limit_ad_tracking", false));
			log("AdsManager", "AdvertisingInfo restored "+advertisingInfo.toString());
		}
		if(System.currentTimeMillis() - latestAdvertisingInfoUpdateTime > (1000*60*30)) {
			log("AdsManager", "time for update AdvertisingInfo");
			executeAdvertisingInfoUpdate();
		}
		return advertisingInfo;
	}

	void executeAdvertisingInfoUpdate() {
		log("AdsManager", "update AdvertisingInfo");
		// The timestamp is set before the task runs, so calls made during the lookup do not queue
		// more refreshes; a failed lookup also waits the full 30 minutes.
		latestAdvertisingInfoUpdateTime = System.currentTimeMillis();
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Blocking Play services call, hence run on the pool thread; an exception is
					// only printed and leaves the cached info unchanged.
					final AdvertisingIdClient.Info result = AdvertisingIdClient.getAdvertisingIdInfo(application);
					if(result != null)
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Reads the old value before overwriting it; this call starts no
								// second refresh because the timestamp was just set.
								AdvertisingIdClient.Info previousInfo = getAdvertisingInfo();

								prefs.edit()
									.putString("advertising_id", result.getId())
									.putBoolean("advertising_limit_ad_tracking", result.isLimitAdTrackingEnabled())
									.apply();
								
								advertisingInfo = result;
								
								log("AdsManager", "AdvertisingInfo updated "+advertisingInfo.toString());
                                
                                // A first value, or a change in the id or the opt-out flag, clears
                                // the stored mobile consumer id and its request time, then asks
                                // PlacementManager to re-check ad targeting.
                                if(previousInfo == null || !previousInfo.getId().equals(advertisingInfo.getId()) || previousInfo.isLimitAdTrackingEnabled() != advertisingInfo.isLimitAdTrackingEnabled()) {
									log("AdsManager", "AdvertisingInfo changed - update mobile consumer");
									Preferences.setSimplePref(application, "last-mobileconsumer-request", 0);
									Preferences.setMobileConsumerId(application, "");
                                    PlacementManager.checkAdTargetUpdate(application);
                                }

                                // The enhancements provider receives the id after every successful
                                // refresh, changed or not.
                                enhancementsProvider.setAdvertisingId(advertisingInfo.getId());
							}
						});
					
				} catch (Exception e) {
					printStackTrace(e);
				}
			}
		});
	}
	
	private boolean hasPermission(String permission) {
		return application.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * True when the manager exists and the network or GPS provider is both permitted and enabled.
	 * When false, getLocation and getAddress return null even if cached values exist.
	 */
	private boolean isLocationSupportAndPermittedAndEnabled(LocationManager locationManager) {
		return locationManager != null
				&& (isNetworkAvailable(locationManager) || isGpsAvailable(locationManager));
	}
	
	private boolean isGpsAvailable(LocationManager locationManager) {
		return hasPermission(permission.ACCESS_FINE_LOCATION)
				&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private boolean isNetworkAvailable(LocationManager locationManager) {
		return hasPermission(permission.ACCESS_COARSE_LOCATION)
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	private Location location = null;
	private Address address = null;
	/**
	 * Start times of the last location and address refreshes; the initial 0 lets the first check
	 * refresh immediately.
	 */
	private long latestLocationUpdateTime = 0;
	private long latestAddressUpdateTime = 0;
	
	/**
	 * Receives both the last-known fix passed in by getLocation and the single updates requested
	 * on the main looper. Each non-null fix is saved as float coordinates, cached, and may start
	 * an address lookup.
	 */
	private final LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(final Location location) {
			
			if(location != null) {
				prefs.edit()
					.putFloat("location_latitude", (float) location.getLatitude())
					.putFloat("location_longitude", (float) location.getLongitude())
					.apply();
				
				AdsManager.this.location = location;
				
				log("AdsManager", "Location updated "+location.toString());
	
				// getAddress restores any saved address and already runs the address check. The
				// direct call after it still runs the check when location is not permitted, and is
				// held back by the 2-minute timestamp if a lookup has just started.
				getAddress();
				executeAddressUpdateIfNeeded();
				
			} else
				log("AdsManager", "update Location failed");
		}
	};
	
	/**
	 * Starts a geocoder lookup only when a location is known and more than 2 minutes (120,000 ms)
	 * have passed since the last attempt. There must also be no address, or one more than 0.0005
	 * degrees away in latitude or longitude, about 55 m of latitude.
	 */
	private void executeAddressUpdateIfNeeded() {
		if(location != null
				&& System.currentTimeMillis() - latestAddressUpdateTime > (1000*60*2)
				&& (address == null
				|| Math.abs(address.getLongitude() - location.getLongitude()) > 0.0005
				|| Math.abs(address.getLatitude() - location.getLatitude()) > 0.0005)) {

			log("AdsManager", "update Address");

			latestAddressUpdateTime = System.currentTimeMillis();
			executorService.execute(new Runnable() {
				
				@Override
				public void run() {
					
					List<Address> addresses = null;
					try {
						Geocoder geocoder = new Geocoder(application, Locale.US);
						// Blocking lookup on the pool thread, limited to one result; the location
						// field is read when the task runs, so a newer fix may be used.
						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						
					} catch (Exception e) {
						printStackTrace(e);
					}
					
					final Address resultAddress = addresses != null && addresses.size() > 0 ? addresses.get(0) : null;

					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(resultAddress != null) {
								// Stamps the address with the current location's coordinates, so
								// the 0.0005-degree check measures from where it was looked up
								// rather than from the geocoder's own point.
								resultAddress.setLatitude(location.getLatitude());
								resultAddress.setLongitude(location.getLongitude());
								
								SharedPreferences.Editor editor = prefs.edit();
								
								editor.putString("address_country_code", resultAddress.getCountryCode());
								editor.putString("address_admin_area", resultAddress.getAdminArea());
								editor.putString("address_locality", resultAddress.getLocality());
								editor.putString("address_postal_code", resultAddress.getPostalCode());
								editor.putFloat("address_latitude", (float) resultAddress.getLatitude());
								editor.putFloat("address_longitude", (float) resultAddress.getLongitude());
								
								editor.apply();
								
								address = resultAddress;
								
								log("AdsManager", "Address updated "+address.toString());

							} else
								log("AdsManager", "update Address failed");
						}
					});
				}
			});
		}
	}
	
	/**
	 * Returns null when no provider is permitted and enabled. Otherwise it restores a saved fix.
	 * At most every 10 minutes (600,000 ms) it applies the last known GPS fix, or else the network
	 * fix, synchronously through the listener. It then requests one fresh update, preferring the
	 * network provider. That update arrives later, so this call returns the value cached so far.
	 */
	Location getLocation() {
		log("AdsManager", "getLocation");
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		if(isLocationSupportAndPermittedAndEnabled(locationManager)) {
			if(location == null && prefs.contains("location_latitude") && prefs.contains("location_longitude")) {
				log("AdsManager", "restore Location");
				location = new Location(LocationManager.PASSIVE_PROVIDER);
				// A restored location has only float-precision coordinates and the passive
				// provider name; the -1 defaults are not used because both keys were checked.
				location.setLatitude(prefs.getFloat("location_latitude", -1));
				location.setLongitude(prefs.getFloat("location_longitude", -1));
				log("AdsManager", "Location restored "+location.toString());
			}
			
			if(System.currentTimeMillis() - latestLocationUpdateTime > (1000*60*10)) {
				log("AdsManager", "time for update Location");

				log("AdsManager", "update Location");
				latestLocationUpdateTime = System.currentTimeMillis();
				
				Location result = null;
				if(isGpsAvailable(locationManager)) {
					result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if(result == null && isNetworkAvailable(locationManager))
					result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(result != null)
					locationListener.onLocationChanged(result);
				
				if(isNetworkAvailable(locationManager)) {
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
				} else
					if(isGpsAvailable(locationManager))
						locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
			}
		} else {
			log("AdsManager", "getLocation - not supported or not permitted or provider disabled");
			return null;
		}
		return location;
	}
	
	/**
	 * Like getLocation but for the geocoded address. It returns null when location is unavailable,
	 * restores the saved fields only when a country code was stored, and may then start a refresh.
	 * The returned address can lag behind the current location.
	 */
	Address getAddress() {
		log("AdsManager", "getAddress");
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		if(isLocationSupportAndPermittedAndEnabled(locationManager)) {
			if(address == null && prefs.contains("address_country_code")) {
				log("AdsManager", "restore Address");
				address = new Address(Locale.US);
				address.setCountryCode(prefs.getString("address_country_code", null));
				address.setAdminArea(prefs.getString("address_admin_area", null));
				address.setLocality(prefs.getString("address_locality", null));
				address.setPostalCode(prefs.getString("address_postal_code", null));
				address.setLatitude(prefs.getFloat("address_latitude", 0));
				address.setLongitude(prefs.getFloat("address_longitude", 0));
				log("AdsManager", "Address restored "+address.toString());
			}
			executeAddressUpdateIfNeeded();
		} else {
			log("AdsManager", "getAddress - not supported or not permitted or provider disabled");
			return null;
		}
		return address;
	}
	
	String getCountryFromTelephonyService() {
		log("AdsManager", "getCountryFromTelephonyService");
		String result = null;
		try {
			TelephonyManager manager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null)
				result = !TextUtils.isEmpty(manager.getNetworkCountryIso()) ? manager.getNetworkCountryIso() : manager.getSimCountryIso();
		} catch (Exception e) {
			printStackTrace(e);
		}
		log("AdsManager", result != null ? "CountryFromTelephonyService "+result : "getCountryFromTelephonyService failed");
		return result;
	}
	
	String getCountryFromDeviceLocale() {
		log("AdsManager", "getCountryFromDeviceLocale");
		// Reads the configuration's primary locale; its country code may be empty.
		String result = application.getResources().getConfiguration().locale.getCountry();
		log("AdsManager", "CountryFromDeviceLocale "+result);
		return result;
	}
	
	private String userAgent = null;
	
	/**
	 * Builds a WebView once just to read its default user agent, then caches the string so later
	 * calls skip that cost.
	 */
	String getUserAgent() {
		if(userAgent == null)
			userAgent = new WebView(application).getSettings().getUserAgentString();
		return userAgent;
	}
	
	private String appVersion = null;
	
	/**
	 * Cached after the first lookup; a missing package gives "", which is cached too, so the
	 * lookup is not retried.
	 */
	String getAppVersion() {
		if(appVersion == null) {
			try {
				appVersion = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				printStackTrace(e);
				appVersion = "";
			}
		}
		return appVersion;
	}
	
	String getCarrier() {
		log("AdsManager", "getCarrier");
		String carrier = null;
		
		try {
			TelephonyManager manager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null)
				carrier = TextUtils.isEmpty(manager.getNetworkOperatorName()) ? manager.getNetworkOperator() : manager.getNetworkOperatorName();
		} catch (Exception e) {
			printStackTrace(e);
		}
		
		log("AdsManager", carrier != null ? "Carrier "+carrier : "getCarrier failed");

		return carrier;
	}
	
	// 0 = unknown, 1 = WiFi, 2 = WiMax, 3 = mobile unknown, 4 = 2G, 5 = 3G, 6 = 4G
	int getConnectionType() {
		log("AdsManager", "getConnectionType");

		int result = 0;
		
		// Without ACCESS_NETWORK_STATE, ConnectivityManager is never queried and the result stays
		// 0.
		if(hasPermission(permission.ACCESS_NETWORK_STATE)) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connectivityManager != null) {
					NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
						// Connection types not listed here, such as Ethernet or Bluetooth, leave
						// the result at 0.
						switch (activeNetworkInfo.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
							// Mobile networks are graded by radio subtype: EDGE gives 4, HSPA
							// gives 5, LTE gives 6, and any subtype not listed gives 3.
							switch (activeNetworkInfo.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								result = 4;
								log("AdsManager", "ConnectionType Mobile 2G");
								break;
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_UMTS:
								result = 5;
								log("AdsManager", "ConnectionType Mobile 3G");
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								result = 6;
								log("AdsManager", "ConnectionType Mobile 4G");
								break;
							default:
								result = 3;
								log("AdsManager", "ConnectionType Mobile unknown");
								break;
							}
							break;
						case ConnectivityManager.TYPE_WIFI:
							result = 1;
							log("AdsManager", "ConnectionType WiFi");
							break;
						case ConnectivityManager.TYPE_WIMAX:
							result = 2;
							log("AdsManager", "ConnectionType WiMax");
							break;
						}
					}
				}				
			} catch (Exception e) {
				printStackTrace(e);
			}
		}
		
		if(result == 0)
			log("AdsManager", "getConnectionType - not permitted or failed or not connected or unknown");

		return result;
	}
	
	String getDeviceLanguage() {
		log("AdsManager", "getLanguage");
		// Returns the language code of the primary locale.
		String result = application.getResources().getConfiguration().locale.getLanguage();
		log("AdsManager", "Language " + result);
		return result;
	}
}
