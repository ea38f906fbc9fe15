/*
 * Holds a consumer key, secret and success URL as public, mutable fields set by the constructor.
 */
package com.handmark.twitapi;

public class TwitterConsumerData {
	public String key = "";
	public String secret = "";
	public String success_url = "";

	public TwitterConsumerData(String key, String secret, String url){
		this.key = key;
		this.secret = secret;
		this.success_url = url;
	}
}
