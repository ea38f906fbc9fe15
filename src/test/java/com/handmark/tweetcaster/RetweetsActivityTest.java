package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;

/** Retweets by me, by others to me, and of me. */
@RunWith(RobolectricTestRunner.class)
public class RetweetsActivityTest {

    private static TwitService service(LocalServers servers, String name) {
        String[] token = servers.signIn(name);
        return new TwitService(token[0], token[1]);
    }

    /** The texts of the tab's page on screen (the pager keeps its neighbours' pages beside it). */
    private static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (Fragment page : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint() && page.getView() != null) collect(page.getView(), texts);
        }
        return texts;
    }

    private static View tab(Activity activity, String label) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.radiogroup);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) return tabs.getChildAt(i);
        }
        throw new AssertionError("no tab " + label);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void myRetweetsMenuOpensTheThreeKindsOfRetweets() throws Exception {
        LocalServers servers = Runs.servers();
        TwitService ann = service(servers, "ann18"), bob = service(servers, "bob18"),
                cat = service(servers, "cat18"), dan = service(servers, "dan18");
        ann.createFriendship(0, "cat18", null);
        bob.statusRetweet(ann.statusUpdate("Ann had an idea", 0, null, null, null, null, null).id);
        ann.statusRetweet(bob.statusUpdate("Bob has news", 0, null, null, null, null, null).id);
        cat.statusRetweet(dan.statusUpdate("Dan thinks aloud", 0, null, null, null, null, null).id);
        Runs.signIn("ann18");
        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));

        timeline.findViewById(R.id.header_toolbar).performClick();
        Runs.clickPopupItem("My retweets");
        Activity profile = Runs.follow(timeline);
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Retweets of me"), 10000));
        Runs.tapRow(profile, "Retweets of me");

        Activity retweets = Runs.follow(profile);
        assertEquals(RetweetsActivity.class, retweets.getClass());
        assertTrue(Runs.waitFor(() -> shown(retweets).contains("Ann had an idea"), 10000));
        assertFalse(shown(retweets).contains("Bob has news"));
        Runs.tap(tab(retweets, "Retweets by me"));
        assertTrue(Runs.waitFor(() -> shown(retweets).contains("Bob has news"), 10000));
        assertFalse(shown(retweets).contains("Dan thinks aloud"));
        Runs.tap(tab(retweets, "By others"));
        assertTrue(Runs.waitFor(() -> shown(retweets).contains("Dan thinks aloud"), 10000));
        assertFalse(shown(retweets).contains("Ann had an idea"));
    }
}
