/*
 * Computes an ad view's width and height in density-independent pixels. An explicit layout size is
 * converted after subtracting padding. Otherwise a default is picked from the ad size name. The
 * overloads that take a size let the caller supply the value used when the view matches its
 * parent.
 */
package com.cysario.adlib;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

class AdSizeDeterminer {
	
	
	static int determineWidth(View adView, String adSize) {
		return determineWidth(adView, adSize, false, 0);
	}
	
	static int determineHeight(View adView, String adSize) {
		return determineHeight(adView, adSize, false, 0);
	}
	
	static int determineWidth(View adView, String adSize, int fillModelParentSize) {
		return determineWidth(adView, adSize, true, fillModelParentSize);
	}

	static int determineHeight(View adView, String adSize, int fillModelParentSize) {
		return determineHeight(adView, adSize, true, fillModelParentSize);		
	}
	
	/**
	 * Order matters: MATCH_PARENT is honoured only when the caller asked for it. Only positive
	 * widths are explicit pixel sizes, because MATCH_PARENT and WRAP_CONTENT are negative
	 * constants. A wrap_content "banner" gives 320, and an unknown name gives 0.
	 */
	private static int determineWidth(View adView, String adSize, boolean handleFillModeParent, int fillModeParentSize) {
		if(handleFillModeParent && adView.getLayoutParams().width == LayoutParams.MATCH_PARENT)
			return fillModeParentSize;
		if(adView.getLayoutParams().width > 0)
			return getNormalizedSize(adView, adView.getLayoutParams().width, adView.getPaddingLeft(), adView.getPaddingRight());
		if("banner".equals(adSize))
			return 320;
		if("square".equals(adSize))
			return 300;
		return 0;
	}
	
	/**
	 * Mirrors determineWidth: a wrap_content "square" gives 250, a "banner" gives 50, and any
	 * other name gives 0.
	 */
	private static int determineHeight(View adView, String adSize, boolean handleFillModeParent, int fillModeParentSize) {
		if(handleFillModeParent && adView.getLayoutParams().height == LayoutParams.MATCH_PARENT)
			return fillModeParentSize;
		if(adView.getLayoutParams().height > 0)
			return getNormalizedSize(adView, adView.getLayoutParams().height, adView.getPaddingTop(), adView.getPaddingBottom());
		if("banner".equals(adSize))
			return 50;
		if("square".equals(adSize))
			return 250;
		return 0;
	}
	
	// Converts a pixel size minus padding into density-independent pixels
	private static int getNormalizedSize(View adView, int size, int paddingStart, int paddingEnd) {
		size = size - paddingStart - paddingEnd;
		if(size < 0)
			size = 0;
		// Divides as float, then rounds: 640 px with 20 px padding on each side at density 2.0
		// gives 600 / 2.0 = 300.
		return Math.round(size / adView.getResources().getDisplayMetrics().density);
	}

}
