package com.admarvel.android.admarvelamazonadapter;

/**
 * Stores the current version of this adapter.
 */
class AdapterVersion {
	
	static String version = "2.6.0";
	
}
