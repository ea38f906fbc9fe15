// Stand-in for Google Mobile Ads' ad view base: a plain placeholder saying "Ad" instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BaseAdView extends TextView {
    public BaseAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Makes the placeholder as tall as the given size when it has a fixed height. */
    protected void applyAdSize(AdSize size) {
        if (size != null && size.getHeight() > 0)
            setMinimumHeight((int) (size.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
