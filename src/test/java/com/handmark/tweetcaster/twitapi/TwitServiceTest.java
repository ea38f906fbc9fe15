package com.handmark.tweetcaster.twitapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.handmark.tweetcaster.json.Json;
import com.handmark.tweetcaster.sessions.Sessions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localservers.LocalServers;

/**
 * The app's TwitService against the local Twitter replacement: each user signs in through the
 * OAuth endpoints as NewAccountActivity does, and gets a TwitService built as Session builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitServiceTest {
    private static final String CALLBACK = "http://www.oauth-callback.example";
    private static final AtomicInteger names = new AtomicInteger();

    @Before
    public void startServers() {
        LocalServers.start();
    }

    @Test
    public void textSentAsUtf8BytesIsReadAsSent() throws Exception {
        String text = "Café ☕ Привет 😀";
        String json = "{\"id\":1,\"text\":\"" + text + "\"}";
        assertEquals(text, ((TwitStatus) Json.read(new ByteArrayInputStream(json.getBytes("UTF-8")), TwitStatus.class)).text);
        assertEquals(text, ((TwitStatus) Json.read(json, TwitStatus.class)).text);
    }

    @Test
    public void postedTweetIsInHomeTimelineAndSearch() throws Exception {
        TwitService alice = signIn("alice");
        String tag = "#local" + names.incrementAndGet();
        TwitStatus posted = alice.statusUpdate("Hello from the local server " + tag, 0, null, null, null, null, null);
        assertEquals("Hello from the local server " + tag, posted.text);

        ArrayList<TwitStatus> home = alice.getHomeTimeline(0, 0, 20);
        assertEquals(posted.id, home.get(0).id);
        assertEquals(posted.text, home.get(0).text);
        assertEquals(alice.verifyCredentials().screen_name, home.get(0).user.screen_name);
        assertEquals(tag.substring(1), home.get(0).entities.hashtags.get(0).text);

        ArrayList<TwitStatus> found = alice.search(tag, null, null, 20, 0, 0, null);
        assertEquals(1, found.size());
        assertEquals(posted.id, found.get(0).id);
        assertTrue(alice.search(tag + "x", null, null, 20, 0, 0, null).isEmpty());
    }

    @Test
    public void followThenUnfollow() throws Exception {
        TwitService alice = signIn("alice"), bob = signIn("bob");
        TwitUser aliceUser = alice.verifyCredentials(), bobUser = bob.verifyCredentials();
        TwitStatus posted = alice.statusUpdate("Followers see this", 0, null, null, null, null, null);

        assertTrue(bob.createFriendship(aliceUser.id, null, null).following);
        assertTrue(bob.showFriendship(bobUser.id, aliceUser.id).relationship.source.following);
        assertTrue(bob.getFriendsIds(0, null, null).ids.contains(aliceUser.id));
        assertEquals(posted.id, bob.getHomeTimeline(0, 0, 20).get(0).id);

        assertFalse(bob.destroyFriendship(aliceUser.id, null).following);
        assertFalse(bob.showFriendship(bobUser.id, aliceUser.id).relationship.source.following);
        assertTrue(bob.getHomeTimeline(0, 0, 20).isEmpty());
    }

    @Test
    public void directMessageRoundTrip() throws Exception {
        TwitService alice = signIn("alice"), bob = signIn("bob");
        String bobName = bob.verifyCredentials().screen_name;
        TwitMessage sent = alice.newMessage(0, bobName, "Hi Bob, caf\u00e9?");

        TwitMessage received = bob.getMessages(0, 0, 20).get(0);
        assertEquals(sent.id, received.id);
        assertEquals("Hi Bob, caf\u00e9?", received.text);
        assertEquals(alice.verifyCredentials().screen_name, received.sender_screen_name);
        assertEquals(sent.id, alice.getSentMessages(0, 0, 20).get(0).id);

        bob.removeMessage(received.id);
        assertTrue(bob.getMessages(0, 0, 20).isEmpty());
    }

    @Test
    public void errorsReachTheAppAsProtocolErrors() throws Exception {
        try {
            new TwitService("unknown-token", "secret").verifyCredentials();
            fail("an unknown token must be refused");
        } catch (TwitExceptionProtocolError e) {
            assertEquals(401, e.code);
            assertEquals("Invalid or expired token.", e.getMessage());
        }
        try {
            signIn("alice").statusShow(1);
            fail("a missing tweet must give 404");
        } catch (TwitExceptionProtocolError e) {
            assertEquals(404, e.code);
            assertEquals("No status found with that ID.", e.getMessage());
        }
    }

    /** request_token, authorize (the redirect a browser would follow) and access_token, signed as the app signs them. */
    private static TwitService signIn(String name) throws Exception {
        String screenName = name + names.incrementAndGet();
        ArrayList<String> params = new ArrayList<>(Collections.singletonList("oauth_callback=" + ParamEncoder.encode(CALLBACK)));
        String requestToken = post("https://api.twitter.com/oauth/request_token", params, null, "");

        HttpURLConnection authorize = (HttpURLConnection) new URL("https://api.twitter.com/oauth/authorize?oauth_token="
                + field(requestToken, "oauth_token") + "&screen_name=" + screenName).openConnection();
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        String callback = authorize.getHeaderField("Location");
        assertTrue(callback, callback.startsWith(CALLBACK));

        params = new ArrayList<>(Collections.singletonList("oauth_verifier=" + field(callback, "oauth_verifier")));
        String access = post("https://api.twitter.com/oauth/access_token", params,
                field(requestToken, "oauth_token"), field(requestToken, "oauth_token_secret"));
        assertNotNull(field(access, "user_id"));
        return new TwitService(field(access, "oauth_token"), field(access, "oauth_token_secret"));
    }

    private static String post(String url, ArrayList<String> params, String token, String secret) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Authorization", Sessions.getAuthorizationHeader("POST", url, params, token, secret));
        c.getOutputStream().write(params.get(0).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) body.write(b);
        return body.toString("UTF-8");
    }

    private static String field(String form, String name) throws Exception {
        Matcher m = Pattern.compile("[?&]?" + name + "=([^&]*)").matcher(form);
        return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
    }
}
