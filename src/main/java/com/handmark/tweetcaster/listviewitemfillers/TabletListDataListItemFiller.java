/*
 * Fills tablet rows describing a list: owner avatar, name, owner screen name, description,
 * subscriber and member counts, a private mark, an in-timeline mark and an actions button.
 * inflateView looks up every view once into a holder kept as the row's tag, and onBindDataToView
 * refreshes those views for each list. Counts exist in both a landscape and a portrait set; both
 * are filled, and the orientation decides which containers show. The actions button opens a menu
 * for the list stored in its tag at bind time.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.ListActionsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletListDataListItemFiller extends ListItemFiller<DataListItem.List> {

	private long userIdForHideUserName = -1; 
	
	public TabletListDataListItemFiller(final FragmentActivity activity) {
		super(activity);
	}

	/**
	 * The new value takes effect only when rows are next bound.
	 */
	public void setUserIdForHideUserName(long userIdForHideUserName) {
		this.userIdForHideUserName = userIdForHideUserName;
	}
	
	protected View inflateView(ViewGroup parent, DataListItem.List data) {
		View result = getInflater().inflate(R.layout.tablet_lists_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.avatar = (ImageView) result.findViewById(R.id.list_image);
		viewHolder.name = (TextView) result.findViewById(R.id.list_name);
		viewHolder.userName = (TextView) result.findViewById(R.id.list_user_name);
		viewHolder.description = (TextView) result.findViewById(R.id.list_description);
		viewHolder.subscribersCountLandscape = (TextView) result.findViewById(R.id.list_followers_count);
		viewHolder.subscribersCountLandscapeContainer = result.findViewById(R.id.list_followers);
		viewHolder.membersCountLandscape = (TextView) result.findViewById(R.id.list_following_count);
		viewHolder.membersCountLandscapeContainer = result.findViewById(R.id.list_following);
		viewHolder.subscribersCountPortrait = (TextView) result.findViewById(R.id.list_followers_count2);
		viewHolder.membersCountPortrait = (TextView) result.findViewById(R.id.list_following_count2);
		viewHolder.countsPortraitContainer = result.findViewById(R.id.ll_count_place);
		viewHolder.isInTimelineMark = result.findViewById(R.id.list_in_timeline_mark);
		viewHolder.isPrivateMark = result.findViewById(R.id.list_private_mark2);
		viewHolder.actionsButton = result.findViewById(R.id.actions);
		// One listener is attached per inflated row. It takes the list from the button's tag,
		// which each bind overwrites, so a recycled row acts on the list it currently shows.
		viewHolder.actionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListActionsHelper.showMenu(getActivity(), v, false, (TwitList)v.getTag());
			}
		});
		
		result.setTag(viewHolder);
		return result;
	};
	
	protected void onBindDataToView(View convertView, DataListItem.List data) {
		TwitList list = data.list;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// avatar
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(list.user), viewHolder.avatar);
		
		// name
		viewHolder.name.setText(list.name);
		// For example, with userIdForHideUserName set to 42, a list owned by user 42 shows an
		// empty owner name, while one owned by user 7 shows "@" plus that owner's screen name.
		viewHolder.userName.setText(userIdForHideUserName != list.user.id ? "@" +list.user.screen_name : "");
		
		// description
		viewHolder.description.setText(list.description != null ? list.description : "");
		
		// counts
		String subscribersCountString = Helper.getFormattedNumber(list.subscriber_count);
		// The formatted count is computed once and written to both the landscape and portrait
		// views, so whichever set is visible shows the same figure.
		viewHolder.subscribersCountLandscape.setText(subscribersCountString);
		viewHolder.subscribersCountPortrait.setText(subscribersCountString);
		String membersCountString = Helper.getFormattedNumber(list.member_count);
		viewHolder.membersCountLandscape.setText(membersCountString);
		viewHolder.membersCountPortrait.setText(membersCountString);
		
		//private and timeline marks
		ViewHelper.setVisibleOrGone(viewHolder.isPrivateMark, TwitListHelper.isPrivate(list));
		// The in-timeline mark is shown when the current session's merged-lists wrapper contains
		// this list id, checked fresh on every bind.
		ViewHelper.setVisibleOrGone(viewHolder.isInTimelineMark, Sessions.getCurrent().mergedListsWrapper.contains(list.id));
		
		// landscape/portrait
		boolean isPortrait = (Configuration.ORIENTATION_PORTRAIT == getActivity().getResources().getConfiguration().orientation) || AppPreferences.isLargeScreen(); 
		ViewHelper.setVisibleOrGone(viewHolder.countsPortraitContainer, isPortrait);
		ViewHelper.setVisibleOrGone(viewHolder.subscribersCountLandscapeContainer, !isPortrait);
		ViewHelper.setVisibleOrGone(viewHolder.membersCountLandscapeContainer, !isPortrait);
		
		// actions button
		viewHolder.actionsButton.setTag(list);
	};

	private static class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView userName;
		public TextView description;
		public TextView subscribersCountLandscape;
		public TextView subscribersCountPortrait;
		public View subscribersCountLandscapeContainer;
		public TextView membersCountLandscape;
		public TextView membersCountPortrait;
		public View countsPortraitContainer;
		public View membersCountLandscapeContainer;
		public View isInTimelineMark;
		public View isPrivateMark;
		public View actionsButton;
	}
}
