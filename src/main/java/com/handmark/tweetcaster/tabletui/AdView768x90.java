/*
 * Gives AdViewAbs the tablet 768x90 ad layout and the site-id key "AD_SITE_ID_768X90"; both
 * constructors just pass through.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.tweetcaster.AdViewAbs;
import com.handmark.tweetcaster.R;

public class AdView768x90 extends AdViewAbs{

	public AdView768x90(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView768x90(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tablet_adview_768x90;
	}

	@Override
	protected String getSiteId() {
		return "AD_SITE_ID_768X90";
	}
	
}
