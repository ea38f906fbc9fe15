/*
 * Fills a compact tablet list row with a user's screen name, full name and avatar for a
 * multi-selection list, with no follow or actions controls. The holder is built and stored as the
 * row tag when the view is inflated, and each bind reads it back. The isInvert flag only chooses
 * which of two layouts is inflated.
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
import com.handmark.tweetcaster.utils.UserHelper;

public class TabletUserMultiSelectDataListItemFiller extends ListItemFiller<DataListItem.User> {
	/**
	 * Fixed at construction, so every row from one instance uses the same layout.
	 */
	private final boolean isInvert;
	public TabletUserMultiSelectDataListItemFiller(FragmentActivity activity, boolean isInvert) {
		super(activity);
		this.isInvert = isInvert;
	}

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.User data) {
        View result = getInflater().inflate(getLayoutId(), parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.screenName = (TextView) result.findViewById(R.id.user_screen_name);
        viewHolder.fullName = (TextView) result.findViewById(R.id.user_full_name);
        viewHolder.avatar = (ImageView) result.findViewById(R.id.user_image);
        // Binding depends on this tag, so a view not inflated here cannot be bound.
        result.setTag(viewHolder);
        return result;
    }

    protected int getLayoutId() {
        return isInvert ? R.layout.tablet_select_users_item_invert : R.layout.tablet_select_users_item;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.User data) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The screen name is always prefixed with "@". A missing full name becomes an empty string
        // so that a recycled row does not keep the old name.
        viewHolder.screenName.setText("@" + data.user.screen_name);
        viewHolder.fullName.setText(data.user.name != null ? data.user.name : "");
        // The avatar URL comes from UserHelper.getDensitiesAvatarUrl and is loaded through
        // MediaDisplayer.
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(data.user), viewHolder.avatar);
    }

    private static class ViewHolder {
        public TextView screenName;
        public TextView fullName;
        public ImageView avatar;
    }
}
