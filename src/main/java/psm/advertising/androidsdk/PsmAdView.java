/*
 * Extends the simple ad view with periodic reloading. On attach it posts a refresh after the
 * refresh interval, and each run reloads the ad and posts itself again. On detach it removes the
 * pending run, which ends the chain.
 */
package psm.advertising.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Ad view with a runnable that refreshes the ad at the refresh interval.
 */
public class PsmAdView extends PsmSimpleAdView {

    public PsmAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PsmAdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(final Context context) {
        if (this.isInEditMode()) {

        }
    }

    /**
     * getRefreshInterval is in seconds and is multiplied by 1000 for the handler's milliseconds,
     * so 30 becomes 30000 ms.
     */
    private Runnable adRefreshRunable = new Runnable() {
        @Override
        public void run() {
            Log.d("PsmAdView", "refreshInterval " + getRefreshInterval());
            PsmAdView.super.refreshAd();
            PsmAdView.this.getHandler().postDelayed(this, (getRefreshInterval() * 1000));
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(adRefreshRunable, getRefreshInterval() * 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable before the superclass detach stops the self-rescheduling loop.
        removeCallbacks(adRefreshRunable);
        super.onDetachedFromWindow();
    }
}
