package com.handmark.tweetcaster.utils;

import android.content.Context;

import com.handmark.tweetcaster.WebActivity;

/**
 * Opens the app's own web pages (help, feedback, privacy, terms) like any other link: WebActivity
 * shows them, or hands them to the external browser when that setting is on.
 */
public class TweetcasterLinks {

	public static void open(Context context, String url) {
		context.startActivity(WebActivity.getOpenIntent(context, url));
	}
}
