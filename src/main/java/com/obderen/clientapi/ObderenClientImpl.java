/*
 * Turns an AppWallConfig into request parameters and hands them to a new AppWallProviderImpl.
 * getAppWallMarkup asks the provider to fetch the markup using the config's URL and User-Agent.
 * getAppWallRequestString only asks the provider for the GET request string.
 */
package com.obderen.clientapi;

public class ObderenClientImpl implements ObderenClient {
	
	public String getAppWallMarkup(AppWallConfig appWallConfig) {
		ObderenHttpApiParameters params = createParamsForGetAppWall(appWallConfig);
		AppWallProviderImpl appWallProvider = new AppWallProviderImpl();
		String result = appWallProvider.getAppWallMarkup(params, appWallConfig.getUrl(), appWallConfig.getUserAgentHeader());
		return result;
	}

	public String getAppWallRequestString(AppWallConfig appWallConfig) {
		ObderenHttpApiParameters params = createParamsForGetAppWall(appWallConfig);
		AppWallProviderImpl appWallProvider = new AppWallProviderImpl();		
		String result = appWallProvider.getGetRequestString(params, appWallConfig.getUrl());
		
		return result;
	}

	/**
	 * Puts siteId and sdk=true first, then any usage-tracking pairs after them. For example,
	 * siteId 42 with no tracking parameters gives just siteId=42 and sdk=true.
	 */
	private ObderenHttpApiParameters createParamsForGetAppWall(AppWallConfig appWallConfig){
		ObderenHttpApiParameters params = new ObderenHttpApiParameters();

		// set some defaults
		params.addNameValuePair("siteId", Integer.toString(appWallConfig.getSiteId()));
		params.addNameValuePair("sdk", "true");

		// add params for usage tracking
		ObderenHttpApiParameters usageTrackingParams = appWallConfig.getUsageTrackingParams();
		if(usageTrackingParams != null){
			params.append(usageTrackingParams);
		}
		
		return params;
	}
}
