/*
 * Tablet variant that uses its own row layout and hides the title on photo rows, so their
 * thumbnail stands alone.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;

public class AttachmentsAdapterTablet extends AttachmentsAdapter
{


	public AttachmentsAdapterTablet(Context context, ComposeTwit twit)
	{
		super(context, twit);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.tablet_attachment_item;
	}


	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		v = super.getView(position, v, parent);
		
		TextView text = v.findViewById(R.id.title);
		
		Attachment item = getItem(position);
		
		// Both branches are needed, because a recycled row may still hold GONE from an earlier
		// photo row.
		if (item instanceof PhotoAttachment)
		{
			text.setVisibility(View.GONE);
		}
		else
		{
			text.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
}
