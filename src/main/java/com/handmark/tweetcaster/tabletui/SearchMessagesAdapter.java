/*
 * Turns a list of messages into tablet list rows showing the sender's photo, name and handle, the
 * linkified text and its age. getView reuses a recycled row or inflates a new one, and tints a new
 * row when the sender id matches the account id. setDataToView then rebinds every field on each
 * call. Two click listeners shared by all rows read the message or the screen name back from the
 * view tag, then open an actions menu or a profile popup. Rows are never selectable as list items,
 * so only their inner controls respond.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitMessage;

import java.util.ArrayList;

public class SearchMessagesAdapter extends BaseAdapter {

	private final static int ITEM_TYPE_NORMAL = 0;
	private final static int ITEM_TYPE_MY_TWIT = 1;
	
	private ArrayList<TwitMessage> mData;
	private Activity mActivity;
	
	private String accountId;
	
	@Override
	public int getItemViewType(int position) {
		TwitMessage item = mData.get(position);
		// A message without a sender always gets the normal type, so the id comparison is never
		// reached with a null sender.
		int type = item.sender != null && item.sender.id.equals(accountId) ? ITEM_TYPE_MY_TWIT : ITEM_TYPE_NORMAL;
		return type;
	}
	
	@Override
	public int getViewTypeCount() { return 2; }
	
	@Override
	public boolean areAllItemsEnabled() { return false; }
	
	@Override
	public boolean isEnabled(int position) { return false; }
	
	public SearchMessagesAdapter(ArrayList<TwitMessage> data, Activity activity, String accId) {
		mData = data;
		mActivity = activity;
		accountId = accId;
	}
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different message once the backing list
		// shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Background and actions icon are set only at inflation; a recycled row keeps them because
		// each type has its own recycle pool.
		if (v == null) {			
			if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
				v = mActivity.getLayoutInflater().inflate(R.layout.tablet_message_user_view, null);
			} else {
				v = mActivity.getLayoutInflater().inflate(R.layout.tablet_message_user_view, null);
				v.setBackgroundDrawable(TimelineAdapter.getThemedGradient(TimelineAdapter.color_mytweet, true));
			}
			
			((ImageView) v.findViewById(R.id.actions)).setImageResource(R.drawable.tablet_twit_actions);
		}
				
		setDataToView(position, v);
		return v;
	}
	
	private void setDataToView(int position, View view) {
		ImageView userImage = (ImageView) view.findViewById(R.id.twit_image);
		TextView userName = (TextView) view.findViewById(R.id.user_name);
		// Text sizes are applied on every bind, not only at inflation, so recycled rows get them
		// too.
		userName.setTextSize(FirstActivity.FontSizes.get(20));
		TextView userLogin = (TextView) view.findViewById(R.id.user_login);
		userLogin.setTextSize(FirstActivity.FontSizes.get(15));
		TextView messageText = (TextView) view.findViewById(R.id.user_text);
		messageText.setTextSize(FirstActivity.FontSizes.get(15));
		messageText.setMovementMethod(LinkMovementMethod.getInstance());
		TextView ago = (TextView) view.findViewById(R.id.ago);
		ago.setTextSize(FirstActivity.FontSizes.get(16));
		
		TwitMessage item = (TwitMessage) getItem(position);
		// The else branch clears photo, tag and listener so a row recycled from a message with a
		// sender does not keep that sender's image or click target.
		if (item.sender != null) {
			Tweetcaster.displayUserImage(item.sender.getLargePhoto(), mActivity, userImage);
			userImage.setTag(item.sender.screen_name);
			userImage.setOnClickListener(twit_imageClickListener);
			userName.setText(item.sender.name);
			userLogin.setText("@" + item.sender.screen_name);
		} else {
			userImage.setImageDrawable(null);
			userImage.setTag(null);
			userImage.setOnClickListener(null);
			userName.setText("");
			userLogin.setText("");
		}
		messageText.setText(item.text);
		ago.setText(com.handmark.tweetcaster.TimelineAdapter.getAge(mActivity, item.created_at_long.longValue()));		
		// Given the TextView after its text is set; the LinkMovementMethod set above lets links in
		// it respond to taps.
		Kernel.linkifyForTablet(messageText);
		
		ImageView actions = (ImageView) view.findViewById(R.id.actions);
		actions.setOnClickListener(twit_actionsClickListener);
		// The message rides on the tag so the shared twit_actionsClickListener can recover which
		// row was tapped.
		actions.setTag(item);
	}
	
	private View.OnClickListener twit_actionsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The popup gets this adapter and the shared backing list along with the tapped
			// message read from the tag.
			MessagesTwitActionsPopupMenu popupMenu = new MessagesTwitActionsPopupMenu(mActivity, SearchMessagesAdapter.this, mData, view, (TwitMessage) view.getTag());
			popupMenu.show();
		}
	};
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProfilePopupWindow window = new ProfilePopupWindow(mActivity, v, (String) v.getTag());
			window.show();
		}
	};
}
