package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.tweetcaster.preference.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import localservers.LocalServers;
import localservers.Twitter;

/** Post a tweet with a photo (Twitter upload or the chosen image host) or a video (YouTube). */
@RunWith(RobolectricTestRunner.class)
public class ComposeAttachmentTest {

    /** Opens the compose screen and attaches a file picked from the gallery through the attachment menu. */
    private static FragmentActivity composeWith(int menuItem, File picked) throws Exception {
        FragmentActivity compose = (FragmentActivity) Runs.start(ActivitiesHelper.getOpenComposeIntent(RuntimeEnvironment.getApplication()));
        ((Toolbar) compose.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Runs.settle();
        return compose;
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(1000, 750, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @After
    public void backToTheDefaultImageService() {
        AppPreferences.remove(R.string.key_image_service);
    }

    @Test
    public void aPickedPhotoIsUploadedToTwitterAndPostedWithTheTweet() throws Exception {
        Runs.signIn("photographer");
        Activity compose = composeWith(R.id.compose_menu_add_image_from_gallery, photo());
        assertEquals("1", ((TextView) compose.findViewById(R.id.compose_attachments_counter)).getText().toString());

        ComposeActivityTest.send(compose, "Sunset");
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("photographer") != null, 10000));
        Twitter.Tweet posted = ComposeActivityTest.lastTweetOf("photographer");
        assertEquals(1, posted.media.size());
        assertEquals("Sunset https://t.co/" + posted.media.get(0), posted.text);
        assertTrue(Runs.servers().media.containsKey(String.valueOf(posted.media.get(0))));
    }

    @Test
    public void withAnImageHostChosenThePhotoGoesThereAndItsLinkIntoTheText() throws Exception {
        Runs.signIn("imgurfan");
        AppPreferences.putString(R.string.key_image_service, "5");
        Activity compose = composeWith(R.id.compose_menu_add_image_from_gallery, photo());

        ComposeActivityTest.send(compose, "Hosted");
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("imgurfan") != null, 10000));
        String text = ComposeActivityTest.lastTweetOf("imgurfan").text;
        assertTrue(text, text.matches("Hosted http://i\\.imgur\\.com/\\w+\\.png"));
        assertTrue(Runs.servers().media.containsKey(text.replaceAll(".*/|\\.png", "")));
    }

    @Test
    public void aVideoIsPostedAfterTheYoutubeSignInAsALinkToTheUpload() throws Exception {
        LocalServers servers = Runs.servers();
        Runs.signIn("filmmaker");
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        FragmentActivity compose = composeWith(R.id.compose_menu_add_video_from_gallery, video);

        DialogFragment confirm = (DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        confirm.getView().findViewById(R.id.button_ok).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(compose).getNextStartedActivityForResult();
        Activity youtube = Runs.start(signIn.intent);
        Runs.followWebRedirect((WebView) youtube.findViewById(R.id.WebView01));
        assertTrue(Runs.waitFor(youtube::isFinishing, 10000));
        shadowOf(compose).receiveResult(signIn.intent, shadowOf(youtube).getResultCode(), shadowOf(youtube).getResultIntent());
        assertEquals("1", ((TextView) compose.findViewById(R.id.compose_attachments_counter)).getText().toString());

        ComposeActivityTest.send(compose, "My clip");
        assertTrue(Runs.waitFor(() -> ComposeActivityTest.lastTweetOf("filmmaker") != null, 10000));
        String text = ComposeActivityTest.lastTweetOf("filmmaker").text;
        assertTrue(text, text.matches("My clip http://youtu\\.be/\\w+"));
        assertTrue(servers.media.containsKey(text.substring(text.lastIndexOf('/') + 1)));
    }
}
