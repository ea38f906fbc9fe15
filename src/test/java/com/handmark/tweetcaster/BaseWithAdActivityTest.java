package com.handmark.tweetcaster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.handmark.tweetcaster.billing.PurchaseHelper;
import com.handmark.tweetcaster.utils.AdInterstitialHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Ads on every ad screen for a user who has not bought Pro (the launch interstitial outside the US), and none for one who has. */
@RunWith(RobolectricTestRunner.class)
public class BaseWithAdActivityTest {

    static Activity openTimeline() throws Exception {
        return Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Sets the purchase the billing stand-in never grants, as a bought Pro would leave it. */
    static void setPaid(boolean paid) throws Exception {
        Field bought = PurchaseHelper.class.getDeclaredField("cachedBayed");
        bought.setAccessible(true);
        bought.set(null, paid);
    }

    @Test
    public void freeUsersAdScreensShowTheAdAndAPaidUsersTimelineDoesNot() throws Exception {
        long tweet = TimelineActivityTest.service(Runs.servers(), "ann64").statusUpdate("Lunch", 0, null, null, null, null, null).id;
        // a device with no phone, located in London: the first launch asks the geocoder for the country
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Runs.signIn("ann64");
        assertTrue(Runs.texts(openTimeline()).contains("Ad"));
        for (Intent screen : new Intent[] {ProfileActivity.getOpenIntent(app, "ann64"),
                SearchResultActivity.getOpenSearchIntent(app, "lunch"), TweetDetailsActivity.getOpenTweetIntent(app, tweet)}) {
            assertTrue(screen.getComponent().getShortClassName(), Runs.texts(Runs.start(screen)).contains("Ad"));
        }
        Runs.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 10000);
        Location london = new Location(LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.5072);
        london.setLongitude(-0.1276);
        london.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(london);
        // outside the US the next launch shows the interstitial
        Runs.waitFor(AdInterstitialHelper::isEnabledAdInterstitial, 10000);
        openTimeline();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial != null && interstitial.isShowing()
                && "Ad".equals(Runs.first(interstitial.getWindow().getDecorView(), TextView.class).getText().toString()));

        setPaid(true);
        assertFalse(Runs.texts(openTimeline()).contains("Ad"));
    }
}
