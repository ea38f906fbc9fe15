/*
 * Binds a list of statuses, given through setList, to rows in a ListView. Statuses written by the
 * current session's user use the twit_view2 layout with a fixed bubble (view type 1). All other
 * statuses use twit_view, with a bubble that switches to the mention style when the text names
 * that user (type 0). Each inflated row keeps a ViewHolder in its tag, and tapping a row's avatar
 * opens AccountProfile for the user stored on the image.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Kernel;
import com.handmark.tweetcaster.data.SessionPrivate;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TimelineFilterAdapter extends BaseAdapter {
	private Activity mContext;

	
	private ArrayList<TwitStatus> mData;
	
	@Override
	public int getItemViewType(int position) {
		TwitStatus item = (TwitStatus)mData.get(position);
		SessionPrivate s = Tweetcaster.kernel.getCurrentSession();
		if (s!=null && (item.user.id.equals(s.user.id)))
				return 1;
			return 0;
	}

	
	@Override
	public int getViewTypeCount() {
		// Two types, so the ListView only passes back a convertView inflated with the same layout.
		return 2;
	}
	
/**
 * Read once from BaseActivity.Theme at construction, so later theme changes do not reach this
 * adapter.
 */
Boolean is_light;  
	public TimelineFilterAdapter(Activity context) {
		mContext = context;
		is_light=(BaseActivity.Theme==R.style.TwitcasterLight);
			
	}
	
	public int getCount() {
	    return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		TwitStatus item = (TwitStatus)mData.get(position);
		// Status id "12345" gives 12345, and a null item at position 3 gives -3. An id that is not
		// a decimal long throws NumberFormatException.
		return item != null ? Long.parseLong(item.id) : -position;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	Intent intent = new Intent();
			intent.setClass(mContext, AccountProfile.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", ((TwitUser) v.getTag()).screen_name);
			mContext.startActivity(intent);
		}
	};
	
	public View getView(int position, View convertView, ViewGroup parent) {
		TwitStatus item = (TwitStatus)mData.get(position);
		ViewHolder h = null;
		
		View vi = convertView;
		
		int type = getItemViewType(position);
		
	    if (convertView == null) {
	    	int layout_id = R.layout.twit_view;
	    	if (type==1)
	    		layout_id = R.layout.twit_view2;    	
	    	vi = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout_id, null);
	    	
	    	if (type==0 || type==1) {
		    	h = new ViewHolder();
		    	h.twit_text = (TextView)vi.findViewById(R.id.twit_text);
		    	h.user_name = (TextView)vi.findViewById(R.id.user_name);
		    	h.age = (TextView)vi.findViewById(R.id.ago);
		    	h.favorite_mark = (ImageView)vi.findViewById(R.id.favorite_mark);
		    	h.retwit_mark = (ImageView)vi.findViewById(R.id.retwit_mark);
		    	h.retwit_image = (ProfileImage)vi.findViewById(R.id.retwit_image);
		    	h.image = (ProfileImage)vi.findViewById(R.id.twit_image);
		    	h.image.setOnClickListener(twit_imageClickListener); 
		    	h.bubble_twit = (LinearLayout) vi.findViewById(R.id.bubble_twit);
		    	
		    	// Both bubbles are loaded per holder, so getTwitBackground can switch between them
		    	// on each bind without reloading.
		    	h.drawable_mention = mContext.getResources().getDrawable(is_light ? R.drawable.bladder_mention_light : R.drawable.bladder_mention);
		    	h.drawable_normal = mContext.getResources().getDrawable(is_light ? R.drawable.bladder_light : R.drawable.bladder);
		    	
		    	vi.setTag(h);
	    	}
	    	if (type==1) {
	    		// The own-status bubble is set only at inflation; it stays correct because
	    		// recycled views are only reused for rows of the same type.
	    		h.bubble_twit.setBackgroundResource(is_light ? R.drawable.bladder2_light : R.drawable.bladder2);		
	    	}
	    }  
	    else {
	    	h = (ViewHolder)vi.getTag();
	    }

	    if (type==2)
	    	return vi;
	    
	    if (h.twit_text!=null) {
  
		    String text_message = item.text;
	    	h.twit_text.setText(text_message);
	    	
	    	
	    	if (type==0)
	    		h.bubble_twit.setBackgroundDrawable(getTwitBackground(h,text_message));
	    	
	    	// Sizes scale with the shared multiplier: at 1.2, 15 becomes 18 for the text and
	    	// names, and 12 becomes 14.4 for the age line.
	    	h.twit_text.setTextSize(15.0f*TimelineActivity.mFontSizeMultiplier);
	    	Kernel.linkify(h.twit_text);
	    	h.user_name.setText(BaseActivity.show_full_names ? item.user.name : "@"+item.user.screen_name);
	    	h.user_name.setTextSize(15.0f*TimelineActivity.mFontSizeMultiplier);
	    	String source_text = item.source;
	    	
	    	// strip the HTML link around the client name
	    	if (item.source.indexOf("<")!=-1) {
	    		// For the source <a href="x">Web</a>, the text after the first ">" up to the next
	    		// "<" searched from index 2 gives Web, which is shown after " ago via ".
	    		source_text = item.source.substring(item.source.indexOf( ">")+1,item.source.indexOf("<",2));
			}
	    	String ago_text = TimelineAdapter.getAge(item.created_at,Kernel.tdf) + " ago via "+source_text;
			h.age.setText(ago_text);
			h.age.setTextSize(12.0f*TimelineActivity.mFontSizeMultiplier);
			// Only the exact string true shows the star, and favorited must not be null.
			if (item.favorited.equals("true")) 
				h.favorite_mark.setVisibility(View.VISIBLE);
			else
				h.favorite_mark.setVisibility(View.GONE);
			
	    	h.image.setTag(item.user);
	    	Tweetcaster.displayUserImage(item.user.profile_image_url, mContext, h.image);
		    
	    }
	    
		
		return vi;
	}
	
	private Drawable getTwitBackground(ViewHolder h,String textMessage) {
		// With no current session the normal bubble is used. Text containing "@" plus the user's own
		// whole screen name gets the mention bubble, so "@bob" does not match "@bobby".
		SessionPrivate s = Tweetcaster.kernel.getCurrentSession();
		if (s != null && Pattern.compile("@" + Pattern.quote(s.user.screen_name) + "(?![A-Za-z0-9_])").matcher(textMessage).find())
			return h.drawable_mention;
		return h.drawable_normal;
	}

	/**
	 * Drops the context. getView and the avatar listener use mContext, so no row may be bound or
	 * clicked after this.
	 */
	public void Destroy() {
      mContext=null;
	}

	/**
	 * mData is null until this runs, so it must be called before the list asks for getCount.
	 */
	public void setList(ArrayList<TwitStatus> res) {	 
	    this.mData = res;
	    notifyDataSetChanged();
	}

}
