// Stand-in for the Cysario ad library's banner view. Ads are not rebuilt: once resumed (when an ad
// would load) the view shows a plain "Ad" placeholder; it requests nothing and sends no targeting.
package com.cysario.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setCustomParam(Context context, String name, String value) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void destroy() {
    }
}
