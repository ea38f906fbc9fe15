package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localservers.LocalServers;

/** Nearby tweets, from the dashboard's tile; the device's location comes from the network provider. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityNearbyTest {

    @Test
    public void nearbyTileShowsTweetsTaggedAroundTheDevice() throws Exception {
        LocalServers servers = Runs.servers();
        String[] b = servers.signIn("bob20");
        TwitService bob = new TwitService(b[0], b[1]);
        bob.statusUpdate("Coffee on the corner", 0, null, "40.7130", "-74.0060", null, null);
        bob.statusUpdate("Greetings from far away", 0, null, "51.5072", "-0.1276", null, null);
        bob.statusUpdate("Somewhere untagged", 0, null, null, null, null, null);
        Runs.signIn("ann20");
        // the device: coarse location granted, the network provider on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Activity dashboard = Runs.start(DashboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        dashboard.findViewById(R.id.nearby).performClick();
        Activity nearby = Runs.follow(dashboard);
        assertEquals(SearchResultActivity.class, nearby.getClass());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.7128);
        here.setLongitude(-74.0059);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        assertTrue(Runs.waitFor(() -> Runs.texts(nearby).contains("Coffee on the corner"), 10000));
        assertFalse(Runs.texts(nearby).contains("Greetings from far away"));
        assertFalse(Runs.texts(nearby).contains("Somewhere untagged"));
    }
}
