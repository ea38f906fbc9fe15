/*
 * Turns an Untappd link into a photo URL in one of two ways. getPhotoUrlFromHtml expands the link
 * and scrapes the page's og:image value. getCheckinPhotoUrl expands the link, extracts the numeric
 * checkin id, calls the v4 checkin view API, and reads a named field from the first media item's
 * photo object. In getCheckinPhotoUrl each step logs its result and returns null when that result
 * is empty, so the chain stops at the first failure. The helper steps signal failure with ""
 * rather than null.
 */
package com.handmark.untappd;

import android.text.TextUtils;
import android.util.Log;

import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UntappdApi {
	private static final String TAG = "UntappdApi";
	private static Pattern hp = Pattern.compile("property=\"og:image\" content=\"(.*?)\"");
	/**
	 * \d* also matches zero digits, so "checkin/" followed by a non-digit yields an empty id,
	 * which callers treat as failure. Example: ".../checkin/123456" yields "123456".
	 */
	private static Pattern p = Pattern.compile("checkin/(\\d*)");
	
	public static String getPhotoUrlFromHtml(String url){
		String long_url = Helper.getLongUrl(url);
		Log.i(TAG, "long_url="+long_url);
		// An empty value from Helper.getLongUrl ends the lookup before any connection is opened.
		if(TextUtils.isEmpty(long_url)) return null;
		HttpURLConnection con = null;
		try{
			URL uri = new URL(long_url);
			con = (HttpURLConnection) uri.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			int rc = con.getResponseCode();
			if(rc == 200){
				String html = Helper.convertStreamToString(con.getInputStream());
				ArrayList<String> results = RegexHelper.extractPattern(html, hp, 1);
				Log.i(TAG, "results="+results);
				if(results.size()<1)return null;
				else return results.get(0);
			}
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			if(con != null){
				con.disconnect();
			}
		}
		return null;
	}

	public static String getCheckinPhotoUrl(String short_url, String photo_name) {
		String long_url = Helper.getLongUrl(short_url);
		Log.i(TAG, "long_url="+long_url);
		if(TextUtils.isEmpty(long_url)) return null;
		// Returns "" when the URL contains no "checkin/" segment.
		String ckeckin_id = parseCheckingFromUrl(long_url);
		Log.i(TAG, "ckeckin_id="+ckeckin_id);
		if(TextUtils.isEmpty(ckeckin_id)) return null;
		String ckeckin_response = getCheckin(ckeckin_id);
		Log.i(TAG, "ckeckin_response="+ckeckin_response);
		if(TextUtils.isEmpty(ckeckin_response)) return null;
		String photo_url = parsePhotoUrl(ckeckin_response, photo_name);
		Log.i(TAG, "photo_url="+photo_url);
		if(TextUtils.isEmpty(photo_url)) return null;
		return photo_url;
	}

	
	public static String parseCheckingFromUrl(String url){
		ArrayList<String> results = RegexHelper.extractPattern(url, p, 1);
		return results.size()==0 ? "" : results.get(0);
	}
	
	public static String getCheckin(String checkin_id){
		String client_id = "YOUR_UNTAPPD_CLIENT_ID";
		String client_secret = "YOUR_UNTAPPD_CLIENT_SECRET";
		// The id and the client credentials are passed as query parameters on a plain HTTP URL.
		String url = "http://api.untappd.com/v4/checkin/view/"+checkin_id+"?client_id="+client_id+"&client_secret="+client_secret;
		HttpURLConnection con = null;
		try{
			URL uri = new URL(url);
			con = (HttpURLConnection) uri.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			int rc = con.getResponseCode();
			// A 200 response body is returned as the raw JSON string. Any other status logs the
			// code, the error body and the rate-limit headers, and the method then returns "".
			if(rc == 200){
				return Helper.convertStreamToString(con.getInputStream());
			}else{
				Log.i(TAG, "get Checkin error " + rc);
				Log.i(TAG, "get Checkin error " + Helper.convertStreamToString(con.getErrorStream()));
				Log.i(TAG, "get Checkin error limit " + con.getHeaderField("X-Ratelimit-Limit"));
				Log.i(TAG, "get Checkin error limit remaining " + con.getHeaderField("X-Ratelimit-Remaining"));
			}
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			if(con != null){
				con.disconnect();
			}
		}
		return "";
	}
	
	public static String parsePhotoUrl(String response, String photo_name){
		try {
			JSONObject jsonObj = new JSONObject(response);
			// Follows response.checkin.media.items[0].photo and reads the key named by photo_name.
			// Text that is not JSON, a missing key, or an empty items array throws JSONException,
			// which makes the method return "".
			return jsonObj.getJSONObject("response").getJSONObject("checkin").getJSONObject("media").getJSONArray("items").getJSONObject(0).getJSONObject("photo").getString(photo_name);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
