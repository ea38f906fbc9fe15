package com.handmark.tweetcaster.utils;

import android.view.View;

public class ViewHelper {

	public static void setVisibleOrGone(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setVisibleOrInvisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
