/*
 * Fetches a page and reads its Open Graph media properties, returning {type, video URL}. The video
 * URL is empty unless og:type is "video", and null is returned on a non-200 status, a missing tag
 * or an IOException.
 */
package com.handmark.instagram;

import android.util.Log;

import com.handmark.utils.Helper;
import com.handmark.utils.HttpWrapper;
import com.handmark.utils.RegexHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class InstagramApi {

	private static final String TAG = "InstagramApi";
	
	/**
	 * Both patterns need the property attribute followed by exactly one space and then content;
	 * only the first match is used.
	 */
	private static Pattern typeP = Pattern
			.compile("property=\"og:type\" content=\"(.*?)\"");
	private static Pattern videoP = Pattern.compile("property=\"og:video\" content=\"(.*?)\"");

	public static String[] getMediaPropFromHtml(String source) {
		HttpWrapper httpWrapper = new HttpWrapper();
		try {
			httpWrapper.openConnection(source, 8000);

			if (httpWrapper.getResponseCode() != 200)
				return null;

			String html = Helper.convertStreamToString(httpWrapper.getInputStream());
			ArrayList<String> results = RegexHelper
					.extractPattern(html, typeP, 1);
			Log.i(TAG, "results type = " + results);
			if (results.size() < 1)
				return null;

			String type = results.get(0);
			String video = "";
			if(type.equals("video"))
			{
				results = RegexHelper.extractPattern(html, videoP, 1);
				Log.i(TAG, "results video = " + results);
				if (results.size() < 1)
					return null;
				video = results.get(0);
			}

			return new String[] { type, video };

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Runs on every path, including the early null returns.
			httpWrapper.disconnect();
		}
		return null;
	}
}
