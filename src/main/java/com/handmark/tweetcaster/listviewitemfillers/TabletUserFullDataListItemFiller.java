/*
 * Fills a tablet list row for one user with everything the short row shows plus follower and
 * following counts, a follow button and the user's last tweet with its age. It plugs into the
 * parent's inflate step by overriding getViewHolder, so the holder stored as the row's tag is this
 * file's larger ViewHolder. That is why onBindDataToView can cast the tag to it after the parent
 * has bound the name, avatar and actions. The last-tweet binding is a separate overridable step so
 * a subclass can drop it.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletUserFullDataListItemFiller extends TabletUserShortDataListItemFiller {
	private final View.OnClickListener followClickListener;
	public TabletUserFullDataListItemFiller(FragmentActivity activity, View.OnClickListener fallowClickListener) {
		super(activity);
		this.followClickListener = fallowClickListener;
	}

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_followers_item;
    }

    /**
     * Called from the parent's inflateView, whose result becomes the row tag. The shared fields
     * are filled first by onDefineViewHolderFields, then the extra views of this layout.
     */
    @Override
    protected TabletUserShortDataListItemFiller.ViewHolder getViewHolder(View view) {
        ViewHolder result = new ViewHolder();
        onDefineViewHolderFields(view, result);
        result.followers = (TextView) view.findViewById(R.id.profile_followers_count);
        result.following = (TextView) view.findViewById(R.id.profile_following_count);
        result.followButton = (ImageView) view.findViewById(R.id.action_following);
        // One listener serves every row. It is attached once at inflate time, and the clicked
        // button carries its row's user in its tag, which is reset on each bind.
        result.followButton.setOnClickListener(followClickListener);
        result.lastTweetText = (TextView) view.findViewById(R.id.item_last_twit_text);
        result.lastTweetDate = (TextView) view.findViewById(R.id.item_last_twit_date);
        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.User data) {
        super.onBindDataToView(convertView, data);
        // This cast holds only because getViewHolder above built the subclass holder for this row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.followers.setText(Helper.getFormattedNumber(data.user.followers_count));
        viewHolder.following.setText(Helper.getFormattedNumber(data.user.friends_count));
        
        onBindLastTweet(viewHolder, data);

        viewHolder.followButton.setTag(data.user);
        // The follow button is offered only for users not already followed who are not the
        // signed-in account as judged by UserHelper.isMe.
        ViewHelper.setVisibleOrInvisible(viewHolder.followButton, !data.user.following && ! UserHelper.isMe(data.user));
    }

    /**
     * Each of the two texts is cleared rather than left alone when its data is missing, so a
     * recycled row never shows the previous user's tweet. For example, a status with text but
     * created_at of 0 gets its text shown and a blank date.
     */
    protected void onBindLastTweet(ViewHolder viewHolder, DataListItem.User data) {
        boolean hasText = data.user.status != null && data.user.status.text != null;
        viewHolder.lastTweetText.setText(hasText ? SpannableHelper.make(data.user.status.text, data.user.status.entities) : "");

        boolean hasDate = data.user.status != null && data.user.status.created_at != 0;
        // The age is wrapped in parentheses, so an age string X appears as "(X)".
        viewHolder.lastTweetDate.setText(hasDate ? "("+DateHelper.getAge(data.user.status.created_at)+")" : "");
    }

    protected static class ViewHolder extends TabletUserShortDataListItemFiller.ViewHolder {
        public TextView following;
        public TextView followers;
		public ImageView followButton;
		public TextView lastTweetText;
		public TextView lastTweetDate;
    }
}
