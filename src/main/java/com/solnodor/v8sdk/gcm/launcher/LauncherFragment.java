/*
 * Shows a non-cancelable loading dialog for one LaunchableItem, opens its target and reports at
 * most one outcome to the host's LaunchListener. onCreate builds the macros and redirect follower,
 * checks install state and calls launchFeaturedItem, which picks a path. Market and Play links go
 * through handlePlayStoreUri, other http links are rewritten with the macros and followed to
 * onEndpointFound, intent links are started, and anything else is opened with ACTION_VIEW. The
 * success, error and cancel helpers share mCallbackCalled, so whichever fires first is the only
 * outcome reported.
 */
package com.solnodor.v8sdk.gcm.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.v8sdk.gcm.InstallChecker;
import com.solnodor.v8sdk.gcm.domain.LaunchableItem;
import com.solnodor.v8sdk.gcm.redirect.GooglePlayRedirectFollower;
import com.solnodor.v8sdk.gcm.redirect.UriUpdater;
import com.solnodor.v8sdk.gcm.redirect.macro.DefaultMacros;
import com.solnodor.v8sdk.gcm.redirect.macro.UriMacro;
import com.milelix.pushpin.PushLog;
import com.milelix.pushpin.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.CancellationException;

import rx.Observer;
import rx.Subscription;

/**
 * Fragment for launching items
 */
public class LauncherFragment extends BaseDialogFragment {

    private static final String EXTRA_LOADING_MESSAGE_PREFIX = "com.solnodor.v8sdk.EXTRA_LOADING_MESSAGE_PREFIX";
    private static final String TAG = "LauncherFragment";

    /**
     * Kept so cancelLaunch can unsubscribe from redirect following; it is set only on the http
     * path in handleUri.
     */
    private Subscription mSubscription;
    private LaunchableItem mLaunchableItem;

    private GooglePlayRedirectFollower mRedirectFollower;
    private String mLoadingMessage;
    private LaunchListener mCallback;
    private boolean mItemAlreadyInstalled;
    private UriMacro[] mMacros;
    private boolean mOpenDirectlyIfInstalled;
    private boolean mEndpointFound = false;
    /**
     * Guards onSuccess, onError and onCancel so the listener gets at most one callback, even when
     * a late redirect result or a cancel arrives after the launch has finished.
     */
    private boolean mCallbackCalled = false;
    private String mZoneId;
    private String mLaunchSource;

    public static LauncherFragment newInstance(LaunchableItem itemToLaunch, String loadingMessagePrefix) {
        Bundle args = new Bundle();
        args.putParcelable(LauncherActivity.EXTRA_LAUNCHABLE_ITEM, itemToLaunch);
        args.putString(EXTRA_LOADING_MESSAGE_PREFIX, loadingMessagePrefix);
        LauncherFragment fragment = new LauncherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement LaunchListener; any other host fails at attach with
            // a ClassCastException.
            mCallback = (LaunchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FeaturedItemLaunchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseDialogFragment.onCreate has already run readArguments at this point, so
        // mLaunchableItem is set whenever the arguments carried it.
        super.onCreate(savedInstanceState);

        // A missing item or an empty launch uri is reported as an error at once, before any style,
        // macros or redirect follower are set up.
        if (mLaunchableItem == null || TextUtils.isEmpty(mLaunchableItem.getLaunchUri())) {
            onError(new NullPointerException("Uri was null"));
        } else {
            setStyle(STYLE_NO_TITLE, 0);

            mMacros = new DefaultMacros()
                    .withZoneId(mZoneId)
                    .fromSource(mLaunchSource)
                    .build();
            mRedirectFollower = new GooglePlayRedirectFollower(getActivity(), mMacros);
            // The item id is used as the package name here, for the launch intent in
            // handleInstalledItem, and as the market id.
            mItemAlreadyInstalled = InstallChecker.isAppInstalled(getActivity(), mLaunchableItem.getId());

            // The launch starts inside onCreate, so callbacks to the activity can fire before
            // onCreateDialog has run.
            launchFeaturedItem();
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        mLaunchableItem = args.getParcelable(LauncherActivity.EXTRA_LAUNCHABLE_ITEM);
        mLoadingMessage = args.getString(EXTRA_LOADING_MESSAGE_PREFIX);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View rootView = View.inflate(getActivity(), R.layout.fragment_launcher, null);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        ImageView itemIcon = (ImageView) rootView.findViewById(R.id.item_icon);

        // Example: prefix "Loading" and title "Game" give "Loading\nGame...".
        String loadingText = mLoadingMessage;
        if (mLaunchableItem != null) {
            loadingText += "\n" + mLaunchableItem.getTitle() + "...";
        }
        message.setText(loadingText);
        // Both the fragment and the dialog are made non-cancelable, so the back key and outside
        // touches cannot close it; it closes only through a launch callback or cancelLaunch.
        setCancelable(false);

        dialogBuilder.setView(rootView);

        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (mLaunchableItem != null) {
            Picasso.with(getActivity()).load(mLaunchableItem.getIconUri()).into(itemIcon);
        }

        return dialog;
    }

    /**
     * Receives the final url from the redirect observer, or its error. A url wins over an error,
     * and a call with neither is reported as an unknown error.
     */
    public void onEndpointFound(String url, Throwable error) {
        PushLog.v(TAG, "onEndpointFound: " + url);
        mEndpointFound = true;
        if (url != null) {
            Uri uri = Uri.parse(url);

            if (uri.getScheme() != null) {
                // Any scheme starting with http, so both http and https, is checked for a Play web
                // link.
                if (uri.getScheme().startsWith("http")) {
                    if ("play.google.com".equals(uri.getHost())) {
                        PushLog.d(TAG, "Converting play web play link to app link");
                        uri = Uri.parse("market://details?" + uri.getQuery());
                        handlePlayStoreUri(uri);
                    } else {
                        viewURI(uri);
                    }
                } else if (uri.getScheme().equals("market")) {
                    handlePlayStoreUri(uri);
                } else {
                    viewURI(uri);
                }
            } else {
                viewURI(uri);
            }
        } else if (error != null) {
            // A CancellationException from the redirect chain counts as a cancel rather than an
            // error.
            if (error instanceof CancellationException) {
                onCancel();
            } else {
                onError(error);
            }
        } else {
            onError(new Exception("An unknown error occurred"));
        }
    }

    /**
     * Called by the host activity when it stops. Unsubscribing stops further redirect results, and
     * onCancel does nothing if an outcome was already reported.
     */
    public void cancelLaunch() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        onCancel();
    }

    public LaunchableItem getLaunchableItem() {
        return mLaunchableItem;
    }

    private void launchFeaturedItem() {

        // Opening the app directly needs both the app installed and mOpenDirectlyIfInstalled set;
        // otherwise the launch type decides.
        if (mItemAlreadyInstalled && mOpenDirectlyIfInstalled) {
            handleInstalledItem();
        } else {
            switch (mLaunchableItem.getLaunchType()) {
                case APP:
                    PushLog.v(TAG, "Handle app launch");
                    handleAppLaunch();
                    break;
                // UNKNOWN has no break, so it logs and then falls through into the WEB case.
                case UNKNOWN:
                    PushLog.v(TAG, "Unknown launch type. Handling as web.");
                case WEB:
                    PushLog.v(TAG, "Handle web launch");
                    handleWebLaunch();
                    break;
                default:
                    onError(new IllegalArgumentException("Invalid action: " + mLaunchableItem.getLaunchType()));
            }
        }
    }

    private void handleInstalledItem() {
        PackageManager pm = getActivity().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(mLaunchableItem.getId());
        if (launchIntent != null) {
            // NO_HISTORY, NEW_TASK and CLEAR_TASK start the app as the root of a fresh task and
            // clear any existing task for it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            onSuccess();
        } else {
            // With no launch intent, for example when the package is not installed, this falls
            // back to the Play Store details page for the item id.
            Uri marketUri = Uri.parse("market://details?id=" + mLaunchableItem.getId());
            viewURI(marketUri);
        }
    }

    private void handleAppLaunch() {

        Uri uri = Uri.parse(mLaunchableItem.getLaunchUri());
        if (uri.getScheme() == null) {
            uri = Uri.parse("market://details?id=" + mLaunchableItem.getLaunchUri());
        }
        handleUri(uri);
    }

    private void handleWebLaunch() {
        Uri uri = Uri.parse(mLaunchableItem.getLaunchUri());
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + mLaunchableItem.getLaunchUri());
        }
        if (uri.getHost() == null) {
            onError(new IllegalArgumentException("Host for uri " + uri.toString() + " was null."));
        } else {
            handleUri(uri);
        }
    }

    private void handleUri(Uri uri) {
        if ("market".equals(uri.getScheme())) {
            handlePlayStoreUri(uri);
        } else if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            if ("play.google.com".equals(uri.getHost())) {
                handlePlayStoreUri(Uri.parse("market://details?" + uri.getQuery()));
            } else {
                // Only non-Play http links are rewritten with the macros and followed through
                // redirects; the observer hands each result or error to onEndpointFound.
                String updatedUri = UriUpdater.updateUri(getActivity(), uri, mMacros).toString();
                PushLog.v(TAG, "Preparing to follow redirects at uri " + updatedUri + ";Previous Uri: " + uri);
                mSubscription = mRedirectFollower.getRedirectObservable(updatedUri).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onEndpointFound(null, e);
                    }

                    @Override
                    public void onNext(String s) {
                        onEndpointFound(s, null);
                    }
                });
            }

        } else if (uri.getScheme() != null && uri.getScheme().equals("intent")) {
            try {
                // The intent: uri is parsed, marked BROWSABLE and stripped of its explicit
                // component and selector, so it resolves only by intent filter to activities that
                // accept browsable intents.
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                onSuccess();
            } catch (Exception e) {
                PushLog.e(TAG, e);
                onError(e);
            }
        } else {
            viewURI(uri);
        }
    }

    private void handlePlayStoreUri(Uri uri) {
        // When the Play link's id matches the item's own id, handleInstalledItem opens the app if
        // it has a launch intent, and otherwise shows the store page for that id.
        if (isPlayStoreUriForInstalledApp(uri, mLaunchableItem.getId())) {
            handleInstalledItem();
        } else {
            viewURI(uri);
        }
    }

    private boolean isPlayStoreUriForInstalledApp(Uri uri, String packageName) {
        String id = uri.getQueryParameter("id");
        // A link without an id parameter never counts as a match.
        return TextUtils.isEmpty(id) ? false : id.equals(packageName);
    }

    private void viewURI(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // With one or no handler, no component is set; with none, startActivity throws and the
            // catch reports an error.
            if (infos != null && infos.size() > 1) {
                // Take the first handler, but prefer Chrome when it is available
                ActivityInfo chosenInfo = null;
                // The first entry with activity info is kept unless a later entry belongs to
                // com.android.chrome, which then replaces it.
                for (ResolveInfo info : infos) {
                    if (info.activityInfo != null) {
                        if (chosenInfo == null) {
                            chosenInfo = info.activityInfo;
                        } else {
                            if (info.activityInfo.applicationInfo.packageName.equals("com.android.chrome")) {
                                chosenInfo = info.activityInfo;
                            }
                        }
                    }
                }

                if (chosenInfo != null) {
                    intent.setComponent(new ComponentName(chosenInfo.packageName, chosenInfo.name));
                }
            }

            startActivity(intent);
            onSuccess();
        } catch (Exception e) {
            PushLog.e(TAG, e);
            onError(e);
        }
    }

    /**
     * Reports success only if no outcome has been reported yet; onError and onCancel follow the
     * same rule.
     */
    private void onSuccess() {
        if (!mCallbackCalled) {
            mCallbackCalled = true;
            mCallback.onLaunchSuccess(this, mLaunchableItem, mItemAlreadyInstalled);
        }
    }

    private void onError(Throwable error) {
        if (!mCallbackCalled) {
            mCallbackCalled = true;
            mCallback.onLaunchError(this, mLaunchableItem, error);
        }
    }

    private void onCancel() {
        if (!mCallbackCalled) {
            mCallbackCalled = true;
            mCallback.onLaunchCancel(this, mLaunchableItem);
        }
    }

    /**
     * Callback contract between LauncherFragment and host activity
     */
    public interface LaunchListener {

        /**
         * Fires when an offer is successfully launched
         *
         * @param launchedItem      `LaunchableItem` that was launched
         * @param alreadyInstalled  True if the app was already installed, false otherwise
         */
        public void onLaunchSuccess(LauncherFragment fragment, LaunchableItem launchedItem, boolean alreadyInstalled);

        /**
         * Fires when an error occurs for any point in the launch.
         *
         * @param fragment
         * @param launchedItem
         * @param error
         */
        public void onLaunchError(LauncherFragment fragment, LaunchableItem launchedItem, Throwable error);

        /**
         * Fires when the offer launch is canceled
         *
         * @param fragment
         * @param clickedItem
         */
        public void onLaunchCancel(LauncherFragment fragment, LaunchableItem clickedItem);
    }
}
