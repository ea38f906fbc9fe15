/*
 * Two static helpers make blocking HTTP GET requests with redirects turned off. getMediaType
 * reports the Content-Type header when the Twitpic show URL answers with a 301 or 302.
 * getVideoLink downloads a page and extracts its twitter:player:stream value. Both return null for
 * any other status, when nothing matches, or on IOException, and both disconnect in a finally
 * block.
 */
package com.handmark.twitpic;

import android.util.Log;

import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TwitpicApi {
	private static final String TAG = "TwitpicApi";
	/**
	 * Group 1 captures the value attribute lazily, so the capture ends at the first closing quote.
	 */
	private static Pattern videoP = Pattern.compile("name=\"twitter:player:stream\" value=\"(.*?)\"");
	
	public static String getMediaType(String photoId){
		HttpURLConnection con = null;
		try{
			// photoId is appended directly after "large" with no separator added.
			URL uri = new URL("http://twitpic.com/show/large" + photoId);
			con = (HttpURLConnection) uri.openConnection();
			// With redirects off, the 301/302 response itself is read, so its headers belong to
			// the redirect and not to the final target.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			int rc = con.getResponseCode();
			if(rc==HttpURLConnection.HTTP_MOVED_PERM || rc==HttpURLConnection.HTTP_MOVED_TEMP){
				Log.i(TAG, "results type = " + con.getHeaderField("Content-Type"));
				return con.getHeaderField("Content-Type");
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
	
	public static String getVideoLink(String source){
		HttpURLConnection con = null;
		try{
			URL uri = new URL(source);
			con = (HttpURLConnection) uri.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			int rc = con.getResponseCode();
			if(rc == 200){
				String html = Helper.convertStreamToString(con.getInputStream());
				// Only the first match is used. An empty result list gives null.
				ArrayList<String> results = RegexHelper.extractPattern(html, videoP, 1);
				if(results.size()<1)return null;
				Log.i(TAG, "results video link = " + results.get(0));
				return results.get(0);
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
	
	
}
