/*
 * Shows one remote image full screen, either a user's avatar or their profile banner, whose URL
 * arrives as an intent extra built by the two static factories. onCreate reads the URL, loads the
 * bitmap through MediaLoader behind a progress view, and wires one shared click listener to the
 * image and to the rotate, save and share buttons. Save and rotate both work on whatever bitmap
 * the ImageView currently holds, so after a rotation the rotated image is the one saved. Immersive
 * full-screen flags are set on create and again each time the window gains focus.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.media.MediaLoader;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProfileImageActivity extends BaseActivity {

	private static final String EXTRA_URL = "com.handmark.tweetcaster.url";

	private ImageView imageView;

	public static Intent getOpenAvatarIntent(Context context, TwitUser user) {
		// Dropping the size suffix points at the full-size avatar, e.g. .../pic_normal.jpg becomes
		// .../pic.jpg; a URL without "_normal." passes unchanged.
		return new Intent(context, ProfileImageActivity.class).putExtra(EXTRA_URL,
				user.profile_image_url.replace("_normal.", "."));
	}

	public static Intent getOpenBannerIntent(Context context, TwitUser user) {
		return new Intent(context, ProfileImageActivity.class).putExtra(
				EXTRA_URL, UserHelper.getDensitiesBannerUrl(user));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSystemUiMode();

		final String imageUrl = getIntent().getStringExtra(EXTRA_URL);
		// With an empty or missing URL no layout is inflated and nothing is loaded.
		if (!TextUtils.isEmpty(imageUrl)) {
			setContentView(R.layout.profile_image_activity);

			imageView = (ImageView) findViewById(R.id.image);
			// One listener serves all four views and branches on the clicked view's id.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.image:
						finish();
						break;

					case R.id.share:
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						// Shares the image URL as plain text, not the image bytes.
						share.putExtra(Intent.EXTRA_TEXT, imageUrl);
						startActivity(Intent.createChooser(share, getText(R.string.label_share)));
						break;

					case R.id.save:
						// Saving needs a bitmap-backed drawable whose bitmap is present and not
						// yet recycled; otherwise the tap does nothing.
						if (imageView.getDrawable() instanceof BitmapDrawable) {
							Bitmap photo = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
							if (photo != null && !photo.isRecycled()) {
								// A null directory is reported to the user with the no_sd message,
								// and nothing is written.
								final File savedImagesDir = FilesHelper.getSavedImagesDir();
								if (savedImagesDir != null) {
									// The file name is milliseconds since the epoch, so each save
									// writes its own file.
									final File savedFile = new File(savedImagesDir, System.currentTimeMillis()
											+ ".png");
									OutputStream fos = null;
									try {
										fos = new FileOutputStream(savedFile);
										// PNG is lossless, so the quality argument of 100 does not
										// change the output.
										photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
										// Scanning registers the new file with the media store;
										// the toast with the saved path appears only once the scan
										// completes.
										MediaScannerConnection.scanFile(ProfileImageActivity.this,
												new String[] { savedFile.getAbsolutePath() }, null,
												new MediaScannerConnection.OnScanCompletedListener() {
													@Override
													public void onScanCompleted(String s, Uri uri) {
														Toast.makeText(
																getApplicationContext(),
																getText(R.string.photo_saved) + "\n"
																		+ savedFile.getAbsolutePath(),
																Toast.LENGTH_LONG).show();
													}
												});
									} catch (IOException e) {
										Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG)
												.show();
									} finally {
										// Runs after both success and failure, so the stream is
										// closed either way.
										Helper.closeStream(fos);
									}
								} else {
									Toast.makeText(getApplicationContext(), R.string.no_sd, Toast.LENGTH_LONG).show();
								}
							}
						}
						break;

					case R.id.rotate:
						if (imageView.getDrawable() instanceof BitmapDrawable) {
							try {
								Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
								Matrix matrix = new Matrix();
								// Each tap turns the current bitmap by another 90 degrees, so four
								// taps bring it back to the start.
								matrix.postRotate(90f);
								Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
								imageView.setImageBitmap(rotated);
								// The old bitmap is freed once the view shows the copy; the save
								// branch checks isRecycled before using a bitmap.
								bitmap.recycle();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								Crashlytics.logException(e);
							}
						}
						break;
					}
				}

			};
			imageView.setOnClickListener(clickListener);
			findViewById(R.id.rotate).setOnClickListener(clickListener);
			findViewById(R.id.save).setOnClickListener(clickListener);
			findViewById(R.id.share).setOnClickListener(clickListener);

			// Progress stays visible and the image hidden until onResolved runs.
			ViewHelper.setVisibleOrGone(findViewById(R.id.progress), true);
			ViewHelper.setVisibleOrGone(imageView, false);
			// The key passed here carries a _full suffix, while the address actually fetched is
			// the bare URL returned below.
			MediaLoader.load(imageUrl + "_full", true, new MediaLoader.MediaLoaderCallback() {

				@Override
				public String getDownloadUrlInBackground(String id) {
					return imageUrl;
				}

				@Override
				public void onResolved(final String id, final Bitmap bitmap) {
					// Results that arrive after the activity has started finishing are dropped.
					if (isFinishing()) {
						return;
					}

					ViewHelper.setVisibleOrGone(findViewById(R.id.progress), false);
					ViewHelper.setVisibleOrGone(imageView, true);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						// A null bitmap shows the placeholder icon instead.
						imageView.setImageResource(R.drawable.empty_twit_icon);
					}
				}

			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Reapplied on every focus gain so full-screen mode returns after another window, such
			// as the share chooser, has been on top.
			setSystemUiMode();
		}
	}

	private void setSystemUiMode() {
		// The flags are set only on API 19 and later, where immersive sticky mode exists; older
		// versions keep the default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| 0x00001000 /*SYSTEM_UI_FLAG_IMMERSIVE_STICKY*/);
		}
	}
}
