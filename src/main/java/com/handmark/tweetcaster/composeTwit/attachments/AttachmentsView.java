/*
 * Keeps a container of thumbnail views in step with a ComposeTwit's attachment list. Each
 * thumbnail gets a popup menu for deleting it, editing it with Aviary, or resizing a photo.
 * notifyDataChanged adds a view for each attachment not yet shown and removes views whose
 * attachment has left the list; the delete action calls it after changing the list. Subclasses
 * choose the item layout, the thumbnail size in dips and whether to crop. Nothing is shown until
 * setComposeTwit is called, because the sync returns early without a ComposeTwit.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.utils.AviaryIntegrator;
import com.handmark.utils.DensityHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AttachmentsView {
	private final ViewGroup container;


	private ComposeTwit composeTwit;
	private final Context context;

	/**
	 * Maps each attachment shown in the container to its inflated view, so that view can be
	 * removed when the attachment leaves the list.
	 */
	private final HashMap<Attachment, View> attViews;

	private OnEditPhotoAttachmentListener editListener = null;

	public interface OnEditPhotoAttachmentListener {
		void onEditPhotoAttachment(PhotoAttachment attachment);
	}

	public AttachmentsView(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
		attViews = new HashMap<>();
	}


	public void setOnEditPhotoAttachmentListener(OnEditPhotoAttachmentListener listener) {
		this.editListener = listener;
	}

	public void setComposeTwit(ComposeTwit composeTwit ) {
		this.composeTwit = composeTwit;
		notifyDataChanged();
	}

	public void notifyDataChanged() {
		// With no ComposeTwit or no container, nothing is added or removed and the map stays as it
		// was.
		if (composeTwit == null || container == null) return;

		for (Attachment attachment : composeTwit.getAttachmentsArray()) {
			if (!attViews.containsKey(attachment)) {
				View attView = createAttachmentView(attachment);
				container.addView(attView);
				attViews.put(attachment, attView);
			}
		}

		// Removals are collected first and applied after the loop. Removing from attViews while
		// iterating its key set would throw ConcurrentModificationException.
		ArrayList<Attachment> forDelete = new ArrayList<>();
		for (Attachment attachment : attViews.keySet()) {
			boolean contains = false;
			for (Attachment twitAtt : composeTwit.getAttachmentsArray()) {
				// The comparison is by reference, so only the very same attachment object keeps
				// its view.
				if (twitAtt == attachment) {
					contains = true;
				}
			}

			if (!contains) {
				forDelete.add(attachment);
			}
		}

		for (Attachment attachment : forDelete) {
			container.removeView(attViews.get(attachment));
			attViews.remove(attachment);
		}
	}

	protected ComposeTwit getComposeTwit() {
		return composeTwit;
	}

	private void onDeleteAttachment(Attachment attachment) {
		// Finds the attachment by reference, deletes it from the ComposeTwit, then resyncs the
		// views.
		for (int i = 0; i < composeTwit.attachmentsCount(); i++) {
			if (composeTwit.getAttachment(i) == attachment) {
				composeTwit.deleteAttachment(i);
				notifyDataChanged();
			}
		}
	}

	private void onEditAttachment(PhotoAttachment attachment) {
		// When Aviary is supported but its plugin is missing, the user is asked to update an old
		// plugin or to install one, and the edit listener is not called.
		if (AviaryIntegrator.isAviarySupported()
				&& !AviaryIntegrator.isAviaryPluginInstalled(context)) {

			if(AviaryIntegrator.isOldAviaryPluginInstalled(context))
				showUpdateAviaryDialog();
			else
				showInstallAviaryDialog();

			return;
		}

		if(editListener != null) {
			editListener.onEditPhotoAttachment(attachment);
		}
	}

	private void onResizeAttachment(PhotoAttachment attachment, int qualityLabelId) {
		// Maps the chosen menu item id back to the Quality whose label string id it was built
		// from.
		for(Quality quality : Quality.values()) {
			if(quality.getlabelStringID() == qualityLabelId) {
				attachment.setQuality(quality);
			}
		}
	}

	private void showInstallAviaryDialog() {
		new ConfirmDialog.Builder(context)
				.setMessage(R.string.please_install_aviary_plugin)
				.setPositiveButtonLabel(R.string.install_plugin)
				.setOnConfirmListener(confirmInstall)
				.show();
	}

	private void showUpdateAviaryDialog() {
		new ConfirmDialog.Builder(context)
				.setMessage(R.string.please_update_aviary_plugin)
				.setPositiveButtonLabel(R.string.update_plugin)
				.setOnConfirmListener(confirmInstall)
				.show();
	}

	private final View.OnClickListener attachmentClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard, if it is active, before the popup opens.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			// The tag set in createAttachmentView carries the attachment this thumbnail stands
			// for.
			final Attachment attachment = (Attachment) v.getTag();

			PopupMenu pMenu = new PopupMenu(context, v);

			MenuItem editMenuItem = null;
			if(attachment instanceof PhotoAttachment) {
				if(AviaryIntegrator.isAviarySupported())
					editMenuItem = pMenu.getMenu().add(R.string.edit);

				final SubMenu subMenu = pMenu.getMenu().addSubMenu(R.string.resize);
				// Only qualities smaller than the photo's largest side, plus ORIGINAL, are
				// offered. For example, a 1000 px photo gets LOW, MEDIUM, HIGH and ORIGINAL.
				final ArrayList<Quality> qualities = Quality.getAvailableQualityArray(((PhotoAttachment) attachment).getImageSize());
				MenuItem defaultItem = null;
				for(Quality quality : qualities) {
					// Each item uses group 2424 and the label string id as its item id. The click
					// handler uses the group to recognise a resize choice, and onResizeAttachment
					// uses the item id to find the Quality.
					MenuItem item = subMenu.add(2424, quality.getlabelStringID(), 0, quality.getlabelStringID());
					if(quality.equals(((PhotoAttachment) attachment).getQuality())) {
						defaultItem = item;
					}
				}
				// The group is exclusive-checkable, so the menu shows one selected item: the
				// photo's current quality.
				subMenu.setGroupCheckable(2424, true, true);
				if(defaultItem != null) {
					defaultItem.setChecked(true);
				}
			}
			final MenuItem deleteItem = pMenu.getMenu().add(R.string.title_delete);
			// editItem stays null for videos and when Aviary is unsupported, so the edit branch
			// cannot match in those cases.
			final MenuItem editItem = editMenuItem;

			pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.equals(deleteItem)) {
						onDeleteAttachment(attachment);
					} else if(item.equals(editItem)) {
						onEditAttachment((PhotoAttachment) attachment);
					}
					else if(item.getGroupId() == 2424 && attachment instanceof PhotoAttachment) {
						onResizeAttachment((PhotoAttachment)attachment, item.getItemId());
					}
					// Every click is reported as handled.
					return true;
				}
			});

			pMenu.show();
		}
	};

	private final ConfirmDialog.OnConfirmListener confirmInstall = new ConfirmDialog.OnConfirmListener() {
		@Override public void onConfirm() {
			AviaryIntegrator.openAviaryInMarket(context);
		}
	};

	private View createAttachmentView(Attachment attachment) {
		View result = LayoutInflater.from(context).inflate(getLayoutId(),null);
		ImageView image = (ImageView) result.findViewById(R.id.image);

		// The thumbnail edge is converted from the subclass's dip size to pixels. A null bitmap
		// falls back to a placeholder icon.
		Bitmap bitmap = makeThumbnail(attachment, context, DensityHelper.dipsToPixels(getImageSizeDip()), getPreviewCrop());
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.empty_twit_icon);
		}

		image.setTag(attachment);
		image.setOnClickListener(attachmentClickListener);

		return result;
	}

	/**
	 * Returns null if the source bitmap is null or its file is not found. Bitmaps no larger than
	 * imageSize on both sides are returned unscaled.
	 */
	private static Bitmap makeThumbnail(Attachment attachment, Context context, int imageSize, boolean crop) {
		Bitmap bitmap = null;
		try {
			bitmap = attachment.getPreviewSourceBitmap(context);
			if (bitmap == null) return null;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}

		if (bitmap.getWidth() > imageSize || bitmap.getHeight() > imageSize) {
			Bitmap scaledBitmap = null;
			if (crop) {
				scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, imageSize, imageSize);
			} else if (bitmap.getWidth() < bitmap.getHeight()) {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize, (bitmap.getHeight() * imageSize) / bitmap.getWidth(), true);
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * imageSize) / bitmap.getHeight(), imageSize, true);
			}
			// The source bitmap is recycled once the scaled copy exists.
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

	protected abstract int getLayoutId();

	protected abstract boolean getPreviewCrop();

	protected abstract int getImageSizeDip();

}
