/*
 * Binds conversation messages to list rows using two row kinds: type 1 for messages whose sender
 * is the account and type 0 for all others. The row layouts and bubble backgrounds are read once
 * from a styled attribute array in the constructor. Because getViewTypeCount reports two types,
 * the list only recycles a view into a row of the same type, so the background set at inflation
 * stays correct and getView rebinds only text, sender, age, avatar and thumbnails. destroy lets
 * the owning activity drop this adapter's reference to it.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class ThreadAdapter extends BaseAdapter {

	private Activity mContext;
	private ArrayList<TwitMessage> mData;

	private final DisplayThumbsHelper thumbsShower;
	private final ListItemBackgroundsHelper backgroundsHelper;

	private final int tweetLayoutId;
	private final int myTweetLayoutId;

	private final int myMessageDrawableBubble;
	private final int messageDrawableBubble;

	private final long accountId;

	@Override
	public int getItemViewType(int position) {
		final TwitMessage item = mData.get(position);
		// A sent message, whose sender_id equals the account id, gets type 1; every other message
		// gets type 0. Both values must stay below getViewTypeCount.
		return item.sender_id == accountId ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public ThreadAdapter(Activity context, ArrayList<TwitMessage> res, long accountId) {
		mContext = context;
		mData = res;
		this.accountId = accountId;
		thumbsShower = new DisplayThumbsHelper(mContext);
		backgroundsHelper = ListItemBackgroundsHelper.createInstance(mContext);

		// Resource ids come from fixed indices of the styleable array, with 0 when an attribute is
		// unset. The array has to be recycled after reading.
		TypedArray a = context.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.com_handmark_tweetcaster_tweets);
		tweetLayoutId = a.getResourceId(0, 0);
		myTweetLayoutId = a.getResourceId(1, 0);
		myMessageDrawableBubble = a.getResourceId(5, 0);
		messageDrawableBubble = a.getResourceId(6, 0);
		a.recycle();
	}

	public ThreadAdapter(Activity context, ArrayList<TwitMessage> res) {
		// Takes the account id from the current session's user, so a session must exist when this
		// is called.
		this(context, res, Sessions.getCurrent().getUser().id);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		final TwitMessage item = (TwitMessage) getItem(position);
		// Ids come from message ids, which is what hasStableIds promises; a null item falls back
		// to the negative position.
		return (item != null) ? item.id : -position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(mContext, ProfileActivity.class);
			// The sender is read from the view tag that getView sets on each avatar.
			intent.putExtra("com.handmark.tweetcaster.screen_name", ((TwitUser) v.getTag()).screen_name);
			mContext.startActivity(intent);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TwitMessage item = (TwitMessage) getItem(position);

		final int type = getItemViewType(position);

		// A recycled view is reused without reinflation; this is safe only because it comes from a
		// row of the same type.
		if (convertView == null) {
			convertView = inflateView(type);
		}

		TextView text = (TextView) convertView.findViewById(R.id.twit_text);
		// Base sizes of 15 and 12 are scaled by the user's multiplier, so 1.2 gives 18 and 14.4.
		text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());
		final SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);
		text.setText(spannable, TextView.BufferType.SPANNABLE);

		TextView username = (TextView) convertView.findViewById(R.id.user_name);
		username.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
		username.setText(item.sender_screen_name);

		TextView ago = (TextView) convertView.findViewById(R.id.ago);
		ago.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
		ago.setText(DateHelper.getAge(item.created_at));

		ImageView image = (ImageView) convertView.findViewById(R.id.twit_image);
		image.setOnClickListener(twit_imageClickListener);
		// The tag is rebound on every call so a recycled avatar opens the profile of its current
		// row.
		image.setTag(item.sender);
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item.sender), image);

		LinearLayout container = (LinearLayout) convertView.findViewById(R.id.thumbs_layout);
		thumbsShower.displayThumbsInMessages(container, item);

		return convertView;
	}

	private View inflateView(int type) {
		// Inflated without a parent; the list attaches the view itself.
		final View result = mContext.getLayoutInflater().inflate(type == 1 ? myTweetLayoutId : tweetLayoutId, (ViewGroup) null);

		LinearLayout bubbleLayout = (LinearLayout) result.findViewById(R.id.bubble_twit);
		// Layouts that contain a bubble_twit view get a bubble resource; the others get a plain
		// drawable on their root view.
		if (bubbleLayout != null) {
			bubbleLayout.setBackgroundResource(getMessageBackgroundForBubble(type));
		} else {
			final View layout = result.findViewById(R.id.root_twit_view);
			Helper.setBackgroundDrawable(layout, getMessageBackgroundForPlain(type));
		}

		return result;
	}

	private int getMessageBackgroundForBubble(int type) {
		// Only types 0 and 1 reach this method, and the -1 branch is never taken.
		return type == 0 ? messageDrawableBubble : type == 1 ? myMessageDrawableBubble : -1;
	}

	/**
	 * Returns null for any type other than 0 or 1.
	 */
	private Drawable getMessageBackgroundForPlain(int type) {
		Drawable drawable = null;
		if (type == 0) {
			drawable = backgroundsHelper.getNormalDrawable(null);
		} else if (type == 1) {
			drawable = backgroundsHelper.getMyMessageDrawable(null);
		}

		return drawable;
	}

	/**
	 * Called from the activity's onDestroy so that the adapter no longer holds the activity.
	 */
	public void destroy() {
		mContext = null;
	}

}
