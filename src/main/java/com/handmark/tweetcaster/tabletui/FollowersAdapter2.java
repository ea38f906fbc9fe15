/*
 * Feeds a list view with user rows from SuperData wrappers, each marked normal, loading or error,
 * and gives each kind its own layout. A normal row shows the name with an optional count suffix,
 * the screen name and the avatar. Unless the short view was chosen, it also shows follower and
 * following counts, the latest status text and its age, and a follow button. The follow button
 * asks the current session to create a friendship; on success it marks the user as followed on the
 * UI thread and refreshes the list. A loading row asks its data list to load more each time it is
 * drawn. Both buttons carry the bound TwitUser as their tag, and the click handlers read it back
 * from there.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;

public class FollowersAdapter2  extends BaseAdapter {

	/**
	 * Held by reference as passed to setData, so the owner's later edits show up once
	 * notifyDataSetChanged runs; null means an empty list.
	 */
	private ArrayList<SuperData<TwitUser>> data;
	private Activity activity = null;
	/**
	 * Fixed at construction; true picks the short layout and skips bindAdvancedDataToView.
	 */
	private boolean isShortView = false;
	/**
	 * Read only when a normal row is inflated, so setting it after rows exist leaves those
	 * recycled rows with their old button visibility and handler.
	 */
	private OnUserActionsClickListener actionsClickListener = null;

	public interface OnUserActionsClickListener {
		void onClick(View view, TwitUser user);
	}

	/**
	 * Values returned by getItemViewType; the list view recycles views per type, so they must stay
	 * within 0 to ITEM_TYPES_COUNT - 1.
	 */
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_LOADING = 1;
	private static final int ITEM_TYPE_ERROR = 2;

	private static final int ITEM_TYPES_COUNT = 3;
	
	////////////////////////////////////////////////////////////////////////////////////

	public FollowersAdapter2(Activity activity) {
		
		this.activity = activity;
	}

	public FollowersAdapter2(Activity activity, boolean isShortView) {
		this(activity);
		this.isShortView = isShortView;
	}

	////////////////////////////////////////////////////////////////////////////////////

	public void setOnUserActionsClickListener(OnUserActionsClickListener actionsClickListener) {
		this.actionsClickListener = actionsClickListener;
	}

	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public SuperData<TwitUser> getItem(int position) {
		// Returns null for a missing list or an out-of-range position; getItemViewType and getView
		// dereference the result, so they depend on the list view passing in-range positions.
		return (data != null &&
				position < data.size() &&
				position >= 0
			) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, which shifts when items are inserted, so hasStableIds reports
		// false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getItemViewType(int position) {
		int type = -1;
		// Every type other than NORMAL and LOADING falls to the error layout, so the result is
		// always 0, 1 or 2.
		switch(getItem(position).type){
		case NORMAL:
			type = ITEM_TYPE_NORMAL;
			break;
		case LOADING:
			type = ITEM_TYPE_LOADING;
			break;
		default: // error
			type = ITEM_TYPE_ERROR;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPES_COUNT;
	}

	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		if(convertView == null){
			// A recycled view always matches this row's type because getViewTypeCount reports
			// three types, so only a fresh view needs inflating.
			convertView = inflateViewByType(type);
		}
		
		if(type == ITEM_TYPE_NORMAL){
			// The count string may be null, in which case bindDataToView adds no suffix.
			bindDataToView(convertView, (TwitUser) getItem(position).data, getItem(position).count);
		} else if(type == ITEM_TYPE_LOADING){
			// Runs on every draw of the loading row, so each redraw calls loadMore again.
			getItem(position).dataList.loadMore(activity, null, true);
		}
		return convertView;
	}
	
	private View inflateViewByType(int type){
		View view = null;
		switch(type){
		case ITEM_TYPE_NORMAL:
			if(isShortView){
				view = activity.getLayoutInflater().inflate(R.layout.tablet_followers_item_short, null);
			} else {
				view = activity.getLayoutInflater().inflate(R.layout.tablet_followers_item, null);
			}
			// The click handler is attached once per inflated view and finds the user through the
			// tag that bindDataToView refreshes on each bind.
			View actions_button = view.findViewById(R.id.actions);
			if(actionsClickListener != null){
				actions_button.setVisibility(View.VISIBLE);
				actions_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionsClickListener.onClick(v, (TwitUser) v.getTag());
					}
				});
			} else {
				actions_button.setVisibility(View.GONE);
			}
			break;
		case ITEM_TYPE_LOADING:
			view = activity.getLayoutInflater().inflate(R.layout.twit_view3, null);
			break;
		case ITEM_TYPE_ERROR:
		default:
			view = activity.getLayoutInflater().inflate(R.layout.twit_view4, null);
			break;
		}
		return view;
	}
	
	private void bindDataToView(View view, TwitUser data, String count){
		
        ImageView image = (ImageView) view.findViewById(R.id.item_image_profile);
		
		TextView full_name = (TextView) view.findViewById(R.id.item_full_name);
		TextView screen_name = (TextView) view.findViewById(R.id.item_screen_name);
		
		if(data.name != null){
			full_name.setText(data.name);
		} else {
			full_name.setText("");
		}
		// Example: name "Ann" and count "12" give "Ann (12)"; a null name gives " (12)".
		if(count != null) {
			full_name.setText(full_name.getText() + " (" + count + ")");
		}
		screen_name.setText("@" + data.screen_name);
		
		image.setTag(((TwitUser)data).id);
		
		Tweetcaster.displayUserImage(data.getMediumPhoto(), image);
		
		View actions_button = view.findViewById(R.id.actions);
		
		// Reset on every bind so a recycled row hands the listener the user it currently shows.
		actions_button.setTag(data);
		
		if(isShortView == false){
			bindAdvancedDataToView(view, data);
		}
	}
	
	/**
	 * One handler shared by all follow buttons; the user comes from the button's tag set in
	 * bindAdvancedDataToView.
	 */
	private View.OnClickListener followClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final TwitUser user = (TwitUser) v.getTag();
			SessionBase.TwitSerivceCallbackResultData<TwitUser> callback = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
				@Override
				public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
					if(result.success){
						// The result can arrive after Destroy or while the activity is closing, so
						// the UI update is skipped in those cases.
						if(activity != null && !activity.isFinishing()){
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Stored as the string "true", which is the exact value
									// bindAdvancedDataToView tests; the refresh then hides this
									// user's follow button.
									user.following = true + "";
									notifyDataSetChanged();
								}
							});
						}
					}
				}
			};
			Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null, true, activity, callback);
		}
	};
	
	private void bindAdvancedDataToView(View view, TwitUser data){
		TextView f_count = (TextView) view.findViewById(R.id.profile_followers_count);
		TextView friends_count = (TextView) view.findViewById(R.id.profile_following_count);

		f_count.setText(Helper.getNum(data.followers_count));
		friends_count.setText(Helper.getNum(data.friends_count));
		
		TextView twit_text = (TextView) view.findViewById(R.id.item_last_twit_text);
		TextView twit_time = (TextView) view.findViewById(R.id.item_last_twit_date);
		
		String text;
		if (data.status != null && data.status.text != null) {
			text = Helper.replaceUrlsWithDisplayUrls(data.status.text, data.status.entities);
			twit_text.setText(text);
		} else
			twit_text.setText("");
		
		try {
			if (data.status != null && data.status.created_at != null){
				// The parsed creation date is shown as an age relative to now; a parse failure is
				// caught below and leaves the field blank.
				twit_time.setText(com.handmark.tweetcaster.TimelineAdapter.getAge(activity, DateParseHelper.parseTweetDate(data.status.created_at)));
			} else
				twit_time.setText("");
		} catch (ParseException e) {
			twit_time.setText("");
			e.printStackTrace();
		}
		// following is a string field, and only the exact value "true" counts as followed; null or
		// any other text shows the button.
		boolean following = (data.following != null && data.following.equals(true + "")) ? true : false;
		
		ImageView follow_btn = (ImageView) view.findViewById(R.id.action_following);
		follow_btn.setTag(data);
		follow_btn.setOnClickListener(followClick);
		
		// INVISIBLE hides the button while keeping its space in the row layout.
		if(following)
			follow_btn.setVisibility(View.INVISIBLE);
		else
			follow_btn.setVisibility(View.VISIBLE);
	}

	////////////////////////////////////////////////////////////////////////////////////
	
	public void setData(ArrayList<SuperData<TwitUser>> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void Destroy(){
		activity = null;
	}
}
