/*
 * Base activity that applies the app's chosen theme and locale before creation and sets up ads
 * through Dagger injection only when the user is not premium. It forwards lifecycle events to the
 * ad, foreground and reengagement helpers. On resume it may hand off to an activity a subclass
 * names; otherwise it recreates itself if the theme or locale preference changed since creation.
 * Error and alert dialogs queued through the setters are shown once fragments resume and are then
 * cleared. Purchase results are passed to the billing helper.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.handmark.tweetcaster.activityhelpers.AdViewHelper;
import com.handmark.tweetcaster.activityhelpers.AnyActivityInForegroundHelper;
import com.handmark.tweetcaster.activityhelpers.ReengagementHelper;
import com.handmark.tweetcaster.billing.PurchaseHelper;
import com.handmark.tweetcaster.ccpa.utils.CCPAUtils;
import com.handmark.tweetcaster.ccpa.views.CCPADialogFragment;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.LogHelper;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import java.util.Locale;

import javax.inject.Inject;

public abstract class BaseWithAdActivity extends AppCompatActivity
        implements HasAndroidInjector {

    /**
     * Injected only in the non-premium branch of onCreate, so it stays null for premium users.
     */
    @Inject
    BlendAdsViewCacheImpl blendAdsCache;


    /**
     * Null for premium users, which is why every call on it is guarded.
     */
    private AdViewHelper adViewHelper;

    private final AnyActivityInForegroundHelper anyActivityInForegroundHelper = new AnyActivityInForegroundHelper();
    private final ReengagementHelper reengagementHelper = new ReengagementHelper();

    /**
     * Theme preference recorded at creation; onResume compares it with the current preference to
     * detect a change.
     */
    private int currentTheme;
    /**
     * Locale applied at creation and after configuration changes; onResume compares it with the
     * configured locale.
     */
    private Locale currentLocale;
    private boolean resumed = false;
    @Inject
    DispatchingAndroidInjector<Object> androidInjector;


    /**
     * Held until onResumeFragments, where the fragment manager can commit the show transaction,
     * then cleared so it appears once.
     */
    private AlertDialogFragment pendingErrorDialog = null;
    private AlertDialogFragment pendingAlertDialog = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Tells the ad helper that the layout is now in place; skipped for premium users.
        if (adViewHelper != null) {
            adViewHelper.onActivitySetContentView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale must be set before super.onCreate so the window and the resources used
        // during creation pick them up.
        onApplyAppConfiguredTheme();
        onApplyAppConfiguredLocale();
        super.onCreate(savedInstanceState);

        // Premium status is refreshed first because it decides whether injection and ads happen at
        // all.
        CheckPremiumHelper.update();

        if (!CheckPremiumHelper.isPremium()) {
            // Both injected fields, including the one androidInjector() returns, are filled only
            // here, so premium users get null for them.
            AndroidInjection.inject(this);
            blendAdsCache.buildCache();
            adViewHelper = new AdViewHelper(this, blendAdsCache);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The incoming configuration carries the system locale, so the forced locale is applied
        // again.
        onApplyAppConfiguredLocale();
    }

    @Override
    protected void onStart() {
        super.onStart();
        reengagementHelper.onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        reengagementHelper.onActivityStopped();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        if (adViewHelper != null) {
            adViewHelper.onActivityPause();
        }
        anyActivityInForegroundHelper.onActivityPause();

    }

    @Override
    protected void onResume() {
        boolean relaunched = false;
        // If a subclass names a target, it is started and this activity finishes; super.onResume
        // still runs because the framework requires it.
        Class<?> relaunchClass = getRelaunchClass();

        if (relaunchClass != null) {
            startActivity(new Intent(this, relaunchClass));
            finish();
            relaunched = true;
        }
        super.onResume();

        resumed = true;

        AdClkToActHelper.setForegroundActivity(this);
        if (adViewHelper != null) {
            adViewHelper.onActivityResume();
        }
        anyActivityInForegroundHelper.onActivityResume();
        // A relaunched activity is already finishing, so recreating it would only repeat work. For
        // example, after the user switches theme elsewhere and returns, currentTheme differs and
        // recreate() reruns onCreate with the new theme.
        if (!relaunched) {
            if ((currentTheme != AppPreferences.getTheme())
                    || !getAppConfiguredLocale().equals(currentLocale))
                recreate();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (pendingErrorDialog != null) {
            pendingErrorDialog.show(getSupportFragmentManager(), "errorDialog");
            pendingErrorDialog = null;
        }

        if (pendingAlertDialog != null) {
            pendingAlertDialog.show(getSupportFragmentManager(), "alertDialog");
            pendingAlertDialog = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adViewHelper != null) {
            adViewHelper.onActivityDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        PurchaseHelper.handleActivityResult(requestCode, responseCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(ActivitiesHelper.getOpenSearchIntent(this));
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onApplyAppConfiguredLocale() {
        currentLocale = getAppConfiguredLocale();
        // Sets the JVM default locale and the base context's resource configuration so later
        // resource lookups use currentLocale.
        Locale phoneLocale = getResources().getConfiguration().locale;
        if (phoneLocale != currentLocale) {
            Locale.setDefault(currentLocale);
            Configuration config = getResources().getConfiguration();
            config.locale = currentLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private Locale getAppConfiguredLocale() {
        // The "force_english" preference wins. Otherwise the system-wide locale is used, which
        // ignores any override already applied to this activity's resources.
        if (AppPreferences.getBoolean("force_english", false)) {
            return Locale.ENGLISH;
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    private void onApplyAppConfiguredTheme() {
        try {

            // Reads the manifest theme of this activity. Dialog-styled activities get the light
            // dialog only under the light tablet theme and the dark dialog otherwise. The
            // transparent compose, preferences and fullscreen themes are left as declared, and
            // every other theme is replaced by the app theme.
            int theme = getPackageManager().getActivityInfo(getComponentName(), 0).theme;
            if (theme == R.style.ActivityAsDialog) {
                if (AppPreferences.getTheme() != R.style.TwitcasterTabletLight) {
                    setTheme(R.style.ActivityAsDialogDark);
                } else {
                    setTheme(R.style.ActivityAsDialog);
                }
            } else if (theme != R.style.ComposeTransparentTheme && theme != R.style.PrefsTheme && theme != android.R.style.Theme_NoTitleBar_Fullscreen) {
                setTheme(AppPreferences.getTheme());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the activity info cannot be read, the app theme is used.
            setTheme(AppPreferences.getTheme());
        }

        // Recorded even when the manifest theme was kept, so onResume reacts only to preference
        // changes.
        currentTheme = AppPreferences.getTheme();
    }

    /**
     * No relaunch by default; subclasses override this to redirect on every resume.
     */
    protected Class<?> getRelaunchClass() {
        return null;
    }

    protected void setAdditionalAdView(int adLayoutId) {
        if (adViewHelper != null) {
            adViewHelper.setAdditionalAdView(adLayoutId);
        }
    }

    /**
     * True from the end of onResume until onPause.
     */
    protected boolean isResumedd() {
        return resumed;
    }

    public void setPendingErrorDialog(AlertDialogFragment dialog) {
        pendingErrorDialog = dialog;
    }

    public void setPendingAlertDialog(AlertDialogFragment dialog) {
        pendingAlertDialog = dialog;
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }



    /**
     * Show CCPADialog for US users if CCPA has not been accepted yet
     */
    public void showCCPADialog() {

        LogHelper.d("BaseWithAd", "isCountryUS: " + CCPAUtils.isCountryUS(this));

        // Shown only if not yet accepted and the device is in the US. The device id fetch runs
        // alongside the dialog.
        if (!AppPreferences.isCCPAAccepted() && CCPAUtils.isCountryUS(this)) {
            requestUniqueDevicdID();
            CCPADialogFragment.show(this, R.string.privacy_policy,
                    R.string.ccpa_policy_content, R.string.label_ok);
        }
    }

    private void requestUniqueDevicdID() {
        // Runs on a separate thread so showing the dialog does not wait for the device id.
        new Thread() {
            @Override
            public void run() {
                LogHelper.d("BaseWithAdActivity", " Inside requestUniqueDevicdID ::");
                com.handmark.tweetcaster.ccpa.utils.Configuration.getUniqueDeviceId();
            }
        }.start();
    }
}
