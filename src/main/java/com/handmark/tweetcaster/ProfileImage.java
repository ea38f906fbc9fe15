/*
 * An ImageView subclass that adds no behaviour. Its three constructors pass straight to ImageView,
 * and the two-argument one uses a default style of 0.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfileImage extends ImageView {
	public ProfileImage(Context context) {
		super(context);
	}
	
	public ProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }	

	public ProfileImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
