package com.handmark.tweetcaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * An image view that zooms and pans with the usual gestures.
 */
public class ScalableImageView extends PhotoView {

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The zoom gestures take every touch, so a click listener is called from their tap callback.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        setOnViewTapListener(listener == null ? null : new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onClick(ScalableImageView.this);
            }
        });
    }
}
