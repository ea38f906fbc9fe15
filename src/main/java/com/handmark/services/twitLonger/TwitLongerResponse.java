/*
 * Mutable holder for reply fields; content starts empty so text chunks can append.
 */
package com.handmark.services.twitLonger;

class TwitLongerResponse {
	public String id;
	public String content = "";
	public String url;
	public String shortUrl;
	public String errorMessage;
}
