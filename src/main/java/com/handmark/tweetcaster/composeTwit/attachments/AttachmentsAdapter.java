/*
 * Shows the attachments held by a ComposeTwit as list rows. The row count and each item are read
 * from the twit on every call, so deleting through the twit and then calling notifyDataSetChanged
 * is enough to refresh the list. Each row shows a name, a thumbnail when the attachment supports
 * one, and a delete button. Only photo rows get a clickable thumbnail that opens an editor. The
 * row position is stored in each clickable view's tag, so one shared listener knows which item was
 * clicked. Subclasses only choose the row layout.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.composeTwit.ComposeTwit;

import java.io.FileNotFoundException;

public abstract class AttachmentsAdapter extends BaseAdapter
{
	/**
	 * This is the only store of attachments, and the adapter keeps no copy of its own.
	 */
	private ComposeTwit twit;
	private Context context;
	private OnEditAttachmentListener onEditClickListener;
	private View.OnClickListener onDeleteClickListener;
	
	
	public AttachmentsAdapter(Context context, ComposeTwit twit)
	{
		this.context = context;
		this.twit = twit;
	}
	
	/**
	 * Drops the context and the outside delete listener. New rows should not be built after this,
	 * because inflating them needs the context.
	 */
	public void onDestroy()
	{
		context = null;
		onDeleteClickListener = null;
	}
	
	
	/**
	 * There is a single row type, so any recycled row can be reused at any position.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getCount()
	{
		return twit.attachmentsCount();
	}

	@Override
	public Attachment getItem(int position)
	{
		return twit.getAttachment(position);
	}

	/**
	 * Ids are positions, so they shift once an earlier item is deleted.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		if (convertView == null)
		{
			// The row is inflated without a parent. Recycled rows are reused as they are, so every
			// field below must be set again on each bind.
			view = (LinearLayout)LayoutInflater.from(context).inflate(getLayoutId(), null);
		}
		else
			view = convertView;
		
		Attachment current = getItem(position);
		
		ImageView thumbnail = view.findViewById(R.id.image);
		
		TextView text	= view.findViewById(R.id.title);
		try {
			text.setText(current.getName());
		} catch (FileNotFoundException e1) {
			// A missing file still gets a row, with a placeholder title.
			text.setText(R.string.file_not_found);
		}
		
		try
		{
			// The thumbnail has three outcomes: shown, hidden when unsupported, or an empty
			// drawable when the file is missing.
			if (current.isThumbnailsSupported())
			{
				thumbnail.setVisibility(View.VISIBLE);				
				thumbnail.setImageBitmap(current.getThumbnail());
			}
			else
			{
				thumbnail.setVisibility(View.GONE);		
			}
			
		}
		catch (FileNotFoundException e)
		{
			thumbnail.setImageResource(R.drawable.empty);
		} catch (ThumbnailsNotSupportedException e) {
			thumbnail.setVisibility(View.GONE);		
		}
		
		view.findViewById(R.id.delete_button).setOnClickListener(deleteClickListener);
		// The position must be written again on every bind, because a recycled row still carries
		// the tag of its old position.
		view.findViewById(R.id.delete_button).setTag(position);
		
		boolean editAbleImage = current instanceof PhotoAttachment;
		
		if (editAbleImage)
		{
			thumbnail.setOnClickListener(editClickListener);
			thumbnail.setTag(position);
		}
		else
		{
			// Clearing both the listener and the tag stops a row recycled from a photo row from
			// opening the editor for a non-photo item.
			thumbnail.setOnClickListener(null);
			thumbnail.setTag(null);	
		}
		
		return view;
	}
	
	View.OnClickListener deleteClickListener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				int position = (Integer)v.getTag();
				// The delete and the refresh run before the outside listener, so that listener
				// already sees the reduced count.
				deleteItem(position);
				notifyDataSetChanged();
				if (onDeleteClickListener != null)
					onDeleteClickListener.onClick(v);
				
			}

		};
		
	
	private void deleteItem(int num)
	{
		twit.deleteAttachment(num);
	}
	

	public void setOnDeleteClickListener(View.OnClickListener onDeleteClickListener)
	{
		this.onDeleteClickListener = onDeleteClickListener;
	}



	protected abstract int getLayoutId();
	
	public void setOnEditClickListener(OnEditAttachmentListener onEditClickListener)
	{
		this.onEditClickListener = onEditClickListener;
	}





	public interface OnEditAttachmentListener
	{

		void onEdit(PhotoAttachment attachment);
		
	}
	
	View.OnClickListener editClickListener = new View.OnClickListener()
		{
		
		@Override
		public void onClick(View v)
		{
			int position = (Integer)v.getTag();
				
			if (onEditClickListener != null)
				onEditClickListener.onEdit((PhotoAttachment)getItem(position));
		}
	};
	
	
}
