/*
 * A started service that receives the click id from ObderenReferrerHandler and posts the install
 * on a separate thread. The thread initialises UsageTrackingParameterBuilder, builds parameters
 * from the context and referrer, and sends them to the install-tracking URL held by the Obderen
 * singleton. The service then stops itself whether the post succeeds or fails.
 */
package com.obderen.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.InstallAdProvider;
import com.obderen.clientapi.InstallAdProviderImpl;

/**
 * This service receives intents from ObderenReferrerHandler.
 */
public class ObderenReferrerService extends Service {

	@Override
	public void onCreate() {
		ObderenLogger.d("ObderenReferrerService", "ObderenReferrerService onCreate()");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		ObderenLogger.d("ObderenReferrerService", "ObderenReferrerService onDestroy()");
		super.onDestroy();
	}

	/**
	 * Receive intents from ObderenReferrerHandler.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			// The referrer may be null if the extra is missing; it is passed to the thread
			// unchanged.
			String referrer = intent.getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER");
		
			//Post back the install on a background thread.
			InstallPostBack thread = new InstallPostBack(referrer);
			thread.start();
		} else {
			ObderenLogger.i("ObderenReferrerService", "Null intent passed to ObderenReferrerService.  Install tracking will not continue.");
			// A null intent has no work to do, so the service stops at once.
			stopSelf();
		}

		// START_NOT_STICKY means the system will not recreate the service after a kill unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only used through startService.
		return null;
	}
	
    class InstallPostBack extends Thread {
    	/**
    	 * Set when the thread object is built, on the service's thread, using the enclosing
    	 * service's application context.
    	 */
    	final Context context = getApplicationContext();
    	final String referrer;
    	
		public InstallPostBack(String referrer) {
			this.referrer = referrer;
		}

		@Override
		public void run() {
			try {
				ObderenLogger.i("ObderenReferrerService", "Sending install tracking data to Obderen");
				// Initialisation runs before a builder is created and used to build the
				// parameters.
				UsageTrackingParameterBuilder.init(context);
				ObderenLogger.d("ObderenReferrerService", "UsageTrackingParameterBuilder init() complete");
				UsageTrackingParameterBuilder utpb = new UsageTrackingParameterBuilder();
				ObderenHttpApiParameters params =  utpb.buildObderenHttpApiParameters(context, referrer);
				InstallAdProvider install = new InstallAdProviderImpl();
				install.sendObderenInstall(Obderen.getObderen().getInstallTrackingUrl(), params);
			} catch (Exception e) {
				ObderenLogger.e("ObderenReferrerService", "Error when sending Obderen install: " + e.getMessage(), e);
			} finally {
				// stopSelf() without a start id stops the service even if other start commands
				// arrived after this one.
				stopSelf();
			}
		}
	}
}
