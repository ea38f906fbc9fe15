package com.obderen.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenHttpApiParameters;

/**
 * 
 * This factory consolidates logic for the configuration of the AppWall.
 */
class ConfigFactory {
	
	private final static UsageTrackingParameterBuilder parameterBuilder = new UsageTrackingParameterBuilder();
	private static String userAgentHeader;
	
	/**
	 * Create the AppWallConfig object, which contains params for usage tracking, and injected values for site id and url.
	 * The WebView user agent is looked up once and reused.
	 * 
	 * @param context
	 * @return the new AppWallConfig
	 */
	public static AppWallConfig createAppWallConfig(Context context) {
		
		if (userAgentHeader == null) {
			WebView appWallWebView = new WebView(context);
			String userAgentHeader = appWallWebView.getSettings().getUserAgentString();
			ConfigFactory.setUserAgentHeader(userAgentHeader);
		}
		
		ObderenHttpApiParameters params = parameterBuilder.buildObderenHttpApiParametersForGetAds(context);

		AppWallConfig config = new AppWallConfig(Obderen.getObderen().getSiteId(), Obderen.getObderen().getAppWallUrl(), userAgentHeader, params);
		
		return config;
	}
	
	private static void setUserAgentHeader(String userAgentHeader){
		ConfigFactory.userAgentHeader = userAgentHeader;
	}
}
