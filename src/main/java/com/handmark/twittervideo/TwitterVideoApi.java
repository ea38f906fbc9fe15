/*
 * Downloads a page with a GET request that does not follow redirects and returns the first
 * twitter:image:src content value. It returns null for an empty URL, a non-200 status (including
 * any 3xx), no match, or an IOException. The connection is disconnected in every case.
 */
package com.handmark.twittervideo;

import android.text.TextUtils;
import android.util.Log;

import com.handmark.utils.Helper;
import com.handmark.utils.RegexHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TwitterVideoApi {
	private static final String TAG = "TwittterVideoApi";
	/**
	 * Group 1 lazily captures the content attribute up to its first closing quote.
	 */
	private static Pattern hp = Pattern.compile("name=\"twitter:image:src\" content=\"(.*?)\"");
	
	public static String getImageUrlFromHtml(String url){
		if(TextUtils.isEmpty(url)) return null;
		HttpURLConnection con = null;
		try{
			URL uri = new URL(url);
			con = (HttpURLConnection) uri.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("GET");
			int rc = con.getResponseCode();
			if(rc == 200){
				String html = Helper.convertStreamToString(con.getInputStream());
				ArrayList<String> results = RegexHelper.extractPattern(html, hp, 1);
				Log.i(TAG, "results="+results);
				// When a page has several such meta tags, only the first one's value is returned.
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
}
