/*
 * Application class that runs once per process start to set up crash reporting, usage analytics
 * and the ad library. It keeps itself in a static field for global access, and it registers a
 * receiver that logs an event when this app's ad view is closed.
 */
package com.handmark.tweetcaster;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.cysario.adlib.AdView;

import io.fabric.sdk.android.Fabric;

public class Tweetcaster extends Application {

    private static Tweetcaster instance;

	public static boolean mainActivityInForeground = false;
	
	
	public static Tweetcaster getApplication(){
		// Returns null until onCreate has run.
		return instance;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
		// Set first, so code called during the rest of startup can already reach the application.
		instance = this;
        Fabric.with(this, new Crashlytics());
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        // Flurry's own log output is turned off.
        FlurryAgent.setLogEnabled(false);
        // Ad diagnostics are turned on only when the "ad_diagnostics" preference is true; the
        // default is false.
        if (AppPreferences.getBoolean("ad_diagnostics", false)) {
            AdView.enableDiagnostics();
        }
        AdView.setProductInfo(this, "YOUR_AD_PRODUCT_ID");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The ad-closed broadcast is counted only when its package extra names this
                    // app, which skips broadcasts meant for other apps. Any exception is printed
                    // and sent to Crashlytics, so it cannot crash the app.
                    if (intent != null && context.getPackageName().equals(intent.getStringExtra("1l-package-name")) &&
                            "com.cysario.adlib.adview.closed".equals(intent.getAction())) {
                        FlurryAgent.onEvent("AD_CLOSE");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(t);
                }
            }
        }, new IntentFilter("com.cysario.adlib.adview.closed"));

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.newTracker("YOUR_GA_TRACKING_ID");

        AppPreferences.getInt("migrationVersionCode", 122);

        AppPreferences.putInt("migrationVersionCode", 122);
	}

}
