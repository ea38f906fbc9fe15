package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.handmark.tweetcaster.twitapi.TwitService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Trends, their search and the trends location. */
@RunWith(RobolectricTestRunner.class)
public class TrendsActivityTest {

    @Test
    public void dashboardTrendsListTheMostUsedHashtagsAndOpenTheirSearch() throws Exception {
        String[] poster = Runs.servers().signIn("trposter");
        new TwitService(poster[0], poster[1]).statusUpdate("Look at the #rainbow", 0, null, null, null, null, null);
        new TwitService(poster[0], poster[1]).statusUpdate("So #sunny", 0, null, null, null, null, null);
        new TwitService(poster[0], poster[1]).statusUpdate("Another #rainbow today", 0, null, null, null, null, null);
        Runs.signIn("trviewer");

        Activity dashboard = Runs.start(DashboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        dashboard.findViewById(R.id.trends).performClick();
        Activity trends = Runs.follow(dashboard);
        assertEquals(TrendsActivity.class, trends.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(trends).containsAll(List.of("#rainbow", "#sunny")), 10000));
        assertTrue(Runs.texts(trends).indexOf("#rainbow") < Runs.texts(trends).indexOf("#sunny"));

        Runs.tapRow(trends, "#rainbow");
        Activity results = Runs.follow(trends);
        assertTrue(Runs.waitFor(() -> Runs.texts(results).containsAll(List.of("Look at the #rainbow", "Another #rainbow today")), 10000));
        assertFalse(Runs.texts(results).contains("So #sunny"));
    }

    @Test
    public void townPickedInsideItsCountryBecomesTheTrendsLocation() throws Exception {
        String[] poster = Runs.servers().signIn("trlondoner");
        // one tweet by London's coordinates, one tagged with New York's place
        new TwitService(poster[0], poster[1]).statusUpdate("Thick #fog by the river", 0, null, "51.5072", "-0.1276", null, null);
        new TwitService(poster[0], poster[1]).statusUpdate("Fresh #bagels", 0, "27485069891a7938", null, null, null, null);
        Runs.signIn("trtraveller");
        ActivityController<TrendsActivity> controller = Robolectric.buildActivity(TrendsActivity.class).setup();
        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.header_toolbar);
        assertEquals(controller.get().getString(R.string.worldwide), toolbar.getSubtitle());

        toolbar.getMenu().performIdentifierAction(R.id.menu_trends_location, 0);
        Activity countries = Runs.follow(controller.get());
        assertTrue(Runs.waitFor(() -> Runs.texts(countries).contains("United Kingdom"), 10000));
        Runs.tapRow(countries, "United Kingdom");
        Activity towns = Runs.follow(countries);
        assertTrue(Runs.waitFor(() -> Runs.texts(towns).contains("London"), 10000));
        assertFalse(Runs.texts(towns).contains("New York"));
        Runs.tapRow(towns, "London");
        assertTrue(towns.isFinishing());
        shadowOf(countries).receiveResult(shadowOf(countries).getNextStartedActivityForResult().intent,
                shadowOf(towns).getResultCode(), null);
        assertTrue(countries.isFinishing());

        controller.pause().resume();
        assertEquals("London", toolbar.getSubtitle());
        assertTrue(Runs.waitFor(() -> Runs.texts(controller.get()).contains("#fog") && !Runs.texts(controller.get()).contains("#bagels"), 10000));
    }
}
