package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localservers.LocalServers;

/** Follow links in tweets. */
@RunWith(RobolectricTestRunner.class)
public class TweetUrlActionsHelperTest {

    @After
    public void forgetChoices() {
        // the program keeps its preferences in statics, which outlive a test
        AppPreferences.remove(R.string.key_url_options);
        AppPreferences.remove(R.string.key_instapaper_login);
        AppPreferences.remove(R.string.key_instapaper_password);
    }

    /** Signs in a reader who follows a writer that posted this text; returns the reader's home timeline. */
    private static FragmentActivity timelineWith(String reader, String writer, String text) throws Exception {
        LocalServers servers = Runs.servers();
        String[] w = servers.signIn(writer);
        String[] r = servers.signIn(reader);
        new TwitService(r[0], r[1]).createFriendship(0, writer, null);
        new TwitService(w[0], w[1]).statusUpdate(text, 0, null, null, null, null, null);
        Runs.signIn(reader);
        FragmentActivity timeline = (FragmentActivity) Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        // a link shows as its display_url
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).contains(text.replace("http://", "")), 10000));
        return timeline;
    }

    private static View urlOptions(FragmentActivity activity) {
        Runs.settle();
        return activity.getSupportFragmentManager().findFragmentByTag("urlOptionsDialog").getView();
    }

    @Test
    public void linkOpensInTheInAppBrowserAndFromThereInTheExternalOne() throws Exception {
        FragmentActivity timeline = timelineWith("ann12", "bob12", "Read http://example.com/article");
        Runs.tapRow(timeline, "Read example.com/article");
        Runs.clickPopupItem("example.com/article");
        View options = urlOptions(timeline);
        assertEquals("http://example.com/article", ((TextView) options.findViewById(R.id.url_text)).getText().toString());
        options.findViewById(R.id.always_chkbox).performClick();
        options.findViewById(R.id.url_open_btn).performClick();

        Activity web = Runs.follow(timeline);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("http://example.com/article", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        ((Toolbar) web.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_open_in_browser, 0);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/article", browser.getDataString());
        assertTrue(web.isFinishing());

        // "always" was checked: the next tap on the link opens it without asking
        Runs.tapRow(timeline, "Read example.com/article");
        Runs.clickPopupItem("example.com/article");
        assertEquals(WebActivity.class.getName(), shadowOf(timeline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twitlongerLinkShowsTheFullText() throws Exception {
        Runs.servers().services.twitLonger.put("tl12", new String[]{"bob12b", "The whole long story, told in full"});
        FragmentActivity timeline = timelineWith("ann12b", "bob12b", "The whole long... http://tl.gd/tl12");
        Runs.tapRow(timeline, "The whole long... tl.gd/tl12");
        Runs.clickPopupItem("tl.gd/tl12");
        urlOptions(timeline).findViewById(R.id.url_open_btn).performClick();

        Activity longer = Runs.follow(timeline);
        assertEquals(TwitlongerActivity.class, longer.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(longer).contains("The whole long story, told in full"), 10000));
    }

    @Test
    public void readLaterPopupSavesTheLinkToInstapaper() throws Exception {
        FragmentActivity timeline = timelineWith("ann12c", "bob12c", "Later http://example.com/later");
        Runs.tapRow(timeline, "Later example.com/later");
        Runs.clickPopupItem("example.com/later");
        urlOptions(timeline).findViewById(R.id.instapaper_btn).performClick();
        Runs.clickPopupItem("Instapaper");
        View credentials = timeline.getSupportFragmentManager().findFragmentByTag("askCredentialsDialog").getView();
        ((TextView) credentials.findViewById(R.id.username)).setText("ann@example.com");
        ((TextView) credentials.findViewById(R.id.password)).setText("secret");
        credentials.findViewById(R.id.button_ok).performClick();

        assertTrue(Runs.waitFor(() -> "Saved to Instapaper".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String[] saved = Runs.servers().services.readLater.get(0);
        assertEquals("ann@example.com", saved[1]);
        assertEquals("http://example.com/later", saved[2]);
    }
}
