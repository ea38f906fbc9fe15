/*
 * Lets the signed-in user edit their profile's name, URL, location, bio, avatar and banner, then
 * sends everything in one updateProfile call. onResume refills the fields from the cached account
 * user whenever the session changes. Tapping either image opens the system image picker.
 * onActivityResult copies the picked image into a temp file held in newAvatar or newBanner,
 * optionally passes it through the AviaryIntegrator editor, and previews it with
 * displayFileToImageView. Save sends those files with the four texts and, on success, deletes the
 * temp files and finishes with RESULT_OK.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.AviaryIntegrator;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class EditProfileActivity extends SessionedActivity {

    /**
     * Request codes that route results in onActivityResult. The two editor codes are handled even
     * when their result is not RESULT_OK.
     */
    private static final int REQUEST_AVATAR = 14499;
    private static final int REQUEST_BANNER = 27373;
    private static final int REQUEST_AVIARY_AVATAR = 44993;
    private static final int REQUEST_AVIARY_BANNER = 44994;

    private ImageView avatarView;
    private ImageView bannerView;
    private EditText nameView;
    private EditText urlView;
    private EditText locationView;
    private EditText bioView;

    /**
     * Temp copies of newly picked images. They stay null until a pick succeeds and are passed to
     * updateProfile as they stand.
     */
    private File newAvatar = null;
    private File newBanner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_profile_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.edit_profile_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        // Without a current session, the Save tap is consumed and nothing is sent.
                        if (Sessions.hasCurrent()) {
                            String name = nameView.getText().toString();
                            String location = locationView.getText().toString();
                            String description = bioView.getText().toString();
                            String url = urlView.getText().toString();
                            // The dialog is shown before the request and is dismissed only inside
                            // the callback, and only while the activity is not finishing.
                            final ProgressDialog progressDialog = ProgressDialog.show(EditProfileActivity.this, null, getString(R.string.title_processing_long));
                            Sessions.getCurrent().updateProfile(newAvatar, newBanner, name, url, location, description, new OnReadyListener<TwitUser>() {
                                @Override
                                public void onReady(TwitUser result, TwitException error) {
                                    // A reply that arrives after the activity started finishing is
                                    // ignored: no result is set and no error is shown.
                                    if (!isFinishing()) {
                                        progressDialog.dismiss();
                                        if (result != null) {
                                            // A temp file is dropped from its field only when
                                            // delete succeeds. If delete fails, the field keeps
                                            // its reference.
                                            if (newAvatar != null && newAvatar.delete()) {
                                                newAvatar = null;
                                            }
                                            if (newBanner != null && newBanner.delete()) {
                                                newBanner = null;
                                            }
                                            Toast.makeText(TweetCasterApplication.getApplication(), R.string.toast_profile_saved, Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                        // An error with no result leaves the activity open with
                                        // the entered values, so Save can be tried again.
                                        if (error != null) {
                                            AlertDialogFragment.showError(EditProfileActivity.this, error);
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                }
                // Any other menu item is also reported as handled.
                return true;
            }
        });

        avatarView = (ImageView) findViewById(R.id.profile_image);
        bannerView = (ImageView) findViewById(R.id.profile_banner_image);
        nameView = (EditText) findViewById(R.id.profile_name);
        urlView = (EditText) findViewById(R.id.profile_url);
        locationView = (EditText) findViewById(R.id.profile_location);
        bioView = (EditText) findViewById(R.id.profile_bio);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.profile_image:
                        // Both images use the same pick intent. Only the request code tells
                        // onActivityResult which view and temp file the result belongs to.
                        Intent pickAvatar = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        pickAvatar.setType("image/*");
                        startActivityForResult(pickAvatar, REQUEST_AVATAR);
                        break;
                    case R.id.profile_banner_image:
                        Intent pickBanner = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                        pickBanner.setType("image/*");
                        startActivityForResult(pickBanner, REQUEST_BANNER);
                        break;
                }
            }
        };
        avatarView.setOnClickListener(clickListener);
        bannerView.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        if (sessionChanged) {
            // Fields are refilled only on a session change, so edits survive a plain resume. With
            // no current session or no cached user, every field and image is emptied.
            TwitUser user = Sessions.hasCurrent() ? Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId) : null;
            nameView.setText(user != null ? user.name : "");
            // A URL containing t.co/ is shown with its url entities expanded when those entities
            // exist. Otherwise the raw url is shown as is.
            urlView.setText(user != null ? (user.url != null && user.url.contains("t.co/") && user.entities != null && user.entities.url != null ? SpannableHelper.getTextWithExpandedUrls(user.url, user.entities.url) : user.url) : "");
            locationView.setText(user != null ? user.location : "");
            // The bio is expanded through its description entities whenever they exist. Unlike the
            // URL, no t.co/ check is made here.
            bioView.setText(user != null ? (user.description != null && user.entities != null && user.entities.description != null ? SpannableHelper.getTextWithExpandedUrls(user.description, user.entities.description) : user.description) : "");
            if (user != null) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), avatarView);
            } else {
                avatarView.setImageBitmap(null);
            }
            // The banner is loaded only when the user has a profile_banner_url. Otherwise any
            // previous banner is cleared.
            if (user != null && user.profile_banner_url != null) {
                MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), bannerView);
            } else {
                bannerView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. A cancelled editor leaves the unedited copy, which is
        // shown as an edited one is.
        if (resultCode == RESULT_OK || requestCode == REQUEST_AVIARY_AVATAR || requestCode == REQUEST_AVIARY_BANNER) {
            // For example, an avatar pick arrives as REQUEST_AVATAR with RESULT_OK and is copied
            // to avatar.tmp. If the editor is available, the preview waits until
            // REQUEST_AVIARY_AVATAR returns instead of being shown now.
            switch (requestCode) {
                case REQUEST_AVATAR:
                    // A pick without a URI leaves the current image and temp file untouched.
                    if (data.getData() != null) {
                        // Every avatar pick overwrites the same avatar.tmp in the temp dir, so
                        // only the latest pick is kept and sent.
                        newAvatar = new File(FilesHelper.getTempDir(), "avatar.tmp");
                        FilesHelper.copyFile(data.getData(), newAvatar);
                        if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isAviaryPluginInstalled(this)) {
                            // The editor receives the temp file's path. The break skips the
                            // preview here, because the preview is shown when the editor returns.
                            startActivityForResult(AviaryIntegrator.createAviaryIntent(newAvatar.getPath()), REQUEST_AVIARY_AVATAR);
                            break;
                        }
                        displayFileToImageView(newAvatar, avatarView);
                    }
                    break;
                case REQUEST_BANNER:
                    if (data.getData() != null) {
                        newBanner = new File(FilesHelper.getTempDir(), "banner.tmp");
                        FilesHelper.copyFile(data.getData(), newBanner);
                        if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isAviaryPluginInstalled(this)) {
                            startActivityForResult(AviaryIntegrator.createAviaryIntent(newBanner.getPath()), REQUEST_AVIARY_BANNER);
                            break;
                        }
                        displayFileToImageView(newBanner, bannerView);
                    }
                    break;
                case REQUEST_AVIARY_AVATAR:
                    // If the field is null here, it is pointed back at the fixed avatar.tmp path
                    // that the pick step wrote. That way the edited or unedited copy is still
                    // shown and sent.
                    if (newAvatar == null) {
                        newAvatar = new File(FilesHelper.getTempDir(), "avatar.tmp");
                    }
                    displayFileToImageView(newAvatar, avatarView);
                    break;
                case REQUEST_AVIARY_BANNER:
                    if (newBanner == null) {
                        newBanner = new File(FilesHelper.getTempDir(), "banner.tmp");
                    }
                    displayFileToImageView(newBanner, bannerView);
                    break;

            }
        }
    }

    /**
     * Decodes the whole file into a bitmap and puts it in the view. A missing file or an
     * OutOfMemoryError is only logged, and a file that fails to decode is ignored; in each case
     * the view keeps its previous image.
     */
    private void displayFileToImageView(File file, ImageView imageView) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            Helper.closeStream(in);
        }
    }
}
