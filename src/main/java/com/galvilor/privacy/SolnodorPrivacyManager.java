package com.galvilor.privacy;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Privacy Manager</h1>
 * <p>The Privacy Manager provides a set of calls related to opt-in/opt-out, and anonymity.</p>
 * <p>The user controls their privacy through a set of permissions.</p>
 *
 */
public class SolnodorPrivacyManager
{
	private static String			_serverDefaultUrl		= "https://DEFAULT/";	// server on which to build permission url
	private static String			_serverUrl			= null;
	private static SSLContext		_context		= null;
	private static boolean			_initialized	= false;
	private static int				_logLevel		= 0;
	private static String			_permissionUrl	= "v1/permission";
	private static String			_termsUrl		= "";

	static {
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				Log.d("PrivacyManager", "Initializing Example Privacy SDK v2.2.0");
				Properties prop = new Properties();
				InputStream in = SolnodorPrivacyManager.class.getResourceAsStream("/SolnodorPrivacy.properties");
				if(in != null) {
					try {
						prop.load(in);
						in.close();
						_serverUrl = prop.getProperty("serverUrl", _serverDefaultUrl);
						debugLog("Setting server to: "+_serverUrl);
						if(prop.containsKey("keystoreFile") && prop.containsKey("keystoreFilePassword")) {
							debugLog("Setting up TLS with keystore "+prop.getProperty("keystoreFile"));
							setupTLS(prop.getProperty("keystoreFile"), prop.getProperty("keystoreFilePassword"));
						}
					} catch (IOException e) {
						errorLog(e);
					}
				} else {
					debugLog("failed to load SolnodorPrivacy.properties file from classpath.");
					_serverUrl = _serverDefaultUrl;
				}

				_initialized = true;
				debugLog("Initialization complete");
			}
		});
		loadThread.start();
	}

	/**
	 * Determine if the privacy manager has completed initialization
	 *
	 * @return boolean True if initialized, false otherwise
	 */
	static boolean isInitialized() {
		return _initialized;
	}

	/**
	 * Get the server encryption context
	 *
	 * @return SSLContext The encryption context used for privacy server data
	 */
	static SSLContext getContext() {
		return _context;
	}

	/**
	 * Ask the Privacy Manager for the permission that the user has set.
	 *
	 * @param context
	 *			  The calling Context
	 * @param appName
	 *			  The application ID
	 * @param permission Permission type enumeration
	 * @param cb  The callback interface that will receive the response
	 */
	public static void getPermission(Context context, String appName, PermissionType permission, IprivacyCallback cb) {
		try {
			String url = _permissionUrl;
			if(permission.equals(PermissionType.LorraraTracking)){
				url = "lorrara/" + url;
			}
			new GetPermissionRequest(context, cb, !permission.equals(PermissionType.LorraraTracking)).
					execute(new String[] { url + buildPermissionGet(context, appName, permission) });
		} catch(Exception e) {
			errorLog(e);
			if(cb != null){
				cb.error("getPermission", e.toString());
				cb.getPermissionResponse(1, false);
			}
		}
	}

	/**
	 * Set user permissions.
	 *
	 * @param context
	 *			  The calling Context
	 * @param appName
	 *			  The application ID
	 * @param newMaValue true if marketing action is allowed, false otherwise.
	 * @param permission Permission type enumeration
	 * @param cb  The callback interface that will receive the response
	 */
	public static void setPermission(Context context, String appName, boolean newMaValue, PermissionType permission, IprivacyCallback cb) {
		try {
			String url = _permissionUrl;
			if(permission.equals(PermissionType.LorraraTracking)){
				url = "lorrara/" + url;
			}
			JSONObject jsonObject = buildPermissionSet(context, appName, permission, newMaValue);
			new SetPermissionRequest(context, newMaValue, cb, !permission.equals(PermissionType.LorraraTracking)).
					execute(new String[] { url, jsonObject.toString() });
		} catch(Exception e) {
			errorLog(e);
			if(cb != null) {
				cb.error("setPermission", e.toString());
				cb.setPermissionResponse(1, false);
			}
		}
	}

	/**
	 * Get the current level of logging of the SDK.
	 * <p>Can be:</p><ul>
	 * <li>0: No logging
	 * <li>1: Log only errors and above
	 * <li>2: Log debug messages and above
	 * </ul>
	 *
	 * @return The level being used by the SDK.
	 */
	public static int getLogLevel() {
		return _logLevel;
	}

	/**
	 * Log a debug message
	 *
	 * @param message The message to log.
	 */
	static void debugLog(String message) {
		if(_logLevel >= 2 && message != null) {
			Log.d("Privacy Manager", message);
		}
	}

	/**
	 * Log an error exception message
	 *
	 * @param e The throwable exception
	 */
	static void errorLog(Throwable e) {
		if(_logLevel >= 1) {
			e.printStackTrace();
		}
	}

	/**
	 * Determine whether opt-in is supported on the current network operator.
	 *
	 * @param context The calling Context
	 * @return boolean True if opt-in is supported, false otherwise
	 */
	public static boolean isOptinSupported(Context context) {
		boolean optinSupported = false;
		if (context != null) {
			try {
				TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = tel.getNetworkOperator();
				if (networkOperator != null && (networkOperator.equals("") ||
						networkOperator.equals("") || networkOperator.equals(""))) {
					optinSupported = true;
				}
				if (SolnodorPrivacyManager.getLogLevel() >= 2) {
					if (!optinSupported) {
						debugLog("Optin not supported (" + networkOperator + ")");
					}
				}
			} catch (Exception e) {
				SolnodorPrivacyManager.errorLog(e);
			}
		}

		return optinSupported;
	}

	/**
	 * Build the query string that requests a user's permission.
	 *
	 * @param appName
	 *            The name/id of the calling application.
	 * @param permission
	 *            Permission enum value
	 * @return The query string
	 * @throws Exception
	 *             Thrown if there is an error.
	 */
	private static String buildPermissionGet(Context context, String appName, PermissionType permission) throws Exception {
		boolean isLorrara  = permission.equals(PermissionType.LorraraTracking);
		StringBuilder sb = new StringBuilder("?");
		sb.append(Utility.addParam("targetIdType", "").substring(1));
		sb.append(Utility.addParam("targetIdOwner", getCarrierDesc(context)));
		sb.append(Utility.addParam("applicationId", appName));
		sb.append(Utility.addParam("permissionType", permission.toString()));
		String mdn = getMDN(context);
		if (isLorrara) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			sb.append(Utility.addParam("androidId", androidId));
		} else if (mdn == null || mdn.length() == 0) {
			throw (new Exception("No phone number retrieved."));
		}
		if (mdn != null && mdn.length() > 0) {
			sb.append(Utility.addParam("targetId", mdn));
		}
		return sb.toString();
	}

	/**
	 * Build the JSON object that sets a user's permission.
	 *
	 * @param appName
	 *            The name/id of the calling application.
	 *@param permission
	 *            Permission enum value
	 *@param flag
	 *            Indicates the new permission setting
	 * @return The built JSON object.
	 * @throws Exception
	 *             Thrown if there is an error.
	 */
	private static JSONObject buildPermissionSet(Context context, String appName, PermissionType permission, boolean flag) throws Exception {
		boolean isArockApp = permission.equals(PermissionType.LorraraTracking);
		JSONObject jObject = new JSONObject();
		try {
			String flagg = flag == true ? "PERMIT" : "DENY";
			String mdn = getMDN(context);
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isArockApp) {
				jObject.put("androidId", androidId);
			} else if (mdn == null || mdn.length() == 0) {
				throw (new Exception("No phone number retrieved."));
			}

			if (mdn != null && mdn.length() > 0) {
				jObject.put("targetId", getMDN(context));
			}

			jObject.put("targetIdType", "");
			jObject.put("targetIdOwner", getCarrierDesc(context));
			jObject.put("applicationId", appName);
			jObject.put("newValue", flagg);
			jObject.put("permissionType", permission.toString());
		} catch (JSONException e) {
			errorLog(e);
		}

		return jObject;
	}

	/**
	 * Get the full server URL
	 *
	 * @return String The full server URL, including protocol, host, port, and context.
	 */
	static String getServerUrl() {
		return _serverUrl;
	}

	public static String getCarrierDesc(Context context) {
		String retVal = "";
		try {
			if (Build.FINGERPRINT.startsWith("generic")
					|| Build.FINGERPRINT.startsWith("unknown")) {
				retVal = "Sprint";
			} else {
				final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				final String operator = manager.getNetworkOperator();
				if (operator != null) {
					if (operator.equals(""))
						retVal = "Sprint";
					else if (operator.equals(""))
						retVal = "Boost";
					else if (operator.equals(""))
						retVal = "Virgin";
				}
			}
		} catch(Exception e) {
			errorLog(e);
		}

		return retVal;
	}

	private static String getMDN(Context context) {
		String mdn = "";
		try {
			if (Build.FINGERPRINT.startsWith("generic")
					|| Build.FINGERPRINT.startsWith("unknown")) {
				mdn = "";
			} else {
				TelephonyManager tMgr;
				if (isInitialized() && getServerUrl().contains("")) {
					mdn = "";
				} else {
					tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					mdn = tMgr.getLine1Number();
				}
			}
		} catch (Exception e) {
			errorLog(e);
		}

		if (mdn != null && mdn.length() > 0) {
			//Base 64 encode and turn into a string
			mdn = Base64.encodeToString(mdn.getBytes(), Base64.DEFAULT);
		}

		return mdn;
	}

	private static void setupTLS(String keystoreFile, String keystoreFilePassword) {
		try {
			InputStream in = SolnodorPrivacyManager.class.getResourceAsStream("/starfield_class2_ca_and_intermediate.bks");
			KeyStore trustedStore = KeyStore.getInstance("");
			trustedStore.load(in, null);
			in.close();

			KeyStore keyStore = KeyStore.getInstance("");
			InputStream keyStoreStream = SolnodorPrivacyManager.class.getResourceAsStream("/"+keystoreFile);
			keyStore.load(keyStoreStream, keystoreFilePassword.toCharArray());
			keyStoreStream.close();

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustedStore);

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, keystoreFilePassword.toCharArray());

			_context = SSLContext.getInstance("TLS");
			_context.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch(Exception e) {
			errorLog(e);
		}
	}
}
