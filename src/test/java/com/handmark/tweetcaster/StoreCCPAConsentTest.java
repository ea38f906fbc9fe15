package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerInitializer;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.handmark.tweetcaster.ccpa.CCPAConsentStatusWorkManager;
import com.handmark.tweetcaster.ccpa.utils.Installation;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.inmobi.blend.ads.BlendAdManager;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import localservers.LocalServers;

/** The CCPA consent dialog, the ids sent to the consent service and its weekly answer reaching the ad requests. */
@RunWith(RobolectricTestRunner.class)
public class StoreCCPAConsentTest {

    @Test
    public void acceptedConsentSendsTheIdsAndTheWeeklyStatusCarriesAnOptOutIntoAdRequests() throws Exception {
        LocalServers servers = Runs.servers();
        Context app = RuntimeEnvironment.getApplication();
        // Android starts the manifest's WorkManagerInitializer with the application; Robolectric does not.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        BaseWithAdActivity timeline = (BaseWithAdActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        timeline.showCCPADialog();
        Runs.settle();
        DialogFragment dialog = (DialogFragment) timeline.getSupportFragmentManager().findFragmentByTag("ccpaDialog");
        // The id stored by an earlier run, before the advertising id changed, is not the one sent.
        assertTrue(Runs.waitFor(() -> !AppPreferences.getCurrentGAID().isEmpty(), 10000));
        AppPreferences.setCurrentGAID("an-earlier-id");
        dialog.getView().findViewById(R.id.button).performClick();

        assertTrue(Runs.waitFor(() -> !AppPreferences.getCCPAUniqueId().isEmpty(), 10000));
        assertEquals(Installation.id(app), AppPreferences.getCCPAUniqueId());
        List<WorkInfo> weekly = WorkManager.getInstance(app).getWorkInfosByTag("ccpa_consent_status_tag").get();
        assertEquals(1, weekly.size());
        assertEquals(WorkInfo.State.ENQUEUED, weekly.get(0).getState());

        // The user opts out on the consent site; then the weekly status work runs.
        servers.services.consentOptOuts.add(AppPreferences.getCCPAUniqueId());
        new CCPAConsentStatusWorkManager(app, new WorkerParameters(weekly.get(0).getId(), Data.EMPTY, weekly.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null)).doWork();
        assertTrue(Runs.waitFor(AppPreferences::isCCPAFlagOPTOUT, 10000));

        // Flurry's builder gets the opt-out at the next start (a stand-in that records nothing); the ad requests carry it.
        ((TweetCasterApplication) app).initFlurrySDK();
        BlendNativeBannerAdViewInternal ad = new BlendNativeBannerAdViewInternal(timeline, "list_view_infeed_1", "medium");
        Field manager = BlendNativeBannerAdViewInternal.class.getDeclaredField("blendAdManager");
        manager.setAccessible(true);
        assertEquals(1, ((BlendAdManager) manager.get(ad)).getPublisherAdRequest("list_view_infeed_1", "medium")
                .getNetworkExtrasBundle(AdMobAdapter.class).getInt("rdp"));
    }
}
