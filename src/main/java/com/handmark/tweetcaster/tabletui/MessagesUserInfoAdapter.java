/*
 * Turns a list of MessagesUserInfo conversation entries into list rows in one of two layouts,
 * chosen once at construction: a fixed tablet row layout, or a phone row layout whose id is read
 * from the activity's theme. getView reuses a recycled view when it gets one and then fills it
 * from the entry at that position. Tablet rows carry their position as a view tag, so the row and
 * actions-button listeners can find the entry again. They forward row clicks to an optional
 * OnItemSelectListener or open an actions popup menu. setData and deleteItem replace or shrink the
 * backing list and notify observers.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.ProfileActivity;
import com.handmark.tweetcaster.dev.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitMessage;
import com.handmark.utils.DateHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class MessagesUserInfoAdapter extends BaseAdapter {

	public interface OnItemSelectListener {
		void onItemSelect(MessagesUserInfo mui);
	}
	
	/**
	 * Fixed per adapter; getView uses it to pick both the layout to inflate and the binding
	 * method.
	 */
	public static enum ItemViewType {PHONE, TABLET};
		
	/**
	 * Holds whatever list was last passed to setData, not a copy, so deleteItem also removes
	 * entries from the caller's list.
	 */
	private ArrayList<MessagesUserInfo> data = new ArrayList<MessagesUserInfo>();
	private final Activity activity;
	private final ItemViewType itemViewType;
	private final int tweetLayoutId;
	
	public MessagesUserInfoAdapter(Activity activity, ItemViewType itemViewType) {
		this.activity = activity;
		this.itemViewType = itemViewType;
		// Reads the first attribute of the tweets styleable; getResourceId returns 0 when the
		// theme does not define it, and the array must be recycled after reading.
		TypedArray tarray = activity.obtainStyledAttributes(R.styleable.com_handmark_tweetcaster_tweets); 
		tweetLayoutId = tarray.getResourceId(0, 0);    
		tarray.recycle();
	}
	
	public void setData(ArrayList<MessagesUserInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int location) {
		return data.get(location);
	}

	/**
	 * The position itself serves as the row id, so ids are not stable across data changes.
	 */
	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup viewGroup) {
		View result = null;
		
		if(itemViewType == ItemViewType.TABLET) {
			result = currentView;
			if (result == null) {
				// Passing the parent with attachToRoot false applies the parent's layout params
				// without adding the view to it, since the ListView adds rows itself.
				result = activity.getLayoutInflater().inflate(com.handmark.tweetcaster.R.layout.tablet_message_user_view, viewGroup, false);
	        }
			setDataToView(position, result);
		} else {
			result = currentView;
			if (result == null) {
				result = activity.getLayoutInflater().inflate(tweetLayoutId, null);
	        }
			setDataToViewForPhone(position, result);
		}
		
		return result;
	}

	private void setDataToView(int position, View view) {
		ImageView userImage = (ImageView)view.findViewById(com.handmark.tweetcaster.R.id.twit_image);
		TextView userName = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.user_name);
		// Text sizes are reapplied on every bind, including recycled views, so a changed font
		// preference shows once rows are rebound.
		userName.setTextSize(AppPreferences.getTabletFontSizeExtraLarge());
		TextView userLogin = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.user_login);
		userLogin.setTextSize(AppPreferences.getTabletFontSizeLarge());
		TextView messageText = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.user_text);
		messageText.setTextSize(AppPreferences.getTabletFontSizeLarge());
		// LinkMovementMethod makes clickable spans in the message text respond to taps.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		TextView ago = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.ago);
		ago.setTextSize(AppPreferences.getTabletFontSizeMedium2());
		ImageView actions = (ImageView)view.findViewById(com.handmark.tweetcaster.R.id.actions);
		TextView newCounter = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.new_count);
		
		MessagesUserInfo mui = (MessagesUserInfo)getItem(position);
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(mui.getUser()), userImage);
		// twit_imageClickListener reads this screen name back from the tag to open the profile.
		userImage.setTag(mui.getUser().screen_name);
		userImage.setOnClickListener(twit_imageClickListener);
		userName.setText(mui.getUser().name);
		userLogin.setText("@" + mui.getUser().screen_name);
		
		TwitMessage twitMessage = mui.getLatestMessage();
		SpannableStringBuilder spannable = TweetHelper.getSpannableText(twitMessage);
		messageText.setText(spannable, TextView.BufferType.SPANNABLE);
		ago.setText(DateHelper.getAge(twitMessage.created_at));
		
		// Rebinding a recycled view overwrites these position tags, so clickListener and
		// actionsClickListener always resolve the row's current entry.
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(clickListener);
		
		actions.setTag(Integer.valueOf(position));
		actions.setOnClickListener(actionsClickListener);
		
		// A count of zero or less hides the badge entirely instead of showing "0".
		int newCount = mui.getNewCount();
		newCounter.setText(String.valueOf(newCount));
		if(newCount>0) {
			newCounter.setVisibility(View.VISIBLE);
		} else {
			newCounter.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by both row layouts: with the tablet UI preference on, it shows a profile popup
	 * anchored to the avatar; otherwise it starts ProfileActivity with the screen name as an
	 * extra.
	 */
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (AppPreferences.isTabletUI()) {
				ProfilePopupWindow ppw = new ProfilePopupWindow(activity, v,(String) v.getTag());
				ppw.show();
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, ProfileActivity.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", (String) v
						.getTag());
				activity.startActivity(intent);	
			}
		}
	};

	/**
	 * The phone row has no actions button, no new-count badge and no position tag, so only the
	 * avatar gets a click listener here; unread messages are marked by a dot after the login
	 * instead.
	 */
	private void setDataToViewForPhone(int position, View view) {
		ImageView userImage = (ImageView)view.findViewById(com.handmark.tweetcaster.R.id.twit_image);
		TextView userLogin = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.user_name);
		// Base sizes are scaled by the font preference, e.g. a multiplier of 1.2 gives 14.4 for
		// the login and age and 18 for the message text.
		userLogin.setTextSize(12*AppPreferences.getFontSizeMultiplier());
		TextView messageText = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.twit_text);
		messageText.setTextSize(15*AppPreferences.getFontSizeMultiplier());
		TextView ago = (TextView)view.findViewById(com.handmark.tweetcaster.R.id.ago);
		ago.setTextSize(12*AppPreferences.getFontSizeMultiplier());
		
		MessagesUserInfo mui = (MessagesUserInfo)getItem(position);
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(mui.getUser()), userImage);
		userImage.setTag(mui.getUser().screen_name);
		userImage.setOnClickListener(twit_imageClickListener);
		
		SpannableString user_name;
		// The three spaces and the dot are added only when there are new messages.
		if(mui.getNewCount() > 0) {
			user_name = new SpannableString("@" + mui.getUser().screen_name + "   " + '\u25cf');
		} else {
			user_name = new SpannableString("@" + mui.getUser().screen_name);
		}
		// The bold span covers "@" plus the screen name, hence length + 1: for "bob" it spans
		// indices 0 to 4 of "@bob   ●", leaving the dot plain.
		user_name.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mui.getUser().screen_name
				.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userLogin.setText(user_name, TextView.BufferType.SPANNABLE);
		
		TwitMessage twitMessage = mui.getLatestMessage();
		SpannableStringBuilder spannable = TweetHelper.getSpannableText(twitMessage);
		messageText.setText(spannable, TextView.BufferType.SPANNABLE);
		ago.setText(DateHelper.getAge(twitMessage.created_at));
	}
	
	/**
	 * Only tablet rows are registered with this listener, since only they carry the Integer
	 * position tag it unboxes.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(itemSelectListener != null) {
				itemSelectListener.onItemSelect((MessagesUserInfo)getItem((Integer)v.getTag()));
			}	
		}
	};
	
	/**
	 * Passes this adapter with the tapped entry to the popup menu.
	 */
	private View.OnClickListener actionsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			MessagesUserInfo thread = data.get(position);
			MessagesTwitActionsPopupMenu menu = new MessagesTwitActionsPopupMenu(activity, view, MessagesUserInfoAdapter.this, thread);
			menu.show();	
		}
	};
	
	/**
	 * Removal uses equals on the list; if the item is absent, nothing is removed but observers are
	 * still notified.
	 */
	public void deleteItem(MessagesUserInfo item) {
		data.remove(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Stays null until set, and row clicks are ignored while it is null.
	 */
	private OnItemSelectListener itemSelectListener = null;
	
	
	public void setOnItemSelectListener(OnItemSelectListener listener) {
		itemSelectListener = listener;	
	}

}
