/*
 * Shows a paged list of Twitter users with an optional trailing footer row, a follow button, an
 * optional selection checkbox and each user's latest tweet. Rows come from a shared DataList; a
 * change event from that list is moved onto the UI thread, where the adapter refreshes itself and
 * may report an empty list. The footer row's layout depends on the list's next-data status, and
 * binding the footer can ask the list to load the next page. Checkbox state lives in checkMap and
 * is read against a switchable default. Destroy must be called to unhook the list listener and
 * drop the activity.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapter for followers list 
 *
 */
public class FollowersAdapter extends BaseAdapter {
	protected final static String TAG = "Tweetcaster.FollowersAdapter";
	
	protected Activity mActivity;
	protected DataList<TwitUser> mitems;

	public boolean autoLoad = true;
	
	public boolean show_checkbox = false;
	public boolean unchecked_default = false;
	/**
	 * Holds only the users whose checkbox was set explicitly, keyed by numeric user id; every
	 * other user falls back to unchecked_default.
	 */
	private HashMap<Long, Boolean> checkMap = new HashMap<Long, Boolean>();
	private OnCheckedElementsChangedListener checkedListener;
	
	public interface OnEmptyListener {
		public void onEmpty();
	}
	
	public FollowersAdapter(DataList<TwitUser> items,
							Activity activity) {
		this.mitems = items;
		this.mActivity = activity;
		
		mitems.addEventsListener(twitEventListener);
	}
	
	@Override
	public int getCount() {
		// Adds one footer row whenever the next-data status is non-zero, so 20 loaded users with
		// more to come give 21 rows.
		return mitems.size() + (mitems.getNextDataStatus() != 0 ? 1 : 0);
	}
	
	@Override
	public Object getItem(int position) {
		// The position just past the loaded users is the footer, which has no user object.
		return position == this.mitems.size() ? null : this.mitems.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// The footer gets -1 and users get their numeric id, which is what keeps these ids stable
		// across refreshes.
		return position == this.mitems.size() ? - 1L : Long.parseLong(this.mitems.get(position).id); 
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Users are type 0; the footer is type 2 when the status is 3 and type 1 otherwise, and
		// each type recycles only views of its own layout.
		return position == this.mitems.size() ? 
				(mitems.getNextDataStatus() == 3 ? 2 : 1) : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Safe
		if (mActivity == null) {
			// After Destroy there is no inflater, so whatever view was passed in is returned
			// unchanged, which may be null.
			return convertView;
		}
		
		int vt = getItemViewType(position);

		if (convertView == null) {
			int layout_id = R.layout.followers_item;
			if (vt == 1) {
				layout_id = R.layout.twit_view3;
			} else if (vt == 2) {
				layout_id = R.layout.twit_view4;
			}
			
			convertView = mActivity.getLayoutInflater().inflate(layout_id, null);
		} 
		
		if (vt == 0) {
			TwitUser user = mitems.get(position);

			// Tags the row with its user so click handlers on a recycled view see the current
			// user.
			convertView.setTag(user);
			
			if (show_checkbox) {
				CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox1);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setTag(user);
				checkbox.setOnClickListener(checkboxClick);
				
				Long user_id = Long.parseLong(user.id);
				// Both branches set the state explicitly because a recycled checkbox still carries
				// the previous row's state.
				if (isChecked(user_id)) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
	
			ImageView imv = (ImageView)convertView.findViewById(R.id.item_image_profile);
			imv.setTag(user.id);
			
			// Profile image
			Tweetcaster.displayUserImage(user.getMediumPhoto(), imv);
	
			// Full name,
			TextView tx = (TextView)convertView.findViewById(R.id.item_full_name);
			tx.setText (user.name);
		
			TextView tx2 = (TextView)convertView.findViewById(R.id.item_screen_name);
			tx2.setText ("@" + user.screen_name);
			
			// Verified
			if (user.verified_boolean == null) {
				if (user.verified != null && user.verified.toLowerCase(Locale.US).equals("true"))
					convertView.findViewById(R.id.verified).setVisibility(View.VISIBLE);
				else 
					convertView.findViewById(R.id.verified).setVisibility(View.GONE);
			} else {
				if (user.verified_boolean)
					convertView.findViewById(R.id.verified).setVisibility(View.VISIBLE);
				else 
					convertView.findViewById(R.id.verified).setVisibility(View.GONE);
			}
			
			showLastTwit(convertView, user);
			
			// Unlike the verified check, this comparison is case-sensitive.
			boolean following =  (user.following != null && user.following.equals("true"));
			
			// Follow button
			ImageView followImage = (ImageView)convertView.findViewById(R.id.item_follow_button);
			followImage.setTag (user);
			followImage.setOnClickListener(followClick);
			
			if (following) {
				followImage.setVisibility(View.GONE);
			} else {
				followImage.setVisibility(View.VISIBLE);
			}
		} else {
			convertView.setTag(null);
			
			// Binding the footer starts the next page load, but only while the status is 1, so a
			// footer showing the other status does not retry by itself.
			if (autoLoad && mitems.getNextDataStatus() == 1) {
				mitems.fireLoadNextData(mActivity);
			}
		}

		return convertView;
	}
	
	private void showLastTwit(View view, TwitUser user) {
		View container = view.findViewById(R.id.item_last_tweet_container);
		// The whole last-tweet block is hidden when there is no text, even if a date exists.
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
					// Any unparseable date leaves an empty label rather than the previous row's
					// age.
					date.setText(TimelineAdapter.getAge(mActivity, DateParseHelper.parseTweetDate(user.status.created_at)));
				} catch (ParseException e) {
					date.setText("");
					e.printStackTrace();
				}
			}
		} else {
			container.setVisibility(View.GONE);
		}
		
	}
	
	private View.OnClickListener followClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TwitUser user = (TwitUser) v.getTag();

			SessionBase.TwitSerivceCallbackResultData<TwitUser> callback = 
				new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
					
				@Override
				public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
					// Failures change nothing, so the follow button stays visible.
					if (!result.success) {
						return;
					} 
					
					// Safe
					if (mActivity == null || mActivity.isFinishing()) {
						return;
					}
					
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Marks the shared user object as followed so the rebind triggered
							// next hides its follow button.
							user.following = "true";
							notifyDataSetChanged();
						}
					});
										
					
				} 
			}; 
				
			Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null, true, 
					mActivity,callback);						
		}
	};
	
	// Click on users
	AdapterView.OnItemClickListener usersClickListener = 
			new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TwitUser user = mitems.get(position);

			if (user != null) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AccountProfile.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
				mActivity.startActivity(intent);
			}
		}
	};

	
	/**
	 * Removes this adapter from the list's listeners and nulls the activity and callbacks, so late
	 * events and follow results return early instead of touching a finished screen.
	 */
	public void Destroy() {
		// Clean up
		mitems.removeEventsListener(twitEventListener);
		mActivity = null;
		onEmptyListener = null;
		checkedListener = null;
	}

	private OnEmptyListener onEmptyListener;
	public void setOnEmptyListener(OnEmptyListener listener)
	{
		if (onEmptyListener != listener)
			onEmptyListener = listener;
	}

	
	/* 
	 *  CHECKBOX
	 */
	
	private View.OnClickListener checkboxClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			TwitUser user = (TwitUser) view.getTag();
			CheckBox checkbox = (CheckBox)view;
			// Every click records an explicit state, which then overrides the default for that
			// user.
			checkMap.put(Long.parseLong(user.id), checkbox.isChecked());
			
			notifyChecked();
		}
    	
    };

    // Users without an explicit state follow the default (checked unless unchecked_default)
	public boolean isChecked(Long id) {
		if (unchecked_default) {
			// With an unchecked default, a user counts only with an explicit true; with a checked
			// default, any user without an entry counts.
			return checkMap.containsKey(id) && checkMap.get(id);
		} else {
			return !checkMap.containsKey(id) || checkMap.get(id);
		}
	}

	public ArrayList<Long> getCheckedUserIds() {
		ArrayList<Long> result = new ArrayList<Long>();
		
		// Only explicit entries are scanned, so under the checked default a user who was never
		// clicked is not returned even though its box shows checked.
		for (Long userId : checkMap.keySet()) {
			if (checkMap.get(userId)) {
				result.add(userId);
			}
		}
		
		return result;
	}
	
	public void delete(int position) {
		mitems.delete(position);
	}
	
	public void selectAll() {
		// Every loaded user gets an explicit checked state and the default is switched to checked.
		// The refresh then rebinds the visible checkboxes.
		checkMap.clear();
		// Only users loaded so far get entries; users loaded later show as checked because of the
		// default.
		for (int i = 0; i < mitems.size(); i++) {
			checkMap.put(Long.parseLong(mitems.get(i).id), true);
		}
		unchecked_default = false;
		notifyDataSetChanged();
		notifyChecked();
	}
	
	public void unselectAll() {
		// Clearing the map while switching the default to unchecked makes every checkbox and the
		// checked count drop to zero.
		checkMap.clear();
		unchecked_default = true;
		notifyDataSetChanged();
		notifyChecked();
	}

	public interface OnCheckedElementsChangedListener {
		void onCheckedElementsChanged(int size);
	}
	
	public void setOnCheckedElementsChangedListener(OnCheckedElementsChangedListener listener) {
		checkedListener = listener;
	}
	
	private void notifyChecked() {
		if (checkedListener != null) {
			// Reports the size of getCheckedUserIds, so it follows the same explicit-entries rule.
			checkedListener.onCheckedElementsChanged(getCheckedUserIds().size());
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Refresh the list when the data changes
	//////////////////////////////////////////////////////////////////////////////
	TwitEventListener twitEventListener = new TwitEventListener();
	public class TwitEventListener extends DataList.EventsListener {
    	@Override
    	public void onChange() {
    		// From background thread
    		Activity activity = mActivity;
    		if (activity == null) {
    			return;
    		}
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
					
					// getCount is zero only when no users are loaded and the next-data status is
					// 0, so an empty list that is still loading does not fire onEmpty.
					if (mitems != null && getCount() == 0 && onEmptyListener != null)
						onEmptyListener.onEmpty();
				}
        	});
    	}
	}
	
	public void refresh() {
		mitems.invalidate();
	}

}
