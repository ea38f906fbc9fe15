/*
 * Shows statistics rows for phone or tablet layouts, choosing the mode at construction: section
 * headers, text with a counter, a row of user avatars, a no-data message, and a show-all row.
 * setData copies the given list and redraws. Each item type maps to one of five view types so that
 * recycled views match their layout. Avatar rows show at most four users on phone and six on
 * tablet. Tapping an avatar opens that user's profile as an activity on phone, or as a popup on
 * tablet.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class MyStatsAdapter extends BaseAdapter {

	/**
	 * Mode values. Any other value gets phone layouts and sizes, but avatar taps do nothing.
	 */
	public final static int PHONE = 10;
	public final static int TABLET = 20;

	private final static int VIEW_TYPE_HEADER = 0;
	private final static int VIEW_TYPE_TEXT_AND_COUNTER = 1;
	private final static int VIEW_TYPE_USERS = 2;
	private final static int VIEW_TYPE_NO_DATA = 3;
	private final static int VIEW_TYPE_SHOW_ALL = 4;
	/**
	 * Must equal the number of view types (0 to 4), since getItemViewType may return any of them.
	 */
	private final static int VIEW_TYPE_COUNT = 5;

	private final FragmentActivity activity;
	private final int viewType;
	private final int maxAvatarsCount;
	private final LinearLayout.LayoutParams avatarLayoutParams;

	private final ArrayList<StatsListViewDataItem> data = new ArrayList<StatsListViewDataItem>();

	public MyStatsAdapter(FragmentActivity activity, int viewType) {
		this.activity = activity;
		this.viewType = viewType;
		// Caps how many avatars a users row shows, whatever the list size.
		this.maxAvatarsCount = viewType == MyStatsAdapter.TABLET ? 6 : 4;

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Tablet uses the avatar_size dimension; other modes use 48dp in pixels. For example, at
		// density 2.0 this gives 96 px, with the cast truncating any fraction.
		int avatarSize = (int)(viewType == MyStatsAdapter.TABLET ? activity.getResources()
				.getDimension(R.dimen.avatar_size) : TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48, metrics));
		// An 8dp margin on every side, which is 16 px at density 2.0.
		int avatarMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

		// A single params object shared by every avatar view the adapter adds.
		this.avatarLayoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		this.avatarLayoutParams.setMargins(avatarMargin, avatarMargin, avatarMargin, avatarMargin);
	}

	public void setData(ArrayList<StatsListViewDataItem> data) {
		// Copies into the adapter's own list, so later changes to the caller's list show only
		// after another setData. Null just empties the list.
		this.data.clear();
		if (data != null) {
			this.data.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		int type = this.getItem(position).type;
		// HEADER, NO_DATA and TIME rows cannot be clicked.
		return (type != StatsListViewDataItem.HEADER && type != StatsListViewDataItem.TIME && type != StatsListViewDataItem.NO_DATA);
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Any type code not listed here, TIME included, is drawn as text with a counter.
		switch (getItem(position).type) {
		case StatsListViewDataItem.HEADER:
			type = VIEW_TYPE_HEADER;
			break;
		case StatsListViewDataItem.USERS:
			type = VIEW_TYPE_USERS;
			break;
		case StatsListViewDataItem.OPEN_FULL:
			type = VIEW_TYPE_SHOW_ALL;
			break;
		case StatsListViewDataItem.NO_DATA:
			type = VIEW_TYPE_NO_DATA;
			break;
		default:
			type = VIEW_TYPE_TEXT_AND_COUNTER;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return MyStatsAdapter.VIEW_TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public StatsListViewDataItem getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first switch inflates only when there is no view to recycle. The list hands back
		// views of the same view type, so a recycled view already has the right layout.
		int type = getItemViewType(position);
		switch (type) {
		case VIEW_TYPE_HEADER:
			if (convertView == null) {
				convertView = this.activity.getLayoutInflater().inflate(
						this.viewType == MyStatsAdapter.TABLET ? R.layout.tablet_stats_list_item_header
								: R.layout.list_item_section_header, parent, false);
			}
			break;
		case VIEW_TYPE_USERS:
			if (convertView == null) {
				convertView = this.activity.getLayoutInflater().inflate(
						this.viewType == MyStatsAdapter.TABLET ? R.layout.tablet_stats_list_item_avatars
								: R.layout.list_item_avatars, parent, false);
			}
			break;
		case VIEW_TYPE_NO_DATA:
			if (convertView == null) {
				convertView = this.activity.getLayoutInflater().inflate(
						this.viewType == MyStatsAdapter.TABLET ? R.layout.tablet_stats_list_item_no_data
								: R.layout.list_item_no_data, parent, false);
			}
			break;
		case VIEW_TYPE_SHOW_ALL:
			if (convertView == null) {
				convertView = this.activity.getLayoutInflater().inflate(
						this.viewType == MyStatsAdapter.TABLET ? R.layout.tablet_stats_list_item_view_full
								: R.layout.list_item_view_full, parent, false);
			}
			break;
		case VIEW_TYPE_TEXT_AND_COUNTER:
		default:
			if (convertView == null) {
				convertView = this.activity.getLayoutInflater().inflate(
						this.viewType == MyStatsAdapter.TABLET ? R.layout.tablet_list_item_text_and_counter
								: R.layout.list_item_text_and_counter, parent, false);
			}
			break;
		}

		StatsListViewDataItem item = this.getItem(position);

		// Only header, counter and users rows are bound; no-data and show-all rows keep their
		// layout as inflated.
		switch (type) {
		case VIEW_TYPE_HEADER:
			((TextView)convertView.findViewById(R.id.text)).setText(item.text);
			break;
		case VIEW_TYPE_TEXT_AND_COUNTER:
			((TextView)convertView.findViewById(R.id.text)).setText(item.text);
			TextView counterTextView = (TextView)convertView.findViewById(R.id.counter);
			// Forced visible on every bind, whatever state a recycled view was left in.
			ViewHelper.setVisibleOrGone(counterTextView, true);
			counterTextView.setText(item.counter);
			break;
		case VIEW_TYPE_USERS:
			LinearLayout userIconsLayout = (LinearLayout)convertView.findViewById(R.id.user_icons);
			// Cleared first, because a recycled row still holds the previous item's avatars.
			userIconsLayout.removeAllViews();
			// Bounded by both the cap and the list size. For example, 10 users on phone gives 4
			// avatars, and 2 users gives 2.
			for (int i = 0; i < maxAvatarsCount && i < item.users.size(); i++) {
				UserCount userCount = item.users.get(i);
				ImageView avatarImage = new ImageView(this.activity);
				// The tag carries the user to avatarClick.
				avatarImage.setTag(userCount.user);
				avatarImage.setOnClickListener(this.avatarClick);
				// A user without a profile_image_url is given an empty URL instead.
				MediaDisplayer.displayUserImage(
						userCount.user.profile_image_url != null ? UserHelper
								.getDensitiesAvatarUrl(userCount.user) : "", avatarImage);
				userIconsLayout.addView(avatarImage, avatarLayoutParams);
			}
			break;
		}

		return convertView;
	}

	/**
	 * One listener shared by all avatars; it reads the user back from the clicked view's tag.
	 */
	private final View.OnClickListener avatarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TwitUser user = (TwitUser)v.getTag();
			// Phone starts the profile activity; tablet shows a popup anchored to the tapped
			// avatar.
			if (viewType == MyStatsAdapter.PHONE) {
				activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name));
			} else if (viewType == MyStatsAdapter.TABLET) {
				(new ProfilePopupWindow(activity, v, user.screen_name)).show();
			}
		}
	};
}
