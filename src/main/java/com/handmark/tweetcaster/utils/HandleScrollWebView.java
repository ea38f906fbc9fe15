package com.handmark.tweetcaster.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll changes, for layouts that hide bars while the page scrolls.
 */
public class HandleScrollWebView extends WebView {

	public interface OnScrollChangedCallback {
		void onScroll(int curHor, int curVert, int oldHor, int oldVert);
	}

	private OnScrollChangedCallback onScrollChangedCallback;

	public HandleScrollWebView(Context context) {
		super(context);
	}

	public HandleScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandleScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		onScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null)
			onScrollChangedCallback.onScroll(l, t, oldl, oldt);
	}
}
