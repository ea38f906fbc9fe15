/*
 * Holds the media_id_string value of a Twitter upload response.
 */
package com.handmark.services.fileHosting;

public class TwitterUploadResponse {
	public String media_id_string;
}
