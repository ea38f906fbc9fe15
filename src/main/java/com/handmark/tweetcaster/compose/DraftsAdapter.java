/*
 * List adapter that shows a snapshot of drafts, choosing a phone or tablet row layout from the
 * type given at construction. setData copies the list and refreshes the view. getView reuses rows
 * through a ViewHolder and tags each row's delete button with its current draft, so one click
 * listener per row deletes whatever draft the row shows now.
 */
package com.handmark.tweetcaster.compose;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.utils.DateHelper;
import com.handmark.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class DraftsAdapter extends BaseAdapter {

	public static final int PHONE = 1, TABLET = 2;

	private final int type;

	private final Context context;

	private final ArrayList<Draft> drafts = new ArrayList<Draft>();

	public DraftsAdapter(int type, Context context) {
		this.type = type;
		this.context = context;
	}

	public void setData(ArrayList<Draft> drafts) {
		this.drafts.clear();
		this.drafts.addAll(drafts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return drafts.size();
	}

	@Override
	public Draft getItem(int position) {
		return drafts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the draft's stored id, so an unsaved draft reports -1.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					type == PHONE ? R.layout.draft_item
							: R.layout.tablet_draft_item, parent, false);
			ViewHolder vh = new ViewHolder();
			vh.text = (TextView) v.findViewById(R.id.text);
			vh.time = (TextView) v.findViewById(R.id.time);
			vh.attachmentsCount = (TextView) v
					.findViewById(R.id.attachments_count);
			vh.deleteButton = v.findViewById(R.id.delete);
			vh.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes through the shared DraftsDataList; this adapter's own list changes
					// only when setData is called again.
					DraftsDataList.getInstance().delete((Draft) v.getTag());
				}
			});
			v.setTag(vh);
		}
		Draft draft = getItem(position);

		ViewHolder vh = (ViewHolder) v.getTag();

		// Re-tagged on every bind because a recycled row moves between drafts.
		vh.deleteButton.setTag(draft);

		vh.text.setText(draft.getText());

		// A positive time shows date and time, the network value shows its label, and 0 or any
		// other value falls back to the draft's age since creation.
		if (draft.getSheduledTime() > 0) {
			Date date = new Date(draft.getSheduledTime());
			vh.time.setText(context.getString(R.string.sheduled_time,
					DateFormat.getDateFormat(context).format(date) 
					+ " " + DateFormat.getTimeFormat(context).format(date)));
		} else if (draft.getSheduledTime() == Draft.BY_NETWORK_AVAILABLE) {
			vh.time.setText(context.getString(R.string.sheduled_time,
					context.getString(R.string.network_available)));
		} else {
			vh.time.setText(DateHelper.getRelativeAge(draft.getCreatedTime()));
		}

		// Only some row layouts have the attachments count view, so it may be null.
		if (vh.attachmentsCount != null) {
			vh.attachmentsCount.setText(String.valueOf(draft.getAttachments()
					.size()));
			ViewHelper.setVisibleOrGone(vh.attachmentsCount, draft
					.getAttachments().size() > 0);
		}

		return v;
	}

	private static class ViewHolder {
		public TextView text;
		public TextView time;
		public TextView attachmentsCount;
		public View deleteButton;
	}
}
