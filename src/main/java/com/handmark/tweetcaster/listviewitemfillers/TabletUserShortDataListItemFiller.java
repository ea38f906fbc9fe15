/*
 * Fills the short tablet row for a user: full name with an optional count, screen name, avatar and
 * an optional actions button that opens a popup menu. Subclasses change the layout through
 * getLayoutId and extend the holder through getViewHolder and onDefineViewHolderFields, which
 * inflateView calls before it stores the holder as the row tag. The popup reports the chosen menu
 * item together with the user that onBindDataToView stored on the actions view. The actions
 * listener must be set before rows are inflated, because it is read at inflate time.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.UsersAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletUserShortDataListItemFiller extends ListItemFiller<DataListItem.User> {
    /**
     * Null by default, which hides the actions button on rows inflated while it is unset.
     */
    private UsersAdapter.OnActionsMenuItemClickListener actionsClickListener = null;
    public TabletUserShortDataListItemFiller(FragmentActivity activity) {
        super(activity);
    }

    public void setOnUserActionsMenuItemClickListener(UsersAdapter.OnActionsMenuItemClickListener listener) {
        this.actionsClickListener = listener;
    }

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.User data) {
        View result = getInflater().inflate(getLayoutId(), parent, false);
        // This hook lets subclasses supply a larger holder. Whatever it returns is what every
        // later bind receives as the tag.
        ViewHolder viewHolder = getViewHolder(result);
        // The layout may have no actions view, so every use of it is guarded.
        if (viewHolder.actions != null) {
            ViewHelper.setVisibleOrGone(viewHolder.actions, actionsClickListener != null);
            viewHolder.actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.inflate(R.menu.list_user);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The user comes from the actions view's tag, which is refreshed on
                            // each bind. A click therefore reports the row's current user, not the
                            // one present at inflate time.
                            actionsClickListener.onActionsMenuItemClick((TwitUser) v.getTag(), item.getItemId());
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
        result.setTag(viewHolder);
        return result;
    }

    /**
     * Subclasses override this to build their own holder type. They call onDefineViewHolderFields
     * so the shared fields are still filled.
     */
    protected ViewHolder getViewHolder(View view) {
        ViewHolder result = new ViewHolder();
        onDefineViewHolderFields(view, result);
        return result;
    }

    /**
     * findViewById returns null for ids missing from a layout. Only actions is checked for that
     * here.
     */
    protected void onDefineViewHolderFields(View view, ViewHolder result) {
        result.screenName = (TextView) view.findViewById(R.id.item_screen_name);
        result.fullName = (TextView) view.findViewById(R.id.item_full_name);
        result.avatar = (ImageView) view.findViewById(R.id.item_image_profile);
        result.actions = view.findViewById(R.id.actions);
    }

    /**
     * Overridden by subclasses to use a different row layout, while the same holder setup is kept.
     */
    protected int getLayoutId() {
        return R.layout.tablet_followers_item_short;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.User data) {
        TwitUser user = data.user;
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.fullName.setText(user.name != null ? user.name : "");
        // A count is appended after the name. For example, name "Ann" with count 3 shows "Ann
        // (3)", and a null name with count 3 shows " (3)".
        if (data.count != null) {
            viewHolder.fullName.setText(viewHolder.fullName.getText() + " (" + data.count + ")");
        }
        viewHolder.screenName.setText("@" + user.screen_name);
        // The avatar is tagged with the user's id before the image load starts.
        viewHolder.avatar.setTag(user.id);
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), viewHolder.avatar);
        if (viewHolder.actions != null) {
            viewHolder.actions.setTag(user);
        }
    }

    protected static class ViewHolder {
        public TextView screenName;
        public TextView fullName;
        public ImageView avatar;
        public View actions;
    }
}
