/*
 * Fills a quick-follow user row whose button toggles following of that user through the current
 * session. A click adds the user id to progressedUsersIds and asks the adapter to redraw, so
 * binding shows a progress view instead of the follow on/off states. The session callback then
 * removes the id, flips the local following flag on success and redraws again. Because the pending
 * state lives in this filler and not in the views, it survives row recycling.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class PhoneUserQuickFollowDataListItemFiller extends ListItemFiller<DataListItem.User> {

	/**
	 * Holds the ids of users whose follow request is in flight. The click guard keeps each id in
	 * the list at most once.
	 */
	private final ArrayList<Long> progressedUsersIds = new ArrayList<Long>();
	private final UsersAdapter adapter;
	
	public PhoneUserQuickFollowDataListItemFiller(FragmentActivity activity, UsersAdapter adapter) {
		super(activity);
		this.adapter = adapter;
	}
	
	@Override
	protected View inflateView(ViewGroup parent, DataListItem.User data) {
		View convertView = getInflater().inflate(R.layout.qiuck_follow_followers_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_image_profile);
		viewHolder.screenName = (TextView) convertView.findViewById(R.id.item_screen_name);
		viewHolder.fullName = (TextView) convertView.findViewById(R.id.item_full_name);
		viewHolder.followButton = convertView.findViewById(R.id.layout_follow);
		viewHolder.followButton.setOnClickListener(followClickListener);
		viewHolder.followOn = convertView.findViewById(R.id.follow_on);
		viewHolder.followOff = convertView.findViewById(R.id.follow_off);
		viewHolder.followProgress = convertView.findViewById(R.id.progressbar);
		convertView.setTag(viewHolder);
		return convertView;
	}

	
	@Override
	protected void onBindDataToView(View convertView, DataListItem.User data) {
		TwitUser user = data.user;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), viewHolder.avatar);
		viewHolder.fullName.setText(user.name);
		viewHolder.screenName.setText("@" + user.screen_name);
		viewHolder.followButton.setTag(user);
		// Exactly one of progress, follow-on and follow-off is visible. Progress shows while a
		// request is pending; otherwise follow-on shows for users not followed and follow-off for
		// users already followed.
		boolean isProgressed = progressedUsersIds.contains(user.id);
		ViewHelper.setVisibleOrGone(viewHolder.followProgress, isProgressed);
		ViewHelper.setVisibleOrGone(viewHolder.followOn, !isProgressed && !user.following);
		ViewHelper.setVisibleOrGone(viewHolder.followOff, !isProgressed && user.following);
	}
	
	private final View.OnClickListener followClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final TwitUser user = (TwitUser) v.getTag();
			// Ignores repeated taps while a request for the same user is pending.
			if (!progressedUsersIds.contains(user.id)) {
				progressedUsersIds.add(user.id);
				adapter.notifyDataSetChanged();
				// Requests the opposite of the user's current following state.
				Sessions.getCurrent().setFollowingUser(user.id, !user.following, new OnReadyListener<TwitUser>() {

					@Override
					public void onReady(TwitUser result, TwitException error) {
						// Once the activity is finishing, no UI work is done: the id stays in the
						// pending list and no error dialog is shown.
						if (!getActivity().isFinishing()) {
							progressedUsersIds.remove(user.id);
							if (result != null) {
								// A non-null result means success. The local flag is flipped
								// rather than copied from the result.
								user.following = !user.following;
							}
							adapter.notifyDataSetChanged();
							if (error != null) {
								AlertDialogFragment.showError(getActivity(), error);
							}
						}
					}
				});
			}
		}
	};
	
	private static class ViewHolder {
		public ImageView avatar;
		public TextView fullName;
		public TextView screenName;
		public View followButton;
		public View followProgress;
		public View followOn;
		public View followOff;
	}
}
