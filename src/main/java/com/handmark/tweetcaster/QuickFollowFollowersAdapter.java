/*
 * Shows followers as rows with a follow or unfollow button, and tracks each row's follow state
 * locally as unchecked, checked or loading. A tap on the follow area reads the row position from
 * the view tag, marks the row loading and sends a create or destroy friendship request through the
 * current session. The request callback sets the final state, toasts on success and posts a redraw
 * to the UI thread. It relies on mitems, mActivity and getItemViewType from FollowersAdapter. Rows
 * of any type other than unchecked start the next page load when more data is available.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class QuickFollowFollowersAdapter extends FollowersAdapter
{
	public QuickFollowFollowersAdapter(DataList<TwitUser> items,
			Activity activity)
	{
		super(items, activity);
	}
	
	public static final int TYPE_UNCHECKED = 0;
	public static final int TYPE_CHECKED = 1;
	public static final int TYPE_LOADING = 2;
	
	/**
	 * Follow state per list position. getView grows it lazily with TYPE_UNCHECKED, so an index
	 * exists once its row has been bound.
	 */
	private ArrayList<Integer> values = new ArrayList<Integer>();
	
	View.OnClickListener cbClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			// The position comes from the tag that getView sets on layout_follow at each bind.
			// Taps are ignored while a request for that row is pending.
			int pos = (Integer)v.getTag();
			if (values.get(pos)==TYPE_LOADING)
				return;
			// An unchecked row asks to follow. A checked row asks to unfollow.
			followClick(pos, (values.get(pos)==TYPE_UNCHECKED)?true:false);
			
			// The row shows the progress bar instead of the button until the callback stores the
			// outcome.
			values.set(pos, TYPE_LOADING);
			
			notifyDataSetChanged();
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mActivity != null)
		{
			int vt = getItemViewType(position);
			
			if (convertView == null)
			{
				// The click listener is attached only when the view is inflated. Recycled views
				// keep it, and the tag set below tells it which row it serves.
				int layout_id = R.layout.qiuck_follow_followers_item;
				if (vt==TYPE_CHECKED)
					layout_id = R.layout.twit_view3;
				else if (vt==TYPE_LOADING)
					layout_id = R.layout.twit_view4;
					
				convertView = LayoutInflater.from(mActivity).inflate(layout_id,
						null);

				if (vt==TYPE_UNCHECKED)
				{
					convertView.findViewById(R.id.layout_follow).setOnClickListener(cbClickListener);
				}
			}
			
			if (vt==TYPE_UNCHECKED)
			{
				TwitUser user = mitems.get(position);

				ImageView imv = (ImageView) convertView
						.findViewById(R.id.item_image_profile);
				imv.setTag(user.id);

				Tweetcaster.displayUserImage(user.getMediumPhoto(), imv);

				TextView tx = (TextView) convertView
						.findViewById(R.id.item_full_name);
				tx.setText(user.name);

				TextView tx2 = (TextView) convertView
						.findViewById(R.id.item_screen_name);
				tx2.setText("@" + user.screen_name);
				
				// Pads the list up to this position. For example, with size 2 and position 4 it
				// adds three entries for indexes 2, 3 and 4.
				while (position>values.size()-1)
					values.add(TYPE_UNCHECKED);
				
				ImageView iv = (ImageView) convertView.findViewById(R.id.checkbox);
				// The tag is rewritten at every bind because a recycled view can come back at a
				// different position.
				convertView.findViewById(R.id.layout_follow).setTag(position);
				switch (values.get(position))
				{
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
			else
			{
				// next data status 1: more data can be loaded
				if (mitems.getNextDataStatus() == 1)
				{
					mitems.fireLoadNextData(mActivity);
				}
			}
		}

		return convertView;
	}
	
	private void followClick(final int position, final boolean follow)
	{
		SessionBase.TwitSerivceCallbackResultData<TwitUser> res = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {

			@Override
			public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
				// Without an activity the result is dropped, and the row stays in the loading
				// state.
				if (mActivity != null) {
					if (result.success) {
						if (follow) {
							values.set(position, TYPE_CHECKED);
						}
						else
							values.set(position, TYPE_UNCHECKED);
						
						showToastAsync(position, follow);
					} else {
						// On failure the row goes back to the state it had before the tap.
						if (follow)
							values.set(position, TYPE_UNCHECKED);
						else
							values.set(position, TYPE_CHECKED);
					}

					if (QuickFollowFollowersAdapter.this != null)
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run()
							{
								QuickFollowFollowersAdapter.this.notifyDataSetChanged();
							}
						});
				}
			}
		};

		TwitUser user = mitems.get(position);
		// Both requests report to the same callback, which tells them apart by the captured follow
		// flag.
		if (!follow) {
			Tweetcaster.kernel.getCurrentSession().destroyFriendship(
					false, user.id, null,
					mActivity, res);
		} else {
			Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null,
					false, mActivity,
					res);
		}
	}
	
	private void showToastAsync(final int position, final boolean follow)
	{
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The user is looked up again when the runnable runs, using the captured position.
				TwitUser user = mitems.get(position);
				String text = "";
				if (follow)
					text = mActivity.getString(R.string.title_following) + " @" + user.screen_name;
				else
					text = mActivity.getString(R.string.title_unfollowing) + " @" + user.screen_name;
				
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
