package psm.advertising.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Interstitial ad dialog for displaying full screen ad creatives.
 */
public class PsmInterstitialAdView extends Dialog implements IPsmInterstitialAd {
    private OrientationHelper orientationHelper;

    /**
     * Static method that shows an interstitial ad in a modal full screen dialog overlay on the activity.
     * If no prefetched content is given, the ad is fetched.
     *
     * @param activity
     * @param adSpaceId
     * @param olaId
     * @param response prefetched ad content, or null
     * @param notifier
     */
    public static void showInterstitial(final Activity activity, final String adSpaceId, final String olaId, final String response, final IPsmNotification notifier) {
        // Keywords are always null from this entry point.
        PsmInterstitialAdView intr = new PsmInterstitialAdView(activity, adSpaceId, olaId, response, null, notifier);
        intr.show();
    }

    /**
     * A full-screen translucent dialog hosting one PsmSimpleAdView. Prefetched content is shown
     * directly; otherwise an ad fetch starts here.
     */
    private PsmInterstitialAdView(final Activity activity, final String adSpaceId, final String olaId, final String prefetechedContent, final String[] keywords, final IPsmNotification notifier) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        // Hide the status bar while the interstitial is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Created before any orientation request, so dismiss() restores the orientation the
        // activity had when the dialog was built.
        orientationHelper = new OrientationHelper(activity);
        View layout = getLayoutInflater().inflate(R.layout.interstitial, null);

        PsmSimpleAdView adView = new PsmSimpleAdView(activity);
        ViewGroup container = (ViewGroup) layout.findViewById(R.id.container);
        // Inserted at index 0, ahead of any children already in the container.
        container.addView(adView, 0);
        adView.setAdContainer(this);
        adView.setAdSpaceId(adSpaceId);
        adView.setOlaID(olaId);
        adView.setPlacementType(PlacementType.INTERSTITIAL);
        adView.setNotification(notifier);
        if (keywords != null) {
            adView.setKeywords(keywords);
        }
        if (prefetechedContent != null) {
            adView.setAdContent(prefetechedContent);
        } else {
            adView.refreshAd();
        }
        // Close button on for cancelling full screen dialog.
        layout.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        setContentView(layout);
    }

    @Override
    public void show() {
        // Marks the manager as expanded before the dialog appears; dismiss() clears the flag.
        PsmAdManager.getInstance().setIsExpanded(true);
        super.show();
    }

    @Override
    public void dismiss() {
        // The fullscreen flag and the orientation are undone before the dialog closes, so the
        // activity gets back its own settings.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        orientationHelper.restoreOrientation();
        PsmAdManager.getInstance().setIsExpanded(false);
        super.dismiss();
    }

    @Override
    public void setResizeProperties(final int offsetX, final int offsetY, final int width, final int height, final String customClosePosition) {
        // The interstitial doesn't support resizing, so the resize request is ignored.
    }

    @Override
    public void setCustomClose(final boolean useCustomClose) {
    }

    @Override
    public void setOrientationProperties(final boolean allowOrientationChange, final String orientation) {
        orientationHelper.setOrientationProperties(allowOrientationChange, orientation);
    }

    @Override
    public void close() {
        dismiss();
    }
}
