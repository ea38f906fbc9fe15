/*
 * Fills a tablet list row for a user in one of two modes, chosen by which constructor is used.
 * Without a click listener the row shows its checked marker and never a follow button. With a
 * listener the checked marker is hidden, and a follow button appears for users that may be
 * followed. The holder is built once at inflate time and reused on each bind, which sets names,
 * the verified mark, the avatar and the follow state.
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
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletUserSelectDataListItemFiller extends ListItemFiller<DataListItem.User> {
    /**
     * A null value is the selection mode. Both inflate and bind test it, so it must not change
     * after construction.
     */
    private final View.OnClickListener followClickListener;
	public TabletUserSelectDataListItemFiller(FragmentActivity activity) {
		super(activity);
		this.followClickListener = null;
	}
	public TabletUserSelectDataListItemFiller(FragmentActivity activity, View.OnClickListener fallowClickListener) {
		super(activity);
		this.followClickListener = fallowClickListener;
	}

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.User data) {
        View result = getInflater().inflate(R.layout.tablet_select_user_item, parent, false);
        // The checked marker's visibility is decided only here, once per inflated view, because
        // the mode cannot change.
        ViewHelper.setVisibleOrGone(result.findViewById(R.id.list_checked), followClickListener == null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.screenName = (TextView) result.findViewById(R.id.user_screen_name);
        viewHolder.fullName = (TextView) result.findViewById(R.id.user_full_name);
        viewHolder.avatar = (ImageView) result.findViewById(R.id.user_image);
        viewHolder.verifiedMark = result.findViewById(R.id.verified_image);
        viewHolder.followButton = result.findViewById(R.id.action_following);
        // In selection mode this passes null, leaving the button with no click handler. It is also
        // hidden on every bind.
        viewHolder.followButton.setOnClickListener(followClickListener);
        result.setTag(viewHolder);
        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.User data) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.screenName.setText("@" + data.user.screen_name);
        viewHolder.fullName.setText(data.user.name != null ? data.user.name : "");
        // The verified mark is set on every bind so that recycled rows follow the current user.
        ViewHelper.setVisibleOrGone(viewHolder.verifiedMark, data.user.verified);
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(data.user), viewHolder.avatar);
        // The row's user travels with the button, so the shared listener can tell which user was
        // clicked.
        viewHolder.followButton.setTag(data.user);
        ViewHelper.setVisibleOrGone(viewHolder.followButton, followClickListener != null && !data.user.following && ! UserHelper.isMe(data.user));
    }

    private static class ViewHolder {
        public TextView screenName;
        public TextView fullName;
        public ImageView avatar;
        public View verifiedMark;
        public View followButton;
    }
}
