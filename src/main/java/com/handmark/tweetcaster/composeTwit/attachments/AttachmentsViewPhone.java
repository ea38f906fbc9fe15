/*
 * Phone variant that uses 150 dip thumbnails cropped to a square in the phone item layout. It adds
 * a CounterView that shows the attachment count after every sync and can play an add animation.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.CounterView;

public class AttachmentsViewPhone extends AttachmentsView {
	private final CounterView counterView;
	private final Animation addAttachmentAnimation;

	public AttachmentsViewPhone(Context context, ViewGroup container, CounterView counterView) {
		super(context, container);
		this.counterView = counterView;
		addAttachmentAnimation = AnimationUtils.loadAnimation(context, R.anim.attachment_add);
	}

	private void updateCounter() {
		// Shows zero when no ComposeTwit has been set.
		if (getComposeTwit()!=null) {
			counterView.setCount(getComposeTwit().attachmentsCount());
		} else {
			counterView.setCount(0);
		}
	}

	public void animate() {
		counterView.animate(addAttachmentAnimation);
	}

	@Override
	public void notifyDataChanged() {
		// The base sync runs first, then the counter is refreshed from the ComposeTwit's
		// attachment count.
		super.notifyDataChanged();
		updateCounter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.phone_attachment_item;
	}

	@Override
	protected int getImageSizeDip() {
		return 150;
	}

	@Override
	protected boolean getPreviewCrop() {
		return true;
	}
}
