/*
 * Fills a simple tablet row for picking a list, showing only the owner's avatar, the list name and
 * the owner's @screen name. inflateView finds those three views once and keeps them in a holder
 * tagged on the row. onBindDataToView reads that tag back to fill the views for each list, so
 * recycled rows skip the view lookup. This filler sets no click handling, marks or counts of its
 * own.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.UserHelper;

public class TabletListSelectDataListItemFiller extends ListItemFiller<DataListItem.List> {

	public TabletListSelectDataListItemFiller(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected View inflateView(ViewGroup parent, DataListItem.List data) {
		View convertView = getInflater().inflate(R.layout.tablet_list_select_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.avatar = (ImageView) convertView.findViewById(R.id.list_image);
		viewHolder.name = (TextView) convertView.findViewById(R.id.list_name);
		viewHolder.userName = (TextView) convertView.findViewById(R.id.list_user_name);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	protected void onBindDataToView(View convertView, DataListItem.List data) {
		TwitList list = data.list;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// avatar
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(list.user), viewHolder.avatar);
		
		// name
		viewHolder.name.setText(list.name);
		// The owner's screen name is always shown here, with no hiding by owner id.
		viewHolder.userName.setText("@"+list.user.screen_name);
	}
	
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView userName;
	}
}
