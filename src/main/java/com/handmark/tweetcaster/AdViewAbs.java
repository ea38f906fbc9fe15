/*
 * Hosts a rotating AdMarvel banner inside a FrameLayout; subclasses supply the site id and the
 * layout, which must contain an AdMarvelView with id ad1 and may contain a close button. Nothing
 * is built when BaseActivity.is_premium is set at construction, and most public methods do nothing
 * while it is set. A handler requests a fresh ad every 45 seconds, and closing the banner brings
 * it back 45 seconds later. The host activity must forward onStart, onStop, onResume and onPause
 * so the SDK and the Medialets network follow its lifecycle. Ad clicks that redirect to follow or
 * referral pages become in-app dialogs or activities.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.handmark.utils.Helper;

import java.util.HashMap;
import java.util.Map;

abstract public class AdViewAbs extends FrameLayout {

    private static final String PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";

    /**
     * Lazily builds one map, held in the static field and shared by every instance, containing
     * only the Medialets entry; later calls return that same map.
     */
    private Map<SDKAdNetwork, String> getPublisherIds() {
        if (publisherMedialetsIds == null) {
            publisherMedialetsIds = new HashMap<SDKAdNetwork, String>();
            publisherMedialetsIds.put(SDKAdNetwork.MEDIALETS, "YOUR_MEDIALETS_APP_ID|1.0");
        }
        return publisherMedialetsIds;
    }

    private static Map<SDKAdNetwork, String> publisherMedialetsIds;

    abstract protected String getSiteId();

    private static final String TWEETCASTER_PREFIX = "app.example/follow/";
    private static final String TWEETCASTER_REFERRAL_PREFIX = "app.example/sharereferral";

    private static final String PARAM_NAME_APP_VERSION = "APP_VERSION";
    private static final String PARAM_NAME_LOCATION = "GEOLOCATION";
    private static final String PARAM_NAME_USER_ID = "jz";

    abstract protected int getLayoutId();

    /**
     * Set by the SDK's initialize callback when Medialets reports ready and cleared in onStop. It
     * decides which ids onStart and onStop pass, and it is sent as an ad targeting parameter.
     */
    private boolean medialetsInitialized;
    private AdMarvelInitializedHandler handlerMedialets;

    /**
     * Created on the thread that constructs the view, so the rotate and re-show tasks run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Both intervals are in seconds and are multiplied by 1000 when posted, so 45 gives a 45000 ms
     * delay.
     */
    private final static int rotateInterval = 45;
    private final static int popupInterval = 45;
    /**
     * Starts true; only premium construction, hide and show change it.
     */
    private boolean isShowing = true;

    private View closeButton;

    public AdViewAbs(Context context) {
        super(context);
        constructUI(context);
    }

    public AdViewAbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructUI(context);
    }

    private final OnClickListener closeButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide cancels rotation, and then the re-show task is posted, so the banner returns
            // after popupInterval unless the activity is finishing by then.
            hide();
            handler.postDelayed(showAdTask, popupInterval * 1000);
        }
    };

    private void constructUI(Context context) {
        // Premium users get an empty frame with no layout and no ad view, so later requestAd calls
        // return early on the null adView.
        if (BaseActivity.is_premium) {
            isShowing = false;
            return;
        }

        // A failure anywhere below is only printed, which can leave adView null and the frame
        // empty or half built.
        try {
            handlerMedialets = new AdMarvelInitializedHandler();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(getLayoutId(), null);
            super.addView(view);


            closeButton = (View) view.findViewById(R.id.close_ad);
            if (closeButton != null) {
                closeButton.setOnClickListener(closeButtonClickListener);
            }

            adView = (AdMarvelView) view.findViewById(R.id.ad1);
            adView.setListener(adMarvelViewListener);
            adView.setEnableClickRedirect(true);
            adView.setEnableInAppBrowser(false);

            // The first ad is requested at once; rotation starts only when scheduleUpdates is
            // called, for example from onResume or show.
            requestAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdMarvelView adView;

    public void scheduleUpdates() {
        if (!BaseActivity.is_premium) {
            // Removing any pending task first keeps at most one rotation pending, even when both
            // show and onResume schedule one.
            cancelUpdates();
            handler.postDelayed(rotateAdTask, rotateInterval * 1000);
        }
    }

    public void cancelUpdates() {
        if (!BaseActivity.is_premium) {
            handler.removeCallbacks(rotateAdTask);
        }
    }

    private void requestAd() {
        // The view must have been created with an Activity context; this cast throws otherwise.
        Activity activity = (Activity) getContext();

        // Skips the request for a finishing activity, or when construction was skipped or failed
        // before adView was set.
        if (activity.isFinishing() || adView == null) {
            return;
        }

        adView.requestNewAd(getTargetParams(activity), PARTNER_ID, getSiteId());

    }

    /**
     * Location and user id are added only when non-empty; the other three keys are always sent,
     * with medialetsInitialized as "true" or "false".
     */
    private Map<String, String> getTargetParams(Activity activity) {
        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put(PARAM_NAME_APP_VERSION, getAppVersion(activity));
        if (getLocationString().length() != 0) {
            targetParams.put(PARAM_NAME_LOCATION, getLocationString());
        }
        if (getUserId().length() != 0) {
            targetParams.put(PARAM_NAME_USER_ID, getUserId());
        }
        targetParams.put("APP_VERSION_CODE", Integer.toString(Helper.getVersionCode(activity)));
        targetParams.put("medialetsInitialized", medialetsInitialized ? "true" : "false");
        return targetParams;
    }

    private String getAppVersion(Activity activity) {
        return TimelineActivity.getVersion(activity);
    }

    private String getLocationString() {
        if (Tweetcaster.last_known_location == null) {
            return "";
        } else {
            String latitude = Double.toString(Tweetcaster.last_known_location.getLatitude());
            String longtude = Double.toString(Tweetcaster.last_known_location.getLongitude());
            // Built with Double.toString as latitude,longitude; for example, 51.5 and -0.12 give
            // "51.5,-0.12".
            return latitude + "," + longtude;
        }
    }

    private String getUserId() {
        // Empty when there is no kernel or no current session, which leaves the jz parameter out.
        return Tweetcaster.kernel == null || Tweetcaster.kernel.getCurrentSession() == null ? "" : Tweetcaster.kernel
                .getCurrentSession().user.id;
    }

    /**
     * Also cancels rotation, so a hidden banner makes no further requests until show is called.
     */
    public void hide() {
        if (!BaseActivity.is_premium) {
            this.setVisibility(View.GONE);
            cancelUpdates();
            isShowing = false;
        }
    }

    /**
     * Requests a new ad immediately and restarts rotation.
     */
    public void show() {
        if (!BaseActivity.is_premium) {
            this.setVisibility(View.VISIBLE);
            requestAd();
            scheduleUpdates();
            isShowing = true;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * A failed request is only printed, so rescheduling still happens and rotation continues.
     */
    private final Runnable rotateAdTask = new Runnable() {
        public void run() {
            try {
                requestAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            scheduleUpdates();
        }
    };

    /**
     * Posted by the close button; skips re-showing once the activity is finishing.
     */
    private final Runnable showAdTask = new Runnable() {
        public void run() {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return;
            }
            show();
        }
    };

    private final AdMarvelView.AdMarvelViewListener adMarvelViewListener = new AdMarvelView.AdMarvelViewListener() {

        public void onFailedToReceiveAd(AdMarvelView adMarvelView, int responseCode, Utils.ErrorReason reason) {
        }

        public void onReceiveAd(AdMarvelView adMarvelView) {
        }

        public void onRequestAd(AdMarvelView adMarvelView) {
        }

        public void onClose() {
        }

        public void onExpand() {
        }

        // Only redirects containing the follow or referral prefix get an action here. Any
        // throwable is reported together with the URL instead of propagating to the SDK.
        public void onClickAd(AdMarvelView adMarvelView, String redirectUrl) {
            try {
                if (redirectUrl.contains(TWEETCASTER_PREFIX)) {
                    String screen_name = parseScreenName(redirectUrl);
                    // The UI work goes through post() so it runs on the view's UI thread, whatever
                    // thread calls this listener.
                    displayDialogOnUiThread(screen_name);
                } else if (redirectUrl.contains(TWEETCASTER_REFERRAL_PREFIX)) {
                    if (Tweetcaster.isHaveSession()) {
                        startReferralActivityOnUiThread();
                    } else {
                        displayNeedAuthorizedDialogOnUiThread();
                    }
                }
            } catch (Throwable ex) {
                Helper.reportError(ex, "url=" + redirectUrl);
                ex.printStackTrace();
            }
        }
    };

    /**
     * Takes the text after the follow prefix up to the last '?'. A redirect ending in
     * "follow/someone?src=ad" gives "someone", and without a '?' the rest of the URL is returned.
     */
    private String parseScreenName(String redirectUrl) {
        int start = redirectUrl.indexOf(TWEETCASTER_PREFIX) + TWEETCASTER_PREFIX.length();
        int end = redirectUrl.lastIndexOf("?");
        if (end == -1)
            return redirectUrl.substring(start);
        return redirectUrl.substring(start, end);
    }

    private void displayDialogOnUiThread(final String screen_name) {
        post(new Runnable() {
            public void run() {
                FollowAd add = new FollowAd(getContext(), screen_name);
                add.displayDialog();
            }
        });
    }

    private void startReferralActivityOnUiThread() {
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(getContext(), ReferralActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

    private void displayNeedAuthorizedDialogOnUiThread() {
        post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.need_auth_dialog_title)
                        .setMessage(R.string.need_auth_dialog_message)
                        .show();
            }
        });
    }

    /**
     * Receives the SDK's per-network initialization callbacks; only Medialets is tracked.
     */
    private class AdMarvelInitializedHandler implements AdMarvelInitializeListener {
        public void onInitialized(SDKAdNetwork adnetwork) {
            if (adnetwork.equals(SDKAdNetwork.MEDIALETS)) {
                medialetsInitialized = true;
            }
        }
    }

    /**
     * Passes the Medialets ids only while that network is not yet initialized, and an empty map
     * otherwise, so repeated starts do not initialize it twice.
     */
    public void onStart() {
        if (!BaseActivity.is_premium) {
            try {
                Map<SDKAdNetwork, String> publisherIds;
                if (!medialetsInitialized) {
                    publisherIds = getPublisherIds();
                } else {
                    publisherIds = new HashMap<SDKAdNetwork, String>();
                }
                AdMarvelView.initialize(getContext(), publisherIds, handlerMedialets);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors onStart: the Medialets ids go to uninitialize only if the network was initialized,
     * and clearing the flag makes the next onStart initialize it again.
     */
    public void onStop() {
        if (!BaseActivity.is_premium) {
            try {
                Map<SDKAdNetwork, String> publisherIds;
                if (medialetsInitialized) {
                    publisherIds = getPublisherIds();
                    medialetsInitialized = false;
                } else {
                    publisherIds = new HashMap<SDKAdNetwork, String>();
                }
                AdMarvelView.uninitialize(getContext(), publisherIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If premium was switched on after this view was built and shown, isShowing is still true, so
     * the view is hidden here; isShowing itself is left unchanged.
     */
    public void onResume() {
        if (BaseActivity.is_premium) {
            if (isShowing) {
               setVisibility(GONE);
            }
        } else {
            // Restarts the rotation that onPause cancelled and resumes the SDK with the shared
            // ids.
            scheduleUpdates();
            try {
                AdMarvelView.resume(getContext(), getPublisherIds());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops rotation before pausing the SDK, so no request fires while the host is paused.
     */
    public void onPause() {
        if (!BaseActivity.is_premium) {
            cancelUpdates();
            try {
                AdMarvelView.pause(getContext(), getPublisherIds());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
