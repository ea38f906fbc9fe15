/*
 * Ties the ad views in an activity's layout to that activity's lifecycle. The activity calls
 * onActivitySetContentView after inflating its layout to find the main ad view, then forwards
 * start, stop, pause, resume and destroy. When an additional ad view has been set, it runs in
 * place of the main one and the main view is hidden. After a resume, premium users see neither
 * view. The isResumed flag lets setAdditionalAdView apply the same visibility rules at once if it
 * is called while the activity is already resumed.
 */
package com.handmark.tweetcaster.activityhelpers;

import android.app.Activity;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.ViewHelper;
import com.cysario.adlib.AdView;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;

public class AdViewHelper {
    private final Activity activity;
    private AdView adView;
    private AdView additionalAdView = null;
    private boolean isResumed = false;

    public AdViewHelper(Activity activity) {
        this.activity = activity;
    }

    public AdViewHelper(Activity activity, BlendAdsViewCacheImpl blendAdsCache) {
        this(activity);
    }

    /**
     * Must run after setContentView. Before that, or in a layout without R.id.ad, adView stays
     * null and every other callback skips it.
     */
    public void onActivitySetContentView() {
        adView = (AdView) activity.findViewById(R.id.ad);
    }

    public void onActivityStart() {
        if (adView != null) {
            adView.start();
        }
    }

    public void onActivityStop() {
        if (adView != null) {
            adView.stop();
        }
    }

    public void onActivityPause() {
        isResumed = false;
        if (!CheckPremiumHelper.isPremium()) {
            if (adView != null) {
                adView.pause();
            }
            if (additionalAdView != null) {
                additionalAdView.pause();
            }
        }
    }

    /**
     * Before ads resume, the current account's screen name and friend id string are passed as
     * custom parameters to the ad view. This happens only for a cached user who is not protected.
     */
    public void onActivityResume() {
        isResumed = true;
        if (Sessions.hasCurrent()) {
            TwitUser sessionUser = Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId);
            if (sessionUser != null && !sessionUser.protected_) {
                AdView.setCustomParam(activity, "twitterSN", sessionUser.screen_name);
                if (Sessions.getCurrent().friendsIdsString != null) {
                    AdView.setCustomParam(activity, "twitterFriends", Sessions.getCurrent().friendsIdsString);
                }
            }
        }
        if (additionalAdView != null) {
            if (CheckPremiumHelper.isPremium()) {
                ViewHelper.setVisibleOrGone(additionalAdView, false);
            } else {
                additionalAdView.resume();
            }
        }
        // The main view is hidden instead of resumed when the user is premium or an additional
        // view exists, so that view and the main one never run together after a resume.
        if (adView != null) {
            if (CheckPremiumHelper.isPremium() || additionalAdView != null) {
                ViewHelper.setVisibleOrGone(adView, false);
            } else {
                adView.resume();
            }
        }
    }

    public void onActivityDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (additionalAdView != null) {
            additionalAdView.destroy();
        }
    }

    /**
     * Replaces any earlier additional view, destroying it first. An id not found in the layout
     * leaves additionalAdView null, which brings the main view back. If the activity is not yet
     * resumed, onActivityResume applies the visibility rules later.
     */
    public void setAdditionalAdView(int id) {
        if (additionalAdView != null) {
            additionalAdView.destroy();
        }
        additionalAdView = (AdView)activity.findViewById(id);
        if (isResumed) {
            if (additionalAdView != null) {
                if (CheckPremiumHelper.isPremium()) {
                    ViewHelper.setVisibleOrGone(additionalAdView, false);
                } else {
                    additionalAdView.resume();
                }
            }
            if (adView != null) {
                if (!CheckPremiumHelper.isPremium()) {
                    // Shows the main view only when no additional view was found and pauses it
                    // otherwise, matching onActivityResume for a non-premium user.
                    ViewHelper.setVisibleOrGone(adView, additionalAdView == null);
                    if (additionalAdView == null) {
                        adView.resume();
                    } else {
                        adView.pause();
                    }
                }
            }
        }
    }
}
