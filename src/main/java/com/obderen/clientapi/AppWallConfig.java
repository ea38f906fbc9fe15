/*
 * Holds the settings for one AppWall request: site id, base URL, User-Agent header and extra
 * usage-tracking parameters. There are no setters, so the values are fixed once a constructor has
 * run. ObderenClientImpl reads all four to build and send the request.
 */
package com.obderen.clientapi;

public class AppWallConfig {
	private int siteId;
	private String url;
	private ObderenHttpApiParameters usageTrackingParams;
	private String userAgentHeader;

	/**
	 * Leaves siteId at 0 and the three reference fields null, and nothing in this class can set
	 * them later.
	 */
	public AppWallConfig() {}
	
	public AppWallConfig(int siteId, String url, String userAgentHeader, ObderenHttpApiParameters usageTrackingParams){
		this.siteId = siteId;
		this.url = url;
		this.userAgentHeader = userAgentHeader;
		this.usageTrackingParams = usageTrackingParams;
	}
	
	public int getSiteId() {
		return siteId;
	}
	
	public String getUrl() {
		return url;
	}
	
	public ObderenHttpApiParameters getUsageTrackingParams() {
		return usageTrackingParams;
	}
	
	public String getUserAgentHeader() {
		return userAgentHeader;
	}
}
