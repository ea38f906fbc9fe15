package com.handmark.tweetcaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import localservers.Twitter;

/** Edit my profile (name, bio, avatar, banner) from my profile's menu. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void savedProfileIsOnTheServerAndOnMyProfile() throws Exception {
        Runs.signIn("evaedit");
        Twitter.User eva = Runs.servers().twitter.user("evaedit");
        Activity profile = Runs.start(ProfileActivity.class, ProfileActivity.getOpenIntent(RuntimeEnvironment.getApplication(), "evaedit"));
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("@evaedit"), 10000));

        ((Toolbar) profile.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_edit_profile, 0);
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity edit = Runs.start(editIntent);
        ((EditText) edit.findViewById(R.id.profile_name)).setText("Eva Edited");
        ((EditText) edit.findViewById(R.id.profile_bio)).setText("Writes tests");
        pickImage(edit, R.id.profile_image);
        pickImage(edit, R.id.profile_banner_image);
        ((Toolbar) edit.findViewById(R.id.header_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);

        assertTrue(Runs.waitFor(edit::isFinishing, 10000));
        assertEquals("Eva Edited", eva.name);
        assertEquals("Writes tests", eva.description);
        assertNotNull(eva.image);
        assertNotNull(eva.banner);

        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(Runs.waitFor(() -> Runs.texts(profile).contains("Eva Edited") && Runs.texts(profile).contains("Writes tests"), 10000));
    }

    /** Taps the image and answers the picker with a PNG file, as a gallery app would. */
    private static void pickImage(Activity edit, int viewId) throws Exception {
        edit.findViewById(viewId).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
