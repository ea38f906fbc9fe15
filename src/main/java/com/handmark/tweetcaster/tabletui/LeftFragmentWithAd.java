/*
 * Base fragment that owns one ad view and keeps it in step with the fragment lifecycle, hiding it
 * for premium installs and pausing, resuming or destroying it otherwise. Subclasses must call
 * defineAdViews with their inflated layout before onResume. Until then adView stays null, and
 * every lifecycle step skips the ad.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Fragment;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.activityhelpers.AdViewHelper;
import com.handmark.utils.CheckPremiumHelper;
import com.cysario.adlib.AdView;

public class LeftFragmentWithAd extends Fragment {

    private AdView adView;

    protected void defineAdViews(View thisView) {
        adView = (AdView) thisView.findViewById(R.id.ad_320x250);
    }

    @Override
    public void onPause() {
        if (adView != null && !CheckPremiumHelper.isAppPremium()) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Premium status is checked again on each resume, so a change in it takes effect the next
        // time the fragment comes back.
        if (CheckPremiumHelper.isAppPremium()) {
            hideBanner();
        } else {
            switchAdViewBanner();
        }

        super.onResume();
    }

    private void hideBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    private void switchAdViewBanner() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            //load ad only if not premium user
            AdViewHelper.configAd(getActivity());
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
