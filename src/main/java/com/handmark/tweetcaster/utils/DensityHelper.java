package com.handmark.utils;

import android.content.res.Resources;

public class DensityHelper {
	
	/**
	 * Uses the system display density and rounds to the nearest whole number. At density 3, 31 px
	 * gives 10 dp.
	 */
	public static int pixelsToDips(double pixels) {
		
		return (int) Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
	    
	}

	public static int dipsToPixels(double dips) {
		
		return (int) Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
		
	}

}
