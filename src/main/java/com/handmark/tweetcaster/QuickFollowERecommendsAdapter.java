/*
 * Backs a list of screen names, each row with a follow or unfollow button whose state is kept in
 * values by row position. getView adds missing entries to values as UNCHECKED when rows are drawn.
 * A click on a row's follow area reads the row from the view tag, marks it LOADING and sends a
 * create or destroy friendship request through the current session. The request's callback sets
 * the final state, or puts back the old one on failure, then redraws. Destroy drops the activity,
 * after which callbacks change nothing and getView returns the view untouched.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class QuickFollowERecommendsAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<String> mitems;
	/**
	 * One entry per row position, holding TYPE_UNCHECKED, TYPE_CHECKED or TYPE_LOADING; it can be
	 * shorter than mitems until later rows are drawn.
	 */
	private ArrayList<Integer> values;
	public static final int TYPE_UNCHECKED = 0;
	public static final int TYPE_CHECKED = 1;
	public static final int TYPE_LOADING = 2;
	private boolean show_follow_options;

	public QuickFollowERecommendsAdapter(ArrayList<String> p_items,
			Activity activity) {
		mitems = p_items;
		mActivity = activity;

		values = new ArrayList<Integer>();
		// Worked out once at construction, so a session that appears or ends later does not change
		// which rows show the follow area.
		show_follow_options = Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession()!=null;
	}

	private View.OnClickListener cbClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the row position set in getView, so one shared listener serves every
			// recycled row view.
			int position = ((Integer) v.getTag()).intValue();
			// A row already waiting on a request ignores further taps, so no second request is
			// sent for it.
			if (values.get(position) == TYPE_LOADING)
				return;
			// The direction comes from the state before it is overwritten with LOADING: UNCHECKED
			// follows and CHECKED unfollows.
			followClick(position, values.get(position) == TYPE_UNCHECKED);
			values.set(position, TYPE_LOADING);
			notifyDataSetChanged();
		}
	};
	/**
	 * follow true sends createFriendship and false sends destroyFriendship, both for the screen
	 * name at position; the callback below turns the LOADING row into its final state.
	 */
	private void followClick(final int position, final boolean follow) {
		SessionBase.TwitSerivceCallbackResultData<TwitUser> res = new SessionBase.TwitSerivceCallbackResultData<TwitUser>(){				
			@Override
			public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
				// After Destroy the activity is null, so a late result neither changes state nor
				// shows a toast.
				if (mActivity != null) {
					if (result.success) {
						if (follow) {
							values.set(position, TYPE_CHECKED);
						} else {
							values.set(position, TYPE_UNCHECKED);
						}
						// The toast appears only on success, using the title_following or
						// title_unfollowing string followed by " @" and the screen name.
						showToast(position, follow);
					} else {
						// revert to the state before the request
						if (follow) {
							values.set(position, TYPE_UNCHECKED);
						} else {
							values.set(position, TYPE_CHECKED);
						}
					}
					if (QuickFollowERecommendsAdapter.this != null)
						notifyDataSetChanged();
				}
		}};
		String user = mitems.get(position);
		if (!follow) {
			Tweetcaster.kernel.getCurrentSession().destroyFriendship(false,
					null, user, mActivity, res);
		} else {
			Tweetcaster.kernel.getCurrentSession().createFriendship(null, user, false, mActivity, res);
		}
	}

	private void showToast(int position, boolean follow) {
		String user = mitems.get(position);
		String st;
		if (follow) {
			st = (String) mActivity.getString(R.string.title_following) + " @" + user;
		} else {
			st = (String) mActivity.getString(R.string.title_unfollowing) + " @" + user;
		}
		Toast.makeText(mActivity, st, Toast.LENGTH_SHORT).show();
	}
	public int getCount() {
		return mitems.size();
	}

	public Object getItem(int position) {
		// A position equal to the item count, one past the last row, yields null instead of an
		// index error.
		if (position == mitems.size()){
				return null;
		}
		return mitems.get(position);
	}

	public long getItemId(int position) {
		return position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (mActivity != null) {
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.erecommends_item, null);
			}
			// The listener is attached on every bind, and the tag at the step below is refreshed,
			// because a recycled view may have belonged to another row.
			convertView.findViewById(R.id.layout_follow).setOnClickListener(
					cbClickListener);
			// The area is only ever made visible here; when the flag is false it keeps whatever
			// visibility the layout gives it.
			if(show_follow_options)
				convertView.findViewById(R.id.layout_follow).setVisibility(View.VISIBLE);
			
			String user = mitems.get(position);

			TextView tx2 = ((TextView) convertView
					.findViewById(R.id.item_screen_name));
			tx2.setText("@" + user);

			// Missing state entries up to this row are created when the row is drawn, starting as
			// not followed.
			while(position>values.size()-1){
				values.add(TYPE_UNCHECKED);
			}
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.checkbox);
			convertView.findViewById(R.id.layout_follow).setTag(
					Integer.valueOf(position));

			// UNCHECKED shows the follow button and CHECKED the unfollow button, both with the
			// progress bar hidden; LOADING hides the button and shows the progress bar.
			switch (values.get(position).intValue()) {
			case TYPE_UNCHECKED:
				iv.setBackgroundResource(R.drawable.button_follow);
				iv.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.progressbar).setVisibility(View.GONE);
				break;
			case TYPE_CHECKED:
				iv.setBackgroundResource(R.drawable.button_unfollow);
				iv.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.progressbar).setVisibility(View.GONE);
				break;
			case TYPE_LOADING:
				iv.setVisibility(View.GONE);
				convertView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
				break;

			}
		}
		return convertView;

	}

	public void Destroy() {
		mActivity = null;

	}
}
