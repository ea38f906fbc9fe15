/*
 * Holds the fields of one search result entry, including sender, recipient, text and geolocation.
 */
package com.handmark.twitapi;

public final class TwitSearchItem extends TwitObject {
	public String created_at;
	public String to_user_id;
	public String text;
	public String from_user;
	public String from_user_id;
	public String iso_language_code;
	public String source;
	public String to_user;
	public String profile_image_url;
	public TwitGeo geo;
}
