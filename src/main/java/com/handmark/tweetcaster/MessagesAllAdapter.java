/*
 * Supplies rows for a list of direct messages, with two bubble layouts. Messages sent by the
 * signed-in user use view type 1 and the second layout; all others use type 0. Each row shows the
 * text with links, the other party's name or handle, the message age and an avatar that opens that
 * user's profile. The bubble background is chosen by type and by the theme read at construction.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public class MessagesAllAdapter extends BaseAdapter {

	private ArrayList<TwitMessage> mData;
	Activity mContext;
	/**
	 * Read once in the constructor; a theme change needs a new adapter.
	 */
	Boolean is_light;
	/**
	 * True shows each message's sender, false its recipient.
	 */
	boolean isReceived;
	
	@Override
	public int getItemViewType(int position) {
		TwitMessage item = mData.get(position);
		// Needs a current session; type 1 marks messages sent by the signed-in user.
		if (item.sender.id.equals(Tweetcaster.kernel.getCurrentSession().user.id)) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list recycle only rows of the same type. That matters because the
		// bubble background is set only when a row is inflated.
		return 2;
	}
	public MessagesAllAdapter(ArrayList<TwitMessage> timeline, Activity a, boolean is_received) {
		mData = timeline;
		mContext = a;
		isReceived = is_received;
		is_light = (BaseActivity.Theme == R.style.TwitcasterLight);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		TwitMessage item = mData.get(position);
		
		if (item != null) {			
			// The message id must be numeric text, or parsing throws.
			long itemId = Long.parseLong(item.id);			
			return itemId;
		}
		// A missing item gets a negative id from its position, such as -3 for position 3; the item
		// at position 0 gets 0.
		return -position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	View.OnClickListener twit_imageClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();		
			intent.setClass(mContext, AccountProfile.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", ((TwitUser)v.getTag()).screen_name);
			mContext.startActivity(intent);					
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		TwitMessage item = mData.get(position);
		
		int type = getItemViewType(position);
		
		if (convertView == null) {
			int layout_id = R.layout.twit_view;
			if (type == 1) {
				layout_id = R.layout.twit_view2;
			}
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(layout_id, null);
			// Always true, since type is only ever 0 or 1.
			if (type == 0 || type == 1) {
				LinearLayout bubble_twit = (LinearLayout) vi.findViewById(R.id.bubble_twit);
				bubble_twit.setBackgroundResource(getMessageBackground(type));
			}
		}
		
		TextView tx = (TextView) vi.findViewById(R.id.twit_text);

		if (tx != null) {

			String text_message = item.text;
			
			tx.setText( text_message);
			// Sizes scale with the global multiplier; at 1.2 the text is 18 and the age 14.4.
			tx.setTextSize(15*TimelineActivity.mFontSizeMultiplier);

			Kernel.linkify( tx);

			TextView tx2 = (TextView) vi.findViewById(R.id.user_name);
			TwitUser user = isReceived ? item.sender : item.recipient;
			tx2.setText( BaseActivity.show_full_names ? user.name : ("@" + user.screen_name));
			tx2.setTextSize(15*TimelineActivity.mFontSizeMultiplier);

			// Builds text such as the age plus " ago"; its exact form depends on
			// TimelineAdapter.getAge.
			String ago_text = new StringBuilder().append(TimelineAdapter.getAge(item.created_at,  Kernel.tdf)).append(" ago").toString();
			TextView tx3 = (TextView) vi.findViewById(R.id.ago);
			tx3.setText( ago_text);
			tx3.setTextSize(12*TimelineActivity.mFontSizeMultiplier);
			ImageView image= (ImageView) vi.findViewById(R.id.twit_image);
			// The tag carries the user to twit_imageClickListener, which reads its screen name.
			image.setTag(user);
			Tweetcaster.displayUserImage(user.profile_image_url, mContext, image);
			image.setOnClickListener(twit_imageClickListener);
			image.setTag(user);
		}

		return vi;
	}

	private int getMessageBackground(int type)
	{
        switch (type)
        {
            case 0:
                return is_light.booleanValue()? R.drawable.bladder_message_light: R.drawable.bladder_message;

            case 1:
            	return is_light.booleanValue()? R.drawable.bladder_message_light2: R.drawable.bladder_message2;
        }
        // Reached only for types other than 0 and 1, which getItemViewType never returns.
        return -1;
	}	
	
	public void Destroy()
	{
		// Drops the Activity reference; getView and avatar clicks need mContext, so call this only
		// when the list is finished.
		mContext = null;
	}

	public void setList(ArrayList<TwitMessage> res)
	{
		mData = res;
		// Swaps in the new list and redraws it.
		notifyDataSetChanged();
	}
}
