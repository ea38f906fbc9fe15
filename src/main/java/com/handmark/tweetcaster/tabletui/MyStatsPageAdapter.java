/*
 * Feeds a stats list with three row kinds: section headers, plain text rows and rows of tappable
 * user avatars. Each DataItem carries a DataType, and getItemViewType folds it into one of the
 * three view types. getView then inflates or reuses a row for that type and fills it from the
 * item. displayNewData replaces the whole list on the UI thread, and tapping an avatar opens a
 * profile popup for the user stored in the image's tag.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class MyStatsPageAdapter extends BaseAdapter{

	public final static int VIEW_TYPE_HEADER = 0;
	public final static int VIEW_TYPE_STRING = 1;
	public final static int VIEW_TYPE_USER   = 2;
	
	/**
	 * Must equal the number of VIEW_TYPE_ values, and each value must be below it, because the
	 * list's view recycling keys on getItemViewType results in the range 0 to TYPE_COUNT-1.
	 */
	public final static int TYPE_COUNT = 3;
	
	/**
	 * Shared by every avatar added in getView: a square the size of the avatar_size dimension,
	 * with an 8dp margin on each side.
	 */
	private final LinearLayout.LayoutParams avatarLP;
	
	/**
	 * One row of the list. Header and text rows are built with a text constructor; avatar rows are
	 * built with the user-list constructor.
	 */
	public static class DataItem {
		
		public static enum DataType {
			HEADER,
			TWEETER,
			MENTION,
			TREND,
			TREND_MORE,
			TIME,
			RETWEET,
			ME_TIME,
			ME_TIME_MORE,
			ME_MENTION,
			ME_MESSAGE,
			ME_FAVORITE,
			ME_RETWEETED,
			OTHERS_AGE,
			OTHERS_VERIFIED,
			OTHERS_MOST_FOLLOWED,
			OTHERS_INACTIVE,
			SIMULAR,
		}
		
		private final DataType type;
		
		private String text;
		
		private String trend;
		
		private ArrayList<UserCount> users;

		public DataItem(DataType aType, String aText) {
			type = aType;
			text = aText;
		}
		
		public DataItem(DataType aType, String aText, String aTrend) {
			type = aType;
			text = aText;
			trend = aTrend;
		}
		
		public DataItem(DataType aType, ArrayList<UserCount> aData) {
			type = aType;
			users = aData;
		}

		public DataType getType() {
			return type;
		}
		
		public String getText() {
			return text;
		}
		
		public String getTrend() {
			return trend;
		}
	}

	private final Activity context;
	
	private ArrayList<DataItem> data = new ArrayList<DataItem> ();
	
	public MyStatsPageAdapter(Activity aContext) {
		context = aContext;
		DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
		// With COMPLEX_UNIT_PX, applyDimension returns its value unchanged, so the avatar side is
		// the resource's pixel size truncated to an int; only the margin is converted from dp.
		int avatarDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 
				aContext.getResources().getDimension(R.dimen.avatar_size), metrics);
		
		// 8dp becomes 8 × density pixels, for example 16 on a display with density 2.0.
		int marginDIP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
		
		avatarLP = new LinearLayout.LayoutParams(avatarDIP, avatarDIP);
		avatarLP.setMargins(marginDIP, marginDIP, marginDIP, marginDIP);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// The types listed here get avatar rows; every other non-header type, such as TREND, TIME
		// or ME_TIME_MORE, falls through to a text row. An item of a listed type must have been
		// built with the user-list constructor, because getView reads its users list.
		DataType type = getItem(position).getType();
		
		if(type == DataType.HEADER) {
			return VIEW_TYPE_HEADER;
		} else if(type == DataType.TWEETER
				|| type == DataType.ME_MESSAGE
				|| type == DataType.ME_FAVORITE
				|| type == DataType.OTHERS_AGE
				|| type == DataType.OTHERS_VERIFIED
				|| type == DataType.OTHERS_MOST_FOLLOWED
				|| type == DataType.OTHERS_INACTIVE
				|| type == DataType.MENTION
				|| type == DataType.ME_MENTION
				|| type == DataType.ME_RETWEETED
				|| type == DataType.SIMULAR) {
			return VIEW_TYPE_USER;
		} else {
			return VIEW_TYPE_STRING;
		}
	}
	
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DataItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		// A non-null convertView already has the layout for this type, since the list recycles
		// views separately for each getItemViewType value.
		if(convertView==null) {
			convertView =  inflateViewByType(type);
		}
		
		if(type == VIEW_TYPE_HEADER || type == VIEW_TYPE_STRING) {
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(getItem(position).getText());
		}
		
		if(type == VIEW_TYPE_USER) {
			ViewGroup container = (ViewGroup) convertView.findViewById(R.id.container);
			// A recycled row still holds the previous item's avatars, so they are cleared before
			// the row is refilled.
			container.removeAllViews();
			int countToShow = 6;
			// Shows at most six avatars: a list of ten users yields six images, and a list of two
			// yields two.
			for (int i=0; i < countToShow && i < getItem(position).users.size(); i++) {
				UserCount userCount = getItem(position).users.get(i);
				ImageView image = new ImageView(context);
				// The tag carries the user through to avatarClick.
				image.setTag(userCount.user);
				image.setOnClickListener(avatarClick);
				if(userCount.user.profile_image_url!=null) {
					MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(userCount.user), image);
				} else {
					MediaDisplayer.displayUserImage("", image);
				}
				container.addView(image, avatarLP);
			}
		}
		
		return convertView;
	}
	
	private View inflateViewByType(int type) {
		View view;
		switch (type) {
		case VIEW_TYPE_HEADER:
			view = context.getLayoutInflater().inflate(R.layout.tablet_stats_list_header, null);
			break;
			
		case VIEW_TYPE_USER:
			view = context.getLayoutInflater().inflate(R.layout.tablet_stats_avatars_view, null);
			break;

		default:
			view = context.getLayoutInflater().inflate(R.layout.tablet_stats_text_item, null);
			break;
		}
		return view;
	}

	/**
	 * Swaps in the caller's list as given. The swap and the notify call are posted to the UI thread,
	 * so this method can be called from a background thread.
	 */
	public void displayNewData(final ArrayList<DataItem> aData) {
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				data = aData;
				notifyDataSetChanged();
			}
		});
		
	}

	OnClickListener avatarClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the TwitUser that getView put in the tag and opens a profile popup anchored at
			// the tapped avatar.
			TwitUser user = (TwitUser)v.getTag();
			ProfilePopupWindow window = new ProfilePopupWindow(context, v, user.screen_name);
			window.show();
		}
	};
}
