/*
 * Shows stored drafts in a list view, one row per draft, using a phone or tablet row layout chosen
 * by the type given at construction. setData replaces the list and redraws it. getView reuses rows
 * through a holder kept in each row's tag. Each row's delete button carries its draft in its own
 * tag, so one listener per row can delete the right draft through the shared draft list. The time
 * line shows the scheduled moment, the network-available label, or the age since creation.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class ComposeDraftsAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views, so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private static class ViewHolder {
		public TextView text;
		public TextView time;
		public TextView attachmentsCount;
		public View deleteButton;
	}

	/**
	 * Any type other than PHONE picks the tablet layout.
	 */
	public static final int PHONE = 1;
	public static final int TABLET = 2;

	private final ArrayList<ComposeDraft> drafts = new ArrayList<>();
	private final Context context;
	private final int type;

	public ComposeDraftsAdapter(int type, Context context) {
		this.type = type;
		this.context = context;
	}

	/**
	 * Copies the given list, so later changes to it are not seen until setData is called again.
	 */
	public void setData(ArrayList<ComposeDraft> data) {
		drafts.clear();
		drafts.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return drafts.size();
	}

	@Override
	public ComposeDraft getItem(int position) {
		return drafts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(type == PHONE ? R.layout.draft_item : R.layout.tablet_draft_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.attachmentsCount = (TextView) convertView.findViewById(R.id.attachments_count);
			viewHolder.deleteButton = convertView.findViewById(R.id.delete);
			// The listener is set once per inflated row. The draft is read from the button's tag
			// at click time because the row may since have been rebound to another draft.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion goes through the shared list, which notifies its listeners. This
					// adapter's own rows change only when setData is called.
					ComposeDraftsDataList.getInstance().delete((ComposeDraft) v.getTag());
				}
			});
			convertView.setTag(viewHolder);
		}

		ComposeDraft draft = getItem(position);

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.deleteButton.setTag(draft);
		viewHolder.text.setText(draft.getText());
		// A positive time is a clock time, e.g. 1,500,000,000,000 shows as the locale's date plus
		// time. The negative sentinel shows the network label. Zero or any other value falls back
		// to the creation age.
		if (draft.getSheduledTime() > 0) {
			Date date = new Date(draft.getSheduledTime());
			viewHolder.time.setText(context.getString(R.string.sheduled_time,
					DateFormat.getDateFormat(context).format(date)
							+ " " + DateFormat.getTimeFormat(context).format(date)));
		} else if (draft.getSheduledTime() == ComposeDraft.BY_NETWORK_AVAILABLE) {
			viewHolder.time.setText(context.getString(R.string.sheduled_time,
					context.getString(R.string.network_available)));
		} else {
			viewHolder.time.setText(DateHelper.getRelativeAge(draft.getCreatedTime()));
		}
		// This is null when the row layout has no attachment count view, and the count is then
		// skipped. A count of zero hides the view.
		if (viewHolder.attachmentsCount != null) {
			viewHolder.attachmentsCount.setText(String.valueOf(draft.getAttachments().size()));
			ViewHelper.setVisibleOrGone(viewHolder.attachmentsCount, draft.getAttachments().size() > 0);
		}

		return convertView;
	}
}
