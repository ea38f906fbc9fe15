/*
 * Builds list rows for users. View type 0 inflates followers_item and shows the user's medium
 * photo, full name and @screen name. Types 1 and 2 inflate twit_view3 or twit_view4, and drawing
 * one of those rows can trigger loading more data.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.DataList;
import com.handmark.twitapi.TwitUser;

public class UserAcceptAdapter extends FollowersAdapter {

	public UserAcceptAdapter(DataList<TwitUser> items_, Activity activity) {
		super(items_, activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without an activity nothing can be inflated, so the recycled view, which may be null, is
		// returned unchanged.
		if(mActivity == null) {
			return convertView;
		}
		int vt = getItemViewType(position);
		if (convertView == null) {
			int layout_id = R.layout.followers_item;
			if(vt == 1) {
				layout_id = R.layout.twit_view3;
			} else if(vt == 2){
				layout_id = R.layout.twit_view4;
			}
			convertView = mActivity.getLayoutInflater().inflate(layout_id, null);
		}
		if(vt == 0){
			TwitUser user = mitems.get(position);
			ImageView imv = (ImageView)convertView.findViewById(R.id.item_image_profile);
			imv.setTag(user.id);
			Tweetcaster.displayUserImage(user.getMediumPhoto(), imv);

			TextView tx = (TextView) convertView.findViewById(R.id.item_full_name);
			tx.setText(user.name);

			tx = (TextView) convertView.findViewById(R.id.item_screen_name);
			tx.setText("@" + user.screen_name);
		} else {
			// Drawing a type 1 or 2 row asks the list to fetch more, but only while its next-data
			// status is 1.
			if(mitems.getNextDataStatus() == 1){
				mitems.fireLoadNextData(mActivity);
			}
		}
		return convertView;
	}

}
