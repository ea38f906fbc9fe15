/*
 * Converts between pixels and density-independent pixels by dividing or multiplying by the display
 * density and rounding to the nearest whole number.
 */
package com.handmark.tweetcaster.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityHelper {
	
	/**
	 * Uses the system display metrics: at density 2.0, 75 pixels gives 37.5, which rounds to 38.
	 */
	public static int pixelsToDips(double pixels) {
		
		return (int) Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
	    
	}

	public static int dipsToPixels(double dips) {
		
		return (int) Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
		
	}

	/**
	 * The same with the density of the given context's display.
	 */
	public static int dipsToPixels(Context context, double dips) {
		return (int) Math.round(dips * context.getResources().getDisplayMetrics().density);
	}

}
