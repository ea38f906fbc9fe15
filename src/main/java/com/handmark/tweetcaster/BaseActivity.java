/*
 * Base for the app's activities: it applies the theme and locale chosen in preferences before
 * creation, and on each resume it recreates the activity if either has changed since. A subclass
 * can return a class from getRelaunchClass to have the user sent there on resume instead.
 * Lifecycle events are forwarded to helpers for ads, foreground tracking, re-engagement, analytics
 * and privacy. A resumed flag lets AlertDialogFragment queue dialogs while the activity is not
 * resumed, and onResumeFragments shows them once fragments can be committed.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.activityhelpers.AdViewHelper;
import com.handmark.tweetcaster.activityhelpers.AnyActivityInForegroundHelper;
import com.handmark.tweetcaster.activityhelpers.ReengagementHelper;
import com.handmark.tweetcaster.billing.PurchaseHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.SolnodorPrivacyHelper;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    private final AnyActivityInForegroundHelper anyActivityInForegroundHelper = new AnyActivityInForegroundHelper();
    private final ReengagementHelper reengagementHelper = new ReengagementHelper();
    private final AdViewHelper adViewHelper = new AdViewHelper(this);

    private Locale currentLocale;
    private int currentTheme;
    /**
     * True only between onResume and onPause; AlertDialogFragment reads it through isResumedd to
     * decide whether to defer its dialog.
     */
    private boolean resumed = false;

    /**
     * At most one pending dialog of each kind; a newer one replaces the older, and
     * onResumeFragments shows and clears them.
     */
    private AlertDialogFragment pendingErrorDialog = null;
    private AlertDialogFragment pendingAlertDialog = null;

    @Override
    public void setContentView(int layoutResId) {
        // The ad helper is notified only after super has inflated the layout, so the new views
        // already exist when it runs.
        super.setContentView(layoutResId);

        adViewHelper.onActivitySetContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale are set before super.onCreate so the first inflation of the layout
        // already uses them.
        onApplyAppConfiguredTheme();
        onApplyAppConfiguredLocale();

        super.onCreate(savedInstanceState);

        CheckPremiumHelper.update();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the preferred locale so the app's choice stays in force after a configuration
        // change.
        onApplyAppConfiguredLocale();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        adViewHelper.onActivityStart();
        reengagementHelper.onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();

        adViewHelper.onActivityStop();
        FlurryAgent.onEndSession(this);
        SolnodorPrivacyHelper.onActivityStop();
        reengagementHelper.onActivityStopped();
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        adViewHelper.onActivityPause();
        anyActivityInForegroundHelper.onActivityPause();
    }

    @Override
    protected void onResume() {
        // A non-null relaunch class starts that activity and finishes this one; super.onResume
        // must still be called, because the framework requires it.
        Class<?> relaunchClass = getRelaunchClass();
        boolean relaunched = false;
        if (relaunchClass != null) {
            startActivity(new Intent(this, relaunchClass));
            relaunched = true;
            finish();
        }

        super.onResume();

        resumed = true;

        AdClkToActHelper.setForegroundActivity(this);

        adViewHelper.onActivityResume();
        anyActivityInForegroundHelper.onActivityResume();
        SolnodorPrivacyHelper.onActivityResume();

        // Skipped after a relaunch because this activity is already finishing. Otherwise the
        // stored theme and locale are compared with the current preferences, e.g. a theme changed
        // on another screen makes this activity recreate when the user returns.
        if (!relaunched && (currentTheme!=AppPreferences.getTheme() || !getAppConfiguredLocale().equals(currentLocale))) {
            recreate();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Pending dialogs are shown here rather than in onResume because fragment transactions are
        // allowed from this point; each slot is cleared so its dialog is shown once.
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

        adViewHelper.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the purchase helper, whatever the request code.
        PurchaseHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens search, and the event still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(ActivitiesHelper.getOpenSearchIntent(this));
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onApplyAppConfiguredLocale() {
        currentLocale = getAppConfiguredLocale();

        // Compares by reference, so the update runs unless the configuration already holds this
        // exact Locale object; Locale.setDefault changes the default for the whole process.
        if (getResources().getConfiguration().locale != currentLocale) {
            Locale.setDefault(currentLocale);

            Configuration newConfig = getResources().getConfiguration();
            newConfig.locale = currentLocale;
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private Locale getAppConfiguredLocale() {
        // The force_english preference overrides the system locale; without it the device's system
        // locale is used.
        return AppPreferences.getBoolean("force_english", false) ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
    }

    /**
     * Chooses the theme from the theme declared for this activity. Dialog-style activities get the
     * light dialog theme only when the app theme is the light tablet theme, and the dark one
     * otherwise. Compose, preference and fullscreen activities keep their declared theme, and all
     * others take the app theme; if the lookup fails, the app theme is used.
     */
    private void onApplyAppConfiguredTheme() {
        try {
            int theme = getPackageManager()
                    .getActivityInfo(this.getComponentName(), 0).theme;

            if (theme == R.style.ActivityAsDialog) {
                int themeId = AppPreferences.getTheme() != R.style.TwitcasterTabletLight
                        ? R.style.ActivityAsDialogDark
                        : R.style.ActivityAsDialog;
                this.setTheme(themeId);
            } else if (theme != R.style.ComposeTransparentTheme
                    && theme != R.style.PrefsTheme
                    && theme != android.R.style.Theme_NoTitleBar_Fullscreen) {
                this.setTheme(AppPreferences.getTheme());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.setTheme(AppPreferences.getTheme());
        }

        // Records the app theme even when the declared theme was kept, because onResume compares
        // against this value.
        currentTheme = AppPreferences.getTheme();
    }

    protected void setAdditionalAdView(int adId) {
        adViewHelper.setAdditionalAdView(adId);
    }

    @Nullable
    protected Class<?> getRelaunchClass() { return null; }

    protected boolean isResumedd() {
        return resumed;
    }

    public void setPendingErrorDialog(AlertDialogFragment fragment) {
        pendingErrorDialog = fragment;
    }

    public void setPendingAlertDialog(AlertDialogFragment fragment) {
        pendingAlertDialog = fragment;
    }
}
