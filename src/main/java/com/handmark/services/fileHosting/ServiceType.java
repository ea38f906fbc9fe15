/*
 * Pairs each media kind with the prefix Service returns as its Flurry prefix and the media file
 * name used for uploads.
 */
package com.handmark.services.fileHosting;

enum ServiceType {
	PHOTO("UPLOAD_PHOTO_", "file.name"), 
	VIDEO("UPLOAD_VIDEO_", "file.3gp");
	
	private String flurryPrefix;
	private String mediaFileName;
	
	ServiceType(String flurryPrefix, String mediaFileName){
		this.flurryPrefix = flurryPrefix;
		this.mediaFileName = mediaFileName;
	}

	public String getFlurryPrefix() {
		return flurryPrefix;
	}

	public String getMediaFileName() {
		return mediaFileName;
	}

}
