/*
 * Holds the id value of a YouTube upload response.
 */
package com.handmark.services.fileHosting;

public class YoutubeUploadResponse {
	public String id;
}
