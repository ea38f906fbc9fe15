/*
 * Tablet variant that uses the tablet item layout and 400 dip thumbnails, scaled in proportion
 * rather than cropped to a square.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;
import android.view.ViewGroup;

import com.handmark.tweetcaster.R;

public class AttachmentsViewTablet  extends AttachmentsView {
	public AttachmentsViewTablet(Context context, ViewGroup container) {
		super(context, container);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tablet_attachment_item;
	}

	@Override
	protected int getImageSizeDip() {
		return 400;
	}

	@Override
	protected boolean getPreviewCrop() {
		return false;
	}
}
