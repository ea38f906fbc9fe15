package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.twitapi.TwitService;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import localservers.LocalServers;

/** View photos and videos from a tweet's thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class TweetMediasActivityTest {

    /** The writer posts the text with one uploaded picture or video; the reader's timeline shows it. */
    private static Activity timelineWithMedia(String reader, String writer, String text, boolean video) throws Exception {
        LocalServers servers = Runs.servers();
        String[] w = servers.signIn(writer);
        String[] r = servers.signIn(reader);
        new TwitService(r[0], r[1]).createFriendship(0, writer, null);
        TwitService writerService = new TwitService(w[0], w[1]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = video ? new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'} : png.toByteArray();
        String mediaId = (video ? writerService.videoUpload(new ByteArrayInputStream(data), data.length, null)
                : writerService.imageUpload(new ByteArrayInputStream(data), null)).media_id_string;
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(mediaId);
        writerService.statusUpdate(text, 0, null, null, null, ids, null);
        Runs.signIn(reader);
        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> Runs.texts(timeline).stream().anyMatch(t -> t.startsWith(text)), 10000));
        return timeline;
    }

    /** The first thumbnail the screen shows (thumbnails carry their media as the tag). */
    private static View thumbnail(View view) {
        if (view.getTag() instanceof MediaHelper.ContentMedia && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = thumbnail(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void photoOpensFullScreenAndCanBeSavedAndShared() throws Exception {
        Activity timeline = timelineWithMedia("ann14", "bob14", "Look at this", false);
        assertTrue(Runs.texts(timeline).stream().anyMatch(t -> t.matches("Look at this pic\\.twitter\\.com/\\d+")));
        thumbnail(timeline.getWindow().getDecorView()).performClick();

        Activity medias = Runs.follow(timeline);
        assertEquals(TweetMediasActivity.class, medias.getClass());
        ImageView photo = (ImageView) medias.findViewById(R.id.media_view);
        assertTrue(Runs.waitFor(() -> ViewHelper.isVisible(photo) && photo.getDrawable() != null, 10000));

        // a device with mounted storage, whose user grants the permission
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        medias.findViewById(R.id.save).performClick();
        String[] saved = FilesHelper.getSavedImagesDir().list();
        assertEquals(1, saved.length);

        medias.findViewById(R.id.share).performClick();
        Intent share = shadowOf(medias).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://pic.twitter.com/"));
    }

    @Test
    public void videoOpensInThePlayer() throws Exception {
        Activity timeline = timelineWithMedia("ann14b", "bob14b", "Watch this", true);
        thumbnail(timeline.getWindow().getDecorView()).performClick();

        Intent player = shadowOf(timeline).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        VideoView video = Runs.first(Runs.start(player).getWindow().getDecorView(), VideoView.class);
        assertNotNull(video);
        assertTrue(shadowOf(video).getVideoURIString().startsWith("https://video.twimg.com/"));
    }

    @Test
    public void gifLinkOpensInTheBrowserScreen() throws Exception {
        String[] a = Runs.servers().signIn("ann14c");
        new TwitService(a[0], a[1]).statusUpdate("So funny http://example.com/funny.gif", 0, null, null, null, null, null);
        Runs.signIn("ann14c");
        Activity timeline = Runs.follow(Runs.start(InitialActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertTrue(Runs.waitFor(() -> thumbnail(timeline.getWindow().getDecorView()) != null, 10000));
        thumbnail(timeline.getWindow().getDecorView()).performClick();

        Activity web = Runs.follow(timeline);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("http://example.com/funny.gif", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
