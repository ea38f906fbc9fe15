/*
 * Extends the base user row with a verified mark, a follow button and the user's last tweet with
 * its age. getViewHolder swaps in a subclass holder but reuses the base field lookup, so the base
 * binding and this binding cast the same tagged object. Binding runs the base step first and then
 * shows or hides the extra views from the user's flags and status.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PhoneUserFullDataListItemFiller extends PhoneUserBaseDataListItemFiller {

	private final View.OnClickListener followClick;
	
	public PhoneUserFullDataListItemFiller(FragmentActivity activity, View.OnClickListener followClick) {
		super(activity);
		this.followClick = followClick;
	}
	
	@Override
	protected PhoneUserBaseDataListItemFiller.ViewHolder getViewHolder(View convertView) {
		ViewHolder result = new ViewHolder();
		onDefineViewHolderFields(convertView, result);
		result.isVerifiedMark = convertView.findViewById(R.id.verified);
		result.followButton = convertView.findViewById(R.id.item_follow_button);
		// One listener is shared by every row. It finds the user through the tag set on the button
		// at bind time.
		result.followButton.setOnClickListener(followClick);
		result.tweetContainer = convertView.findViewById(R.id.item_last_tweet_container);
		result.tweetText = (TextView) convertView.findViewById(R.id.item_last_twit_text);
		result.tweetDate = (TextView) convertView.findViewById(R.id.item_last_twit_date);
		return result;
	}

	@Override
	protected void onBindDataToView(View convertView, DataListItem.User data) {
		super.onBindDataToView(convertView, data);
		TwitUser user = data.user;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// is user verified
		ViewHelper.setVisibleOrGone(viewHolder.isVerifiedMark, user.verified);
		
		// follow button
		viewHolder.followButton.setTag(data.user);
		// The button is shown only for users who are not yet followed and are not the current
		// account.
		ViewHelper.setVisibleOrGone(viewHolder.followButton, !user.following && !UserHelper.isMe(user));
		
		// user last tweet
		ViewHelper.setVisibleOrGone(
				viewHolder.tweetContainer, 
				user.status != null && user.status.text != null);
		// Text and date are cleared when absent so that a recycled row does not keep the previous
		// user's tweet. A created_at of zero or less counts as no date.
		viewHolder.tweetText.setText((user.status != null && user.status.text != null) ? SpannableHelper.make(user.status.text, user.status.entities) : "");
		viewHolder.tweetDate.setText((user.status != null && user.status.created_at > 0) ? DateHelper.getAge(user.status.created_at) : "");
	}
	
	protected static class ViewHolder extends PhoneUserBaseDataListItemFiller.ViewHolder {
		public View isVerifiedMark;
		public View followButton;
		public View tweetContainer;
		public TextView tweetText;
		public TextView tweetDate;
	}
}
