package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.twitapi.TwitStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** Open twitter.com links and the app's own deep links. */
@RunWith(RobolectricTestRunner.class)
public class LinksHandlerActivityTest {

    /** Opens the link as another app would; returns the handler, which has started its screen. */
    private static Activity view(String link) {
        return Runs.start(LinksHandlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static Intent opened(String link) {
        Activity handler = view(link);
        assertTrue(link, handler.isFinishing());
        return shadowOf(handler).getNextStartedActivity();
    }

    @Test
    public void statusLinkOpensTheTweet() throws Exception {
        String[] bob = Runs.servers().signIn("bob13");
        TwitStatus tweet = new TwitService(bob[0], bob[1]).statusUpdate("A tweet worth linking", 0, null, null, null, null, null);
        Runs.signIn("ann13");

        Activity details = Runs.follow(view("https://twitter.com/bob13/status/" + tweet.id));
        assertEquals(TweetDetailsActivity.class, details.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(details).contains("A tweet worth linking"), 10000));
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        String[] bob = Runs.servers().signIn("bob13b");
        TwitService bobs = new TwitService(bob[0], bob[1]);
        bobs.statusUpdate("Sleepy #caturday", 0, null, null, null, null, null);
        bobs.listMemberCreate(bobs.createList("friends", "public", null).id, bobs.verifyCredentials().id);
        Runs.signIn("ann13b");
        assertEquals(TimelineActivity.class.getName(), opened("tweetcaster://home").getComponent().getClassName());

        Activity search = Runs.start(opened("https://twitter.com/hashtag/caturday"));
        assertEquals(SearchResultActivity.class, search.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(search).contains("Sleepy #caturday"), 10000));
        assertEquals("#caturday", opened("com.handmark.tweetcaster/trend://#caturday").getStringExtra("com.handmark.tweetcaster.query"));
        assertEquals("cats dogs", opened("https://twitter.com/search?q=cats%20dogs").getStringExtra("com.handmark.tweetcaster.query"));

        for (String profile : new String[]{"com.handmark.tweetcaster/profile://@bob13b", "https://twitter.com/bob13b",
                "https://twitter.com/intent/user?screen_name=bob13b", "https://twitter.com/#!/bob13b"}) {
            Intent intent = opened(profile);
            assertEquals(profile, ProfileActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(profile, intent.getExtras().toString().contains("bob13b"));
        }

        Activity list = Runs.start(opened("https://twitter.com/bob13b/friends"));
        assertEquals(ListsTimelineActivity.class, list.getClass());
        assertTrue(Runs.waitFor(() -> Runs.texts(list).contains("Sleepy #caturday"), 10000));

        Activity web = Runs.start(opened("com.handmark.tweetcaster/web_link://http://example.com/page"));
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(TweetDetailsActivity.class.getName(),
                opened("com.handmark.tweetcaster/web_link://https://twitter.com/bob13b/status/42").getComponent().getClassName());

        Activity compose = Runs.start(opened("https://twitter.com/intent/tweet?text=Nice%20read&hashtags=a,b&url=http%3A%2F%2Fexample.com&via=bob13b"));
        assertEquals("Nice read #a #b http://example.com via @bob13b",
                ((TextView) compose.findViewById(R.id.compose_text)).getText().toString());
        Activity shared = Runs.start(opened("https://twitter.com/share?text=50%25%20off&url=http%3A%2F%2Fexample.com"));
        assertEquals("50% off http://example.com", ((TextView) shared.findViewById(R.id.compose_text)).getText().toString());
    }

    @Test
    public void replyIntentOpensAReplyToTheFetchedTweet() throws Exception {
        String[] bob = Runs.servers().signIn("bob13c");
        TwitStatus tweet = new TwitService(bob[0], bob[1]).statusUpdate("Ask me anything", 0, null, null, null, null, null);
        Runs.signIn("ann13c");

        Activity handler = view("https://twitter.com/intent/tweet?in_reply_to=" + tweet.id);
        assertTrue(Runs.waitFor(handler::isFinishing, 10000));
        Intent reply = shadowOf(handler).getNextStartedActivity();
        assertEquals(tweet.id, reply.getLongExtra("com.handmark.tweetcaster.reply_status_id", 0));
        assertEquals("bob13c", reply.getStringExtra("com.handmark.tweetcaster.mention"));
    }

    @Test
    public void photoLinkOpensThePhoto() throws Exception {
        String[] b = Runs.servers().signIn("bob13d");
        TwitService bob = new TwitService(b[0], b[1]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<String> media = new ArrayList<String>();
        media.add(bob.imageUpload(new ByteArrayInputStream(png.toByteArray()), null).media_id_string);
        TwitStatus tweet = bob.statusUpdate("My cat", 0, null, null, null, media, null);
        Runs.signIn("ann13d");

        Activity handler = view("https://twitter.com/bob13d/status/" + tweet.id + "/photo/1");
        assertTrue(Runs.waitFor(handler::isFinishing, 10000));
        Activity photo = Runs.follow(handler);
        assertEquals(TweetMediasActivity.class, photo.getClass());
        ImageView image = (ImageView) photo.findViewById(R.id.media_view);
        assertTrue(Runs.waitFor(() -> image.isShown() && image.getDrawable() != null, 10000));
    }
}
