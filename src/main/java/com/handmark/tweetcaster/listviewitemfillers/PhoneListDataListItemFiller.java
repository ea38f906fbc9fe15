/*
 * Builds and fills rows for Twitter lists using the lists_item layout. Inflation looks up each
 * child view once and keeps it in a ViewHolder stored as the row's tag. Binding reads that holder
 * back and writes the list's name, description, owner avatar, formatted member and subscriber
 * counts, and a private-lock icon. The holder also carries a checkbox reference that this class
 * never touches, leaving it for subclasses.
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
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TwitListHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PhoneListDataListItemFiller extends ListItemFiller<DataListItem.List> {
    public PhoneListDataListItemFiller(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.List data) {
        View result = getInflater().inflate(R.layout.lists_item, parent, false);

        // The holder saves a findViewById lookup per child on every bind; onBindDataToView and
        // subclasses cast the tag back to this type, so it must be set before the row is returned.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = (ImageView) result.findViewById(R.id.user_image);
        viewHolder.name = (TextView) result.findViewById(R.id.item_full_name);
        viewHolder.description = (TextView) result.findViewById(R.id.item_description);
        viewHolder.subscribersCount = (TextView) result.findViewById(R.id.followers_count);
        viewHolder.membersCount = (TextView) result.findViewById(R.id.following_count);
        viewHolder.isPrivateMark = result.findViewById(R.id.is_lock_icon);
        viewHolder.check = (CheckBox) result.findViewById(R.id.checkbox1);
        result.setTag(viewHolder);

        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.List data) {
        TwitList list = data.list;
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.name.setText(list.full_name);
        // A null description becomes an empty string, so a recycled row never keeps the text of
        // the list it showed before.
        viewHolder.description.setText(list.description != null ? list.description : "");
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(list.user), viewHolder.avatar);
        viewHolder.membersCount.setText(Helper.getFormattedNumber(list.member_count));
        viewHolder.subscribersCount.setText(Helper.getFormattedNumber(list.subscriber_count));
        // The lock icon is shown or removed on every bind, for the same reason: recycled rows must
        // not carry over state.
        ViewHelper.setVisibleOrGone(viewHolder.isPrivateMark, TwitListHelper.isPrivate(list));
    }

    /**
     * Protected so that subclasses can read the same tag, including the checkbox field this class
     * leaves alone.
     */
    protected static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView description;
        public TextView subscribersCount;
        public TextView membersCount;
        public CheckBox check;
        public View isPrivateMark;
    }
}
