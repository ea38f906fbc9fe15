/*
 * Parses a JSON object whose optional "zips" array holds entries that each add either a keyword or
 * a user id to two lists.
 */
package com.handmark.tweetvision;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipInfo {
	
	public ArrayList<String> keywords = new ArrayList<String>();
	public ArrayList<String> userIds = new ArrayList<String>();

	public static ZipInfo parse(String in) throws JSONException {
		ZipInfo zip_info = new ZipInfo();
		JSONObject jobj = new JSONObject(in);
		JSONArray jzips = jobj.optJSONArray("zips");
		// A missing or non-array "zips" gives a ZipInfo with both lists empty.
		if (jzips != null) {
			for (int i=0; i<jzips.length(); ++i) {
				JSONObject jzip = (JSONObject) jzips.get(i);
				String keyword = jzip.optString("keyword");
				// optString returns "" for an absent key, so the length test decides. An entry
				// carrying both a keyword and an id adds only the keyword.
				if (keyword != null && keyword.length() != 0) {
					zip_info.keywords.add(keyword);
				} else {
					String twitterUserId = jzip.optString("twitterUserId");
					if (twitterUserId != null && twitterUserId.length() != 0) {
						zip_info.userIds.add(twitterUserId);
					}					
				}
			}
		}
		return zip_info;
	}
}
