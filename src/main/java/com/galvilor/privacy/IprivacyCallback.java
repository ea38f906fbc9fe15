package com.galvilor.privacy;

/**
 * Callback interface for SDK calls to get and set privacy permissions.
 */
public interface IprivacyCallback {

	/**
	 * Callback to retrieve the current privacy permissions
	 * @param statusCode returnCode
	 * @param maFlag Permission response
	 */
	void getPermissionResponse(int statusCode, boolean maFlag);

	/**
	 * Callback to retrieve when privacy permssions are set.
	 * @param statusCode returnCode
	 * @param pFlag Permission response
	 */
	void setPermissionResponse(int statusCode, boolean pFlag);

	/**
	 * Callback indicating that the privacy feature is not supported.
	 */
	void onNotSupported();

	/**
	 * Callback indicating that the user is not eligible for privacy feature.
	 */
	void onIneligible();

	/**
	 * Callback indicating that an error has occurred during privacy calls.
	 * @param method The method that failed.
	 * @param message The error message.
	 */
	void error(String method, String message);
}
