/*
 * Gives AdViewAbs the tablet 320x250 ad layout and the site-id key "AD_SITE_ID_320X250"; both
 * constructors just pass through.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.tweetcaster.AdViewAbs;
import com.handmark.tweetcaster.R;

public class AdView320x250 extends AdViewAbs{

	public AdView320x250(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView320x250(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tablet_adview_320x250;
	}

	@Override
	protected String getSiteId() {
		return "AD_SITE_ID_320X250";
	}
}
