/*
 * Phone variant that supplies the compact row layout and inherits all row binding from the base
 * adapter.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;

public class AttachmentsAdapterPhone extends AttachmentsAdapter
{

	public AttachmentsAdapterPhone(Context context, ComposeTwit twit)
	{
		super(context, twit);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.attachment_item;
	}
}
