/*
 * Forwards every touch on a view to a GestureDetector and returns its result, so whether the touch
 * is consumed is decided by the detector's listener.
 */
package com.handmark.tweetcaster;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {
	GestureDetector gestureDetector;
	
	
	SwipeTouchListener(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event){
		return gestureDetector.onTouchEvent(event);
	}
}
