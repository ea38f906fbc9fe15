/*
 * Lets the user edit the signed-in account's profile in a dialog: name, url, location and bio,
 * plus a new avatar and banner. onUpdateData fills the fields from the session's cached account
 * user when the session changes. Tapping the avatar or the banner starts an image picker. The
 * picked image is copied into a temp file, optionally passed through the Aviary editor, and
 * previewed. Saving sends the four texts and any picked files through updateProfile. On success it
 * deletes the temp files, reports PROFILE_CHANGED to an OnResultListener activity and closes the
 * dialog.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedDialogFragment;
import com.handmark.tweetcaster.TweetCasterApplication;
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

public class EditProfileDialogFragment extends SessionedDialogFragment {
	/**
	 * Result key passed, with true, to the hosting activity's onResult after a successful save.
	 */
	public static final String PROFILE_CHANGED = "edit_profile_profile_changed";
	private static final int REQUEST_AVATAR = 1123;
	/**
	 * The four request codes are consecutive: 1123 avatar pick, 1124 banner pick, 1125 avatar
	 * edit, 1126 banner edit. They must stay distinct because onActivityResult dispatches on the
	 * code alone.
	 */
	private static final int REQUEST_BANNER = REQUEST_AVATAR + 1;
	private static final int REQUEST_AVIARY_AVATAR = REQUEST_BANNER + 1;
	private static final int REQUEST_AVIARY_BANNER = REQUEST_AVIARY_AVATAR + 1;

	private ImageView avatarView;
	private ImageView bannerView;

	private TextView nameView;
	private TextView urlView;
	private TextView locationView;
	private TextView bioView;

	/**
	 * A null file means that image is unchanged. Non-null files are passed to updateProfile to be
	 * uploaded.
	 */
	private File newAvatar = null;
	private File newBanner = null;

    public static void show(FragmentActivity activity){
        new EditProfileDialogFragment().show(activity.getSupportFragmentManager(), "editProfileDialog");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard from opening when the dialog appears.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		View result = inflater.inflate(R.layout.tablet_edit_profile, container, false);

        Toolbar toolbar = (Toolbar) result.findViewById(R.id.header_toolbar);
        toolbar.inflateMenu(R.menu.edit_profile_fragment);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_save) {
                    // The fields are read as typed with no checks here, so an empty field is sent
                    // as an empty string.
                    String name = nameView.getText().toString();
                    String url = urlView.getText().toString();
                    String location = locationView.getText().toString();
                    String bio = bioView.getText().toString();

                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
                            getString(R.string.title_processing_long));

                    Sessions.getCurrent().updateProfile(newAvatar, newBanner, name, url, location, bio, new OnReadyListener<TwitUser>() {
                        @Override
                        public void onReady(final TwitUser result, final TwitException error) {
                            // The callback may arrive after the fragment has been removed. Then it
                            // stops here, because getActivity and dismiss need an attached
                            // fragment.
                            if (!isAdded()) {
                                return;
                            }

                            progressDialog.dismiss();

                            if (result != null) {
                                // A temp file reference is cleared only when deleting the file
                                // succeeds.
                                if (newAvatar != null) {
                                    if (newAvatar.delete()) {
                                        newAvatar = null;
                                    }
                                }
                                if (newBanner != null) {
                                    if (newBanner.delete()) {
                                        newBanner = null;
                                    }
                                }

                                Toast.makeText(TweetCasterApplication.getApplication(), R.string.toast_profile_saved, Toast.LENGTH_SHORT).show();
                                // The activity is told about the change only if it implements
                                // OnResultListener.
                                if (getActivity() instanceof OnResultListener) {
                                    ((OnResultListener) getActivity()).onResult(PROFILE_CHANGED, true);
                                }
                                dismiss();
                            }

                            // Result and error are checked separately, so a call that returned
                            // both would close the dialog and also show the error.
                            if (error != null) {
                                AlertDialogFragment.showError(getActivity(), error);
                            }
                        }
                    });
                }
                // Returning true for every item marks each menu click as handled, including items
                // other than save.
                return true;
            }
        });

		avatarView = (ImageView) result.findViewById(R.id.profile_image);
		bannerView = (ImageView) result.findViewById(R.id.profile_banner_image);

		nameView = (EditText) result.findViewById(R.id.profile_name);
		urlView = (EditText) result.findViewById(R.id.profile_url);
		locationView = (EditText) result.findViewById(R.id.profile_location);
		bioView = (EditText) result.findViewById(R.id.profile_bio);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switch (v.getId()) {

				case R.id.profile_image:
					// Both pickers request any image type from the internal media store. The
					// chosen code routes the result back through this fragment's onActivityResult.
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					i.setType("image/*");
					startActivityForResult(i, REQUEST_AVATAR);
					break;

				case R.id.profile_banner_image:
					Intent i2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
					i2.setType("image/*");
					startActivityForResult(i2, REQUEST_BANNER);
					break;
				}
			}
		};

		avatarView.setOnClickListener(clickListener);
		bannerView.setOnClickListener(clickListener);

		return result;
	}

	@Override
	public void onUpdateData(boolean sessionChanged) {
		// Runs only when the session changed and one exists, so other updates do not overwrite
		// edits already made in the fields.
		if (sessionChanged && Sessions.hasCurrent()) {
			TwitUser user = Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId);

			// The url is shown with expanded links only when it contains "t.co/" and url entities
			// are present. The bio is expanded whenever its entities exist.
			boolean urlHasEntities = user.url != null
					&& user.url.contains("t.co/")
					&& user.entities != null
					&& user.entities.url != null;
			boolean bioHasEntities = user.description != null
					&& user.entities != null
					&& user.entities.description != null;

			nameView.setText(user.name);
			urlView.setText(urlHasEntities ? SpannableHelper.getTextWithExpandedUrls(user.url, user.entities.url) : user.url);
			locationView.setText(user.location);
			bioView.setText(bioHasEntities ? SpannableHelper.getTextWithExpandedUrls(user.description, user.entities.description) : user.description);

			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), avatarView);

			// Without a banner url, the banner view keeps whatever the layout gives it.
			if (user.profile_banner_url != null) {
				MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), bannerView);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves newAvatar and newBanner, and their previews, as they were. A
		// cancelled edit keeps the unedited copy, which is shown as an edited one is.
		if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_AVIARY_AVATAR
				&& requestCode != REQUEST_AVIARY_BANNER) {
			return;
		}

		switch (requestCode) {
		case REQUEST_AVATAR:
			// A pick that returns no content uri changes nothing.
			if (data.getData() != null) {
				// copy the picked avatar and open it in Aviary if available
				newAvatar = new File(FilesHelper.getTempDir(), "avatar.tmp");
				onResultImage(data.getData(), newAvatar, REQUEST_AVIARY_AVATAR, avatarView);
			}
			break;

		case REQUEST_BANNER:
			if (data.getData() != null) {
				// copy the picked banner and open it in Aviary if available
				newBanner = new File(FilesHelper.getTempDir(), "banner.tmp");
				onResultImage(data.getData(), newBanner, REQUEST_AVIARY_BANNER, bannerView);
			}
			break;

		// Returning from the editor re-reads the same temp file that was handed to it. After the
		// screen was recreated the field is null, and the file is named again.
		case REQUEST_AVIARY_AVATAR:
			if (newAvatar == null) {
				newAvatar = new File(FilesHelper.getTempDir(), "avatar.tmp");
			}
			tryDisplayNewImage(newAvatar, avatarView);
			break;

		case REQUEST_AVIARY_BANNER:
			if (newBanner == null) {
				newBanner = new File(FilesHelper.getTempDir(), "banner.tmp");
			}
			tryDisplayNewImage(newBanner, bannerView);
			break;
		}
	}

	private void onResultImage(Uri uri, File file, int aviaryRequestCode, ImageView imageView) {
		// The picked content is copied to a local temp file first, so both the editor and the
		// upload work from a file path. The same file name is reused, so a second pick overwrites
		// the first.
		FilesHelper.copyFile(uri, file);

		// When the Aviary editor is available, the preview waits until the editor returns with the
		// matching edit code. Otherwise the copied image is previewed at once.
		if (AviaryIntegrator.isAviarySupported() && AviaryIntegrator.isAviaryPluginInstalled(getActivity())) {
			startActivityForResult(AviaryIntegrator.createAviaryIntent(file.getPath()),
					aviaryRequestCode);
		} else {
			tryDisplayNewImage(file, imageView);
		}
	}

	/**
	 * Decodes the whole file into one bitmap. An undecodable file keeps the previous preview, and
	 * a missing file only logs its stack trace. In both cases the field still points at the file,
	 * so it is still passed to updateProfile.
	 */
	private void tryDisplayNewImage(File file, ImageView imageView) {
		try {
			InputStream is;
			is = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(is);
			if (bm != null) {
				imageView.setImageBitmap(bm);
			}
			Helper.closeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
