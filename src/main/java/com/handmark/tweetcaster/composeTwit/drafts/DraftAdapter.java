/*
 * Binds the drafts held by a DraftsStore to list rows, each showing the text, a time label, an
 * attachment count and a delete button. Subclasses choose the row layout and how a creation age is
 * worded. The time label is chosen in order: a timed schedule first, then the network-available
 * schedule, otherwise the age since creation. A delete click removes the draft through the store
 * by position and then refreshes the list.
 */
package com.handmark.tweetcaster.composeTwit.drafts;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

import java.util.Date;

public abstract class DraftAdapter extends BaseAdapter {

	private final Context context;
	private final DraftsStore draftsStore;

	public DraftAdapter(Context context, DraftsStore draftsStore) {
		this.context = context;
		this.draftsStore = draftsStore;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return draftsStore.count();
	}

	@Override
	public Draft getItem(int position) {
		return draftsStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier draft is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Draft draft = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), null);
		}

		TextView tText = (TextView) convertView.findViewById(R.id.text);
		TextView tTime = (TextView) convertView.findViewById(R.id.time);
		TextView tAtt = (TextView) convertView.findViewById(R.id.attachments_count);
		convertView.findViewById(R.id.delete).setOnClickListener(deleteClickListener);
		// The tag carries the position so that one shared listener knows which row was clicked. It
		// is reset on every bind because a recycled view would otherwise keep a stale position.
		convertView.findViewById(R.id.delete).setTag(position);

		tText.setText(draft.getText());
		if (draft.isSheduled()) {
			tTime.setText(formatSheduleTimeString(draft.getSheduledTime()));
		} else if (draft.isSheduledForNetworkAvailable()) {
			tTime.setText(formatSheduleForNetworkAvailableString());
		} else {
			tTime.setText(formatAgeTimeString(draft.getCreatedTime()));
		}

		// Some row layouts may lack this view, hence the null check.
		if (tAtt != null) {
			tAtt.setText(String.valueOf(draft.getAttachments().size()));
			if (draft.getAttachments().size() > 0) {
				tAtt.setVisibility(View.VISIBLE);
			} else {
				tAtt.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int position = (Integer) arg0.getTag();
			// The store reloads its list from the database, and notifyDataSetChanged then makes
			// the list re-read getCount.
			draftsStore.delete(position, context);
			notifyDataSetChanged();
		}
	};

	/**
	 * Rounds down to the largest whole unit. For example, an age of 5,400,000 ms is 5400 s, then
	 * 90 m, then 1 h, which gives "1h"; an age of 45,000 ms gives "45s". A creation time in the
	 * future is clamped to an age of 0 and gives "0s".
	 */
	public static final String getAge(long creationTime) {
		long age = System.currentTimeMillis() - creationTime;
		age = age < 0 ? 0 : age;

		long seconds = age / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;

		if (days == 0) {
			if (hours == 0) {
				return minutes == 0 ? seconds + "s" : minutes + "m";
			} else {
				return hours + "h";
			}
		} else {
			return days + "d";
		}
	}

	/**
	 * Builds the prefix string followed by the scheduled moment in the device's locale date and
	 * time formats, separated by a space.
	 */
	private String formatSheduleTimeString(long sheduledTime) {
		Date date = new Date(sheduledTime);
		String s = context.getString(R.string.sheduled_time_preffix);
		s += DateFormat.getDateFormat(context).format(date);
		s += " " + DateFormat.getTimeFormat(context).format(date);
		return s;
	}
	
	private String formatSheduleForNetworkAvailableString() {
		String s = context.getString(R.string.sheduled_time_preffix);
		s += context.getString(R.string.network_available);
		return s;
	}

	protected abstract int getLayoutId();

	protected abstract String formatAgeTimeString(long createdTime);
}
