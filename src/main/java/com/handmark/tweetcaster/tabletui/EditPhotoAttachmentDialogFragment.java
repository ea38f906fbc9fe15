/*
 * Dialog fragment that adds or edits a photo attachment: it shows a downscaled preview, a caption
 * field and a quality spinner whose choices depend on the image's larger side. The edit button
 * sends the image to the Aviary editor, which writes to a fixed temp file; on return the preview
 * and quality list are rebuilt from that file. OK builds a new PhotoAttachment, from the edited
 * file put into MediaStore or from the original uri, and reports it to the host activity, which
 * must implement the listener. Instances come from newInstance, and only mode and uri survive
 * recreation.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.attachments.PhotoAttachment;
import com.handmark.tweetcaster.composeTwit.attachments.Quality;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.CustomDialog;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.Helper;
import com.handmark.utils.MarketIntentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(11)
public class EditPhotoAttachmentDialogFragment extends DialogFragment {

	/**
	 * Request code passed to startActivityForResult in openAviary and matched in onActivityResult.
	 */
	private static final int REQUEST_AVIARY = 1;
	
	/**
	 * CREATE ends in onAddAttachment; EDIT ends in onEditAttachment with the attachment being
	 * replaced.
	 */
	private enum Mode {
        CREATE, EDIT 
    }
	
	public interface OnEditAttachmentCompliteListener {
		/**
		 * Callback method from {@link OnEditAttachmentCompliteListener} that new
		 * {@link PhotoAttachment} must be added to activity.
		 * 
		 * @see EditPhotoAttachmentDialogFragment#newInstance(Uri)
		 *      newInstance(Uri)
		 */
		public void onAddAttachment(final PhotoAttachment attachment);

		/**
		 * Callback method from {@link OnEditAttachmentCompliteListener} that {@link PhotoAttachment}
		 * has been successfully edited and need to be updated.
		 * 
		 * @see EditPhotoAttachmentDialogFragment#newInstance(PhotoAttachment)
		 *      newInstance(PhotoAttachment)
		 */
		public void onEditAttachment(final PhotoAttachment oldAttachment,
				final PhotoAttachment newAttachment);
	}
	
	/**
	 * Taken from the host activity in onAttach and called from the OK button.
	 */
	private OnEditAttachmentCompliteListener listener;
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnEditAttachmentCompliteListener) activity;
		} catch (final ClassCastException e) {
			// Rethrown with a message naming the interface the host activity lacks.
			throw new ClassCastException(activity.toString() +
	                " must implement " + OnEditAttachmentCompliteListener.class.getName());
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system through the default constructor, e.g. after a rotation: mode
		// and uri come back from the saved state. Attachments with the same uri are equal, so a
		// rebuilt one still stands for the host's attachment.
		if (savedInstanceState != null) {
			mode = (Mode) savedInstanceState.getSerializable("mode");
			uri = savedInstanceState.getParcelable("uri");
			if (mode == Mode.EDIT) {
				attachment = new PhotoAttachment(uri, getActivity().getContentResolver());
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mode", mode);
		outState.putParcelable("uri", uri);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit leaves the preview, spinner and newImageFile as they were.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_AVIARY:
				// The editor wrote its output to the temp file given in openAviary; from here on
				// getImageSize, openAviary and createNewAttachment read this file instead of uri.
				newImageFile = getTempFile();
					
				image.setImageBitmap(createImageBitmap(newImageFile)); // reset image
				// get current quality
				final Quality previousSelectedQuality = (Quality) quality.getSelectedItem();
				
				// The list is rebuilt because the qualities offered depend on the edited image's
				// larger side.
				final int imageSize = getImageSize();
				// update list 
				final ArrayList<Quality> newQualities = Quality.getAvailableQualityArray(imageSize);
				displayQualities(newQualities);
				
				// get changed quality
				final int selectedIndex;
				// The user's choice is kept if the new list still offers it; otherwise the default
				// for the new size is selected, so cropping a large image can drop a high quality
				// back to the default.
				if(newQualities.contains(previousSelectedQuality)){
					selectedIndex = newQualities.indexOf(previousSelectedQuality);
				}
				else{
					selectedIndex = newQualities.indexOf(Quality.getDefaultQuality(imageSize));
				}
				
				quality.setSelection(selectedIndex, true);
				break;
			}
		}
	}
	/**
	 * Use this method in fragment to create a new instance.
	 */
	public static EditPhotoAttachmentDialogFragment newInstance(final Uri uri) {
		// Mode and uri go into fields, not arguments, so after recreation they come back only
		// through onSaveInstanceState.
		final EditPhotoAttachmentDialogFragment result = new EditPhotoAttachmentDialogFragment();
		result.mode = Mode.CREATE;
		result.uri = uri;

		return result;
	}

	/**
	 * Use this method in fragment to edit existing attachment instance.
	 * 
	 * @param attachment
	 *            Instance of {@link PhotoAttachment} to edit.
	 */
	public static EditPhotoAttachmentDialogFragment newInstance(final PhotoAttachment attachment) {
		final EditPhotoAttachmentDialogFragment result = new EditPhotoAttachmentDialogFragment();
		result.mode = Mode.EDIT;
		result.attachment = attachment;
		// The uri is taken from the attachment so the preview and size checks read the same image.
		result.uri = attachment.getUri();

		return result;
	}

	private Mode mode;
	private Uri uri;
	private PhotoAttachment attachment;
	private File newImageFile = null;

	private ImageView image;
	private EditText caption;
	private Spinner quality;

	/**
	 * Assigns image, caption and quality, which onActivityResult and createNewAttachment use
	 * later, so it must run before either of them.
	 */
	private View onCreateDialogView(final LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.tablet_edit_photo_attachment, null);

		image = (ImageView) view.findViewById(R.id.image);
		caption = (EditText) view.findViewById(R.id.caption);
		quality = (Spinner) view.findViewById(R.id.spinner_quality);
		
		view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				openAviary();
			}
		});

		image.setImageBitmap(createImageBitmap());
		
		final ArrayList<Quality> qualities = Quality.getAvailableQualityArray(getImageSize());
		displayQualities(qualities);
		
		if (mode == Mode.EDIT) {
			caption.setText(attachment.getCaption());
			// The index is found by equality, so the attachment's quality has to be one of the
			// qualities offered for this image size.
			quality.setSelection(qualities.indexOf(attachment.getQuality()), true);
		} else {
			quality.setSelection(qualities.indexOf(Quality.getDefaultQuality(getImageSize())), true);
		}
		 
		return view;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		if (mode == Mode.CREATE) {
			builder.setIcon(android.R.drawable.ic_menu_add);
			builder.setTitle(R.string.add_attachment);
		} else
		{
			builder.setIcon(android.R.drawable.ic_menu_edit);
			builder.setTitle(R.string.edit_attachment);
		}
		
		builder.setView(onCreateDialogView(getActivity().getLayoutInflater()));
		
		CustomDialog.ButtonsConfig bConfig = new CustomDialog.ButtonsConfig();
		
		bConfig.button1Text = getText(R.string.label_ok);
		// Each click builds a fresh attachment; in EDIT the old one is passed too so the host can
		// replace it.
		bConfig.click1 = new CustomDialog.OnButtonClick() {
			@Override
			public void onClick() {
				if (mode == Mode.CREATE) {
					listener.onAddAttachment(createNewAttachment());
				} else
				{
					listener.onEditAttachment(attachment, createNewAttachment());
				}
				
			}
		};
		
		builder.setButtons(bConfig);
		

		return builder.create();
	}

	private void openAviary() {
		if (!AviaryIntegrator.isAviaryPluginInstalled(getActivity())) {
			showInstallDialog();
		} else {
			final Uri imageUri;
			// A second edit starts from the first edit's output, so edits stack, and the new
			// result overwrites the same temp file.
			if (newImageFile != null) {
				imageUri = Uri.fromFile(newImageFile);
			} else {
				imageUri = uri;
			}

			final Intent intent = AviaryIntegrator.createAviaryIntent(imageUri, getTempFile(),
					100);
			startActivityForResult(intent, REQUEST_AVIARY);
		}
	}

	private File getTempFile() {
		// One fixed path on external storage, shared by every edit, and read back after the editor
		// returns.
		return new File(Environment.getExternalStorageDirectory(), "tmp.tmp");
	}

	private void showInstallDialog() {
		(new ConfirmDialog.Builder(getActivity())).
				setMessage(R.string.please_install_aviary_plugin).
				setPositiveButtonLabel(R.string.install_plugin).
				setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						final Intent intent = MarketIntentHelper
								.getMarketIntent("com.handmark.friendcaster.plugin.aviary");
						startActivity(intent);
					}
				})
				.show();
	}

	/**
	 * Opens the stream twice because the bounds pass in getImageScale consumes and closes the
	 * first one; returns null if the uri cannot be opened.
	 */
	private Bitmap createImageBitmap() {
		Bitmap b = null;
		try {
			final int scale = getImageScale(getActivity().getContentResolver().openInputStream(uri));
			b = getImageBitmap(getActivity().getContentResolver().openInputStream(uri), scale);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

	private Bitmap createImageBitmap(final File newImageFile2) {
		Bitmap b = null;
		try {
			final int scale = getImageScale(new FileInputStream(newImageFile2));
			b = getImageBitmap(new FileInputStream(newImageFile2), scale);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Halves the size while both halves stay at least 225 pixels; for 1000x800, one step gives
	 * 500x400 with scale 2, and the next would give 250x200, where 200 is under 225, so 2 is
	 * returned. If the bounds decode fails, the sizes are not positive and scale stays 1.
	 */
	private int getImageScale(final InputStream fileInputStream) {
		final int REQUIRED_SIZE = 225;
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fileInputStream, null, o);
		Helper.closeStream(fileInputStream);
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		return scale;
	}

	private Bitmap getImageBitmap(final InputStream fileInputStream, final int scale) {
		final BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The scale from getImageScale is always a power of two, so it can be used directly as the
		// sample size.
		o2.inSampleSize = scale;
		final Bitmap result = BitmapFactory.decodeStream(fileInputStream, null, o2);
		Helper.closeStream(fileInputStream);
		return result;
	}

	/**
	 * Returns the larger side in pixels from a bounds-only decode, for example 1000 for 1000x800,
	 * reading the edited file when there is one; returns 0 if the image cannot be opened.
	 */
	private int getImageSize() {
		try {
			final InputStream inputStream;
			if (newImageFile != null) {
				inputStream = new FileInputStream(newImageFile);
			} else {
				inputStream = getActivity().getContentResolver().openInputStream(uri);
			}
			final BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, o2);
			Helper.closeStream(inputStream);
			return Math.max(o2.outWidth, o2.outHeight);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The adapter overrides both views to show each quality's label string resource rather than
	 * its toString text.
	 */
	private void displayQualities(final ArrayList<Quality> qualities) {
		final ArrayAdapter<Quality> adapter = new ArrayAdapter<Quality>(getActivity(),
				android.R.layout.simple_spinner_item, qualities)
		{
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				// Recycled views are reused; a new one is inflated only when none is given.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							android.R.layout.simple_spinner_item,
							null);
				}
				final TextView text = (TextView) convertView
						.findViewById(android.R.id.text1);
				text.setText(getItem(position).getlabelStringID());

				return convertView;
			}

			@Override
			public View getDropDownView(final int position, View convertView,
					final ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							android.R.layout.simple_spinner_dropdown_item, null);
				}
				final TextView text = (TextView) convertView
						.findViewById(android.R.id.text1);
				text.setText(getItem(position).getlabelStringID());

				return convertView;
			}
		};

		quality.setAdapter(adapter);
	}

	private PhotoAttachment createNewAttachment() {
		PhotoAttachment result;
		// An edited image is inserted into MediaStore so the attachment gets a content Uri. If
		// that throws FileNotFoundException or returns null, the original uri is used instead.
		if (newImageFile != null) {
			try {
				final String u = MediaStore.Images.Media.insertImage(getActivity()
						.getContentResolver(), newImageFile.getAbsolutePath(), null, null);
				result = new PhotoAttachment(u != null ? Uri.parse(u) : uri, getActivity()
						.getContentResolver());
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				result = new PhotoAttachment(uri, getActivity().getContentResolver());
			}
		} else {
			result = new PhotoAttachment(uri, getActivity().getContentResolver());
		}
		// Caption and quality come from the widgets at the moment OK is pressed.
		result.setCaption(caption.getText().toString());
		result.setQuality((Quality) quality.getSelectedItem());
		return result;
	}
}
