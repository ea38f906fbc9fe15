/*
 * Shows a list of SuperData-wrapped users whose type picks a user row, a loading row or an error
 * row, with data supplied whole through setData. A user row shows name, optional count, photo,
 * verified mark, last tweet and a follow button. A loading row asks its own data list to load more
 * when it is bound. A follow request's result is moved to the UI thread and marks the user as
 * followed.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for followers list 
 *
 */
public class FollowersAdapterWithFilter extends BaseAdapter {
	
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_LOADING = 1;
	private static final int ITEM_TYPE_ERROR = 2;
	
	private static final int ITEM_TYPES_COUNT = 3;

	public boolean show_counts = false;
	private Activity activity;
	private ArrayList<SuperData<TwitUser>> data;

	/**
	 * Constructor
	 * @param activity
	 */
	public FollowersAdapterWithFilter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Length of data
	 */
	@Override
	public int getCount() {
		// No data yet means an empty list rather than an error.
		return data == null ? 0 : data.size();
	}

	/**
	 * Return item by position
	 * @param position
	 */
	@Override
	public SuperData<TwitUser> getItem(int position) {
		// Returns null for any position outside the current data, including negative ones.
		return data != null && position < data.size() && position >= 0 ? data.get(position) : null;
	}

	/**
	 * Return id by position
	 * @param position
	 */
	@Override
	public long getItemId(int position) {
		// Positions serve as ids because setData can replace the whole list, which is also why ids
		// are declared unstable.
		return position;
	}

	/**
	 * Are IDs are stable (unique)?
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Return view type of item by position
	 */
	@Override
	public int getItemViewType(int position) {
		switch (getItem(position).type) {
			case NORMAL: return ITEM_TYPE_NORMAL;
			case LOADING: return ITEM_TYPE_LOADING;
			// Every type other than NORMAL and LOADING is shown as an error row.
			default: return ITEM_TYPE_ERROR;
		}
	}

	/**
	 * Return count of view types
	 */
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPES_COUNT;
	}

	/**
	 * Get view of item
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		
		if (convertView == null) {
			convertView = inflateViewByType(itemType);
		} 
		
		if (itemType == ITEM_TYPE_NORMAL) {
			bindDataToView(convertView, getItem(position));
		} else if (itemType == ITEM_TYPE_LOADING) {
			// Each time the loading row is bound it calls loadMore on the data list that row
			// belongs to.
			getItem(position).dataList.loadMore(activity, null, true);
		}
		
		return convertView;
	}
	
	/**
	 * Inflate view by type
	 * @param type
	 */
	private View inflateViewByType(int type) {
		int layout = -1;
		
		switch(type) {
			case ITEM_TYPE_NORMAL:
				layout = R.layout.followers_item;
				break;
			case ITEM_TYPE_LOADING:
				layout = R.layout.twit_view3;
				break;
			default:
				layout = R.layout.twit_view4;
		}
		
		return activity.getLayoutInflater().inflate(layout, null);
	}
	
	/**
	 * Bind data to view
	 * @param convertView
	 * @param item
	 */
	private void bindDataToView(View convertView, SuperData<TwitUser> item) {
		final TwitUser data = item.data;

		ImageView image = (ImageView)convertView.findViewById(R.id.item_image_profile);
		TextView fullName = (TextView)convertView.findViewById(R.id.item_full_name);
		TextView screenName = (TextView)convertView.findViewById(R.id.item_screen_name);
		View verifiedMark = convertView.findViewById(R.id.verified);

		String name = data.name;
		if (name == null) {
			name = "";
		}
		if (show_counts) {
			if (name.length() != 0) {
				name += " ";
			}
			// Appends the count in brackets, so name "Ann" with count 5 gives "Ann (5)", and a
			// missing name gives "(5)".
			name += "(" + item.count + ")";
		}
		
		fullName.setText(name);
		screenName.setText("@" + data.screen_name);
		image.setTag(data.id);
		
		if (data.profile_image_url != null) {
			Tweetcaster.displayUserImage(data.getMediumPhoto(), image);
		} else {
			// A user without an image URL still goes through displayUserImage, with an empty URL.
			Tweetcaster.displayUserImage("", image);
		}
		

		// Parses the raw string once and stores the result on the user, so later binds skip the
		// string check.
		if (data.verified_boolean == null) {
			if (data.verified != null && data.verified.toLowerCase(Locale.US).equals("true"))
				data.verified_boolean = true;
			else 
				data.verified_boolean = false;
				
		}
		
		if (data.verified_boolean) {
			verifiedMark.setVisibility(View.VISIBLE);
		} else {
			verifiedMark.setVisibility(View.GONE);
		}
		
		showLastTwit(convertView, data);
		
		// The comparison with "true" is case-sensitive, unlike the verified check.
		boolean following =  (data.following != null && data.following.equals("true"));
		
		// Follow button
		ImageView followImage = (ImageView)convertView.findViewById(R.id.item_follow_button);
		followImage.setTag(data);
		followImage.setOnClickListener(followClick);
		
		if (following) {
			followImage.setVisibility(View.GONE);
		} else {
			followImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Show last twit user
	 * @param view
	 * @param user
	 */
	private void showLastTwit(View view, TwitUser user) {
		View container = view.findViewById(R.id.item_last_tweet_container);
		if (user.status != null && user.status.text != null) {
			container.setVisibility(View.VISIBLE);
			
			if (user.status.text != null) {
				TextView text = (TextView)view.findViewById(R.id.item_last_twit_text);
				String text_ = Helper.replaceUrlsWithDisplayUrls(user.status.text, user.status.entities);

				text.setText(text_);
			}
			if (user.status.created_at != null) {
				TextView date = (TextView)view.findViewById(R.id.item_last_twit_date);

				try {
					date.setText(TimelineAdapter.getAge(activity, DateParseHelper.parseTweetDate(user.status.created_at)));
				} catch (ParseException e) {
					date.setText("");
					e.printStackTrace();
				}
			} else {
				((TextView)view.findViewById(R.id.item_last_twit_date)).setText("");
			}
		} else {
			container.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Event for click button "Follow" on item
	 */
	private View.OnClickListener followClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TwitUser user = (TwitUser) v.getTag();

			SessionBase.TwitSerivceCallbackResultData<TwitUser> callback = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
				@Override
				public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
					if (!result.success) return;
					final Activity currentActivity = activity;
					// Reads the field into a local so a Destroy between the check and the use
					// cannot null it.
					if (currentActivity == null || currentActivity.isFinishing()) return;
					
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Updates the shared user object so the refresh hides the follow
							// button.
							user.following = "true";
							notifyDataSetChanged();
						}
					});
				} 
			}; 
				
			Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null, true, 
					activity, callback);						
		}
	};

	
	/**
	 * Set data array list
	 * @param data
	 */
	public void setData(ArrayList<SuperData<TwitUser>> data) {
		this.data = data;
		// The adapter uses the caller's list without copying it, so it shows whatever that list
		// contains at each redraw.
		notifyDataSetChanged();
	}
	
	/**
	 * Clean up
	 */
	public void Destroy() {
		// After this, follow results are ignored because the callback finds no activity.
		activity = null;
	}
}
