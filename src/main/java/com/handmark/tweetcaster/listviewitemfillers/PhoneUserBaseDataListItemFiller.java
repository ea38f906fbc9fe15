/*
 * Builds and fills a user row for phone lists. inflateView inflates the followers_item layout
 * once, gets a holder from getViewHolder and stores it as the row's tag. onBindDataToView later
 * reads that tag to show the avatar, full name and @screen name. Subclasses override getViewHolder
 * to return a richer holder, and their own binding casts the same tag back to that subclass type.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;

public class PhoneUserBaseDataListItemFiller extends ListItemFiller<DataListItem.User> {

	public PhoneUserBaseDataListItemFiller(FragmentActivity activity) {
		super(activity);
	}
	
	@Override
	protected View inflateView(ViewGroup parent, DataListItem.User data) {
		View convertView = getInflater().inflate(R.layout.followers_item, parent, false);
		ViewHolder viewHolder = getViewHolder(convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * This is the hook that subclasses replace. Whatever it returns becomes the row's tag, and
	 * every later bind depends on it.
	 */
	protected ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		onDefineViewHolderFields(convertView, viewHolder);
		return viewHolder;
	}
	
	/**
	 * Finds the four base views by id. The check box is looked up here but never bound in this
	 * class, so showing it and wiring it is up to subclasses.
	 */
	protected void onDefineViewHolderFields(View convertView, ViewHolder viewHolder) {
		viewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_image_profile);
		viewHolder.screenName = (TextView) convertView.findViewById(R.id.item_screen_name);
		viewHolder.fullName = (TextView) convertView.findViewById(R.id.item_full_name);
		viewHolder.check = (CheckBox) convertView.findViewById(R.id.checkbox1);
	}

	@Override
	protected void onBindDataToView(View convertView, DataListItem.User data) {
		TwitUser user = data.user;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// avatar
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), viewHolder.avatar);
		
		// name and screen name
		viewHolder.fullName.setText(user.name);
		// When the item carries a count, it is appended after the name: a user named Jo with count
		// 3 shows "Jo (3)". When the count is null, the plain name set just above stays.
		if(data.count != null) {
			viewHolder.fullName.setText(viewHolder.fullName.getText() +  " (" + data.count + ")");
		}
		viewHolder.screenName.setText("@" + user.screen_name);
	}

	/**
	 * Caches the row's views so binding a recycled row avoids repeated findViewById calls.
	 */
	protected static class ViewHolder {
		public ImageView avatar;
		public TextView fullName;
		public TextView screenName;
		public CheckBox check;
	}
}
