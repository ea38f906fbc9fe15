package com.handmark.tweetcaster.tabletui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.handmark.tweetcaster.InitialActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Runs;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tablet lists: the Lists tab of the main screen shows the user's lists, and a list opens with its members' tweets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ListActivityTest {

    @Test
    public void listsTabOpensAListWithItsMembersTweets() throws Exception {
        String[] lena = Runs.servers().signIn("lena");
        new TwitService(lena[0], lena[1]).statusUpdate("News from the list", 0, null, null, null, null, null);
        String[] owner = Runs.servers().signIn("lister");
        TwitService service = new TwitService(owner[0], owner[1]);
        TwitList list = service.createList("Tablet reads", "public", "");
        service.listMemberCreate(list.id, Runs.servers().twitter.user("lena").id);
        Runs.signIn("lister");

        Activity first = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        first.findViewById(R.id.action_lists).performClick();
        assertTrue(Runs.waitFor(() -> Runs.texts(first).contains("Tablet reads"), 10000));
        Runs.tapRow(first, "Tablet reads");
        Activity listActivity = Runs.follow(first);
        assertEquals(ListActivity.class, listActivity.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(listActivity).contains("News from the list"), 10000));
    }
}
