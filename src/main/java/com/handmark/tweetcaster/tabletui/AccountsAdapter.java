/*
 * Lists every signed-in session as a row, followed by one last row for adding an account. Row
 * count and items are read from Sessions.getSessions() on each call, so the list matches that
 * collection whenever the host view asks again. Each session row shows the cached account user's
 * name, handle and avatar with a delete button. Pressing the button passes that user's id to the
 * OnDeleteListener given at construction.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class AccountsAdapter extends BaseAdapter {

	private final Activity activity;
	private final OnDeleteListener deleteListener;
	
	/**
	 * One listener serves every row, recycled ones included, because the user id is read from the
	 * button's tag, which getView sets on each bind.
	 */
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (deleteListener != null) {
				deleteListener.onDelete((Long) v.getTag());
			}
		}
	};
	
	public AccountsAdapter(Activity activity, OnDeleteListener deleteListener) {
		this.activity = activity;
		this.deleteListener = deleteListener;
	}

	
	@Override
	public int getCount() {
		// the extra last row is the "new account" entry
		return Sessions.getSessions().size() + 1;
	}

	@Override
	public Session getItem(int position) {
		// Returns null past the sessions, e.g. with 2 sessions position 2 gives null, which
		// getView shows as the "new account" row.
		return position < Sessions.getSessions().size() ? Sessions.getSessions().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only one view type exists, so a view recycled from a session row can be rebound as the
		// new-account row; that is why getView resets login and delete visibility on every bind.
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in the tag's holder, so later
		// binds skip findViewById.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.tablet_account_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView)convertView.findViewById(R.id.item_text);
			viewHolder.login = (TextView)convertView.findViewById(R.id.item_login);
			viewHolder.avatar = (ImageView)convertView.findViewById(R.id.item_icon);
			viewHolder.deleteButton = convertView.findViewById(R.id.delete);
			viewHolder.deleteButton.setOnClickListener(deleteClickListener);
			convertView.setTag(viewHolder);
		}
		
		Session session = getItem(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		ViewHelper.setVisibleOrGone(viewHolder.login, session != null);
		ViewHelper.setVisibleOrGone(viewHolder.deleteButton, session != null);

		if (session != null) {
			// Name, handle and avatar all come from the session's user cache, so the account user
			// is expected to be cached there.
			TwitUser user = session.getUserFromCache(session.accountUserId);
			viewHolder.name.setText(user.name);
			viewHolder.login.setText("@" + user.screen_name);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), viewHolder.avatar);
			// Boxed as Long because deleteClickListener reads the tag back with a (Long) cast.
			viewHolder.deleteButton.setTag(Long.valueOf(user.id));
		} else {
			viewHolder.name.setText(R.string.new_account);
			viewHolder.avatar.setImageResource(R.drawable.add_account_icon);
		}
		return convertView;
	}
	
	public interface OnDeleteListener {
		void onDelete(long userId);
	}
			
	private static class ViewHolder {
		public TextView name, login;
		public ImageView avatar;
		public View deleteButton;
	}
	
}
