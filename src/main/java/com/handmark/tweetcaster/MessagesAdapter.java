/*
 * Binds direct messages to list rows in a phone or tablet style, giving messages sent by the
 * current account a separate row type. setData stores the account id and copies the messages, and
 * getItemViewType compares each sender id with that account id. getView inflates the matching
 * layout once per recycled view and caches its child views in a ViewHolder. It then rebinds text,
 * sizes, avatar and thumbnails on every call.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {

    /**
     * Values for the tabletPhone constructor argument; any value other than TABLET gets the phone
     * layouts.
     */
    public static final int PHONE = 100;
    public static final int TABLET = 200;

    /**
     * Row view types, which must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int NORMAL = 0;
    private static final int MY = 1;
    private final ArrayList<TwitMessage> data = new ArrayList<TwitMessage>();
    private final DisplayThumbnailsHelper thumbnailsHelper;
    private final int viewType;
    private long accId = 0;
    private final ListItemBackgroundsHelper backgroundsHelper;
    private final Activity activity;
    private final int layoutIdMy;
    private final int layoutIdNormal;

    /**
     * Opens the profile named by the avatar's tag, which getView sets to the sender's screen name.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            activity.startActivity(ProfileActivity.getOpenIntent(activity,  (String)v.getTag()));
        }
    };
    private final int drawableBubbleMy;
    private final int drawableBubbleNormal;

    public MessagesAdapter(FragmentActivity context, int tabletPhone) {
        this.viewType = tabletPhone;
        this.activity = context;
        thumbnailsHelper = new DisplayThumbnailsHelper(context);
        backgroundsHelper = new ListItemBackgroundsHelper(context);
        // The phone layouts and bubble drawables are read from the current theme's styled
        // attributes; a missing attribute gives 0.
        TypedArray tarray = context.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.tweetcaster);
        layoutIdNormal = tarray.getResourceId(33, 0);
        layoutIdMy = tarray.getResourceId(34, 0);
        drawableBubbleMy = tarray.getResourceId(38, 0);
        drawableBubbleNormal = tarray.getResourceId(39, 0);
        tarray.recycle();
    }

    /**
     * accId decides which messages use the MY row type, so it is set together with the data; null
     * data leaves the list empty.
     */
    public void setData(long accId, ArrayList<TwitMessage> newData) {
        this.accId = accId;
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        TwitMessage item = data.get(position);
        // A message with no sender object is always shown as NORMAL.
        return item.sender != null && item.sender.id == accId
                ? MY
                : NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TwitMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    /**
     * Row ids are message ids, so ListView can keep row state across refreshes while those ids
     * stay unique.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // A recycled view is only reused for the same row type, so layout and background are
        // chosen once here and not redone on reuse.
        if (convertView == null) {
            final int layoutId;
            if (type == MY)
                layoutId = viewType == TABLET ? R.layout.tablet_message_view_my : layoutIdMy;
            else
                layoutId = viewType == TABLET ? R.layout.tablet_message_view : layoutIdNormal;
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
            if (viewType == TABLET) {
                Helper.setBackgroundDrawable(convertView, type == MY ?
                        backgroundsHelper.getMyMessageDrawableTablet() :
                        backgroundsHelper.getNormalDrawableTablet());
            } else {
                // Phone layouts without a bubble view fall back to colouring the whole root row.
                View bubble = convertView.findViewById(R.id.bubble_twit);
                if (bubble != null)
                    bubble.setBackgroundResource(type == MY ? drawableBubbleMy : drawableBubbleNormal);
                else
                    Helper.setBackgroundDrawable(convertView.findViewById(R.id.root_twit_view), type == MY ?
                        backgroundsHelper.getMyMessageDrawable() :
                        backgroundsHelper.getNormalDrawable());
            }
            ViewHolder holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.twit_image);
            // Only phone rows open the profile on an avatar tap.
            holder.avatar.setOnClickListener(viewType == TABLET ? null : clickListener);

            holder.userName = (TextView) convertView.findViewById(viewType == TABLET ? R.id.name : R.id.user_name);
            holder.text = (TextView) convertView.findViewById(viewType == TABLET ? R.id.text : R.id.twit_text);
            holder.date = (TextView) convertView.findViewById(R.id.ago);
            holder.thumbnailsContainer = (ViewGroup) convertView.findViewById(R.id.thumbs_layout);
            holder.thumbnailsContainerLarge = (ViewGroup) convertView.findViewById(viewType == TABLET ?
                    R.id.large_thumbs_layout : R.id.big_thumbs_layout);
            convertView.setTag(holder);
        }
        TwitMessage msg = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Sizes are reapplied on every bind so that a changed font preference reaches recycled
        // rows; on phone, 15sp text with a 1.2 multiplier gives 18sp.
        holder.text.setTextSize(viewType == TABLET ?
                AppPreferences.getTabletFontSizeLarge() :
                15.0f * AppPreferences.getFontSizeMultiplier());
        holder.date.setTextSize(viewType == TABLET ?
                AppPreferences.getTabletFontSizeMedium2() :
                12.0f * AppPreferences.getFontSizeMultiplier());
        holder.userName.setTextSize(viewType == TABLET ?
                AppPreferences.getTabletFontSizeMedium2() :
                12.0f * AppPreferences.getFontSizeMultiplier());

        // Without a sender object the image is cleared, so a recycled row does not keep the
        // previous avatar.
        if (msg.sender != null)
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(msg.sender), holder.avatar);
        else
            holder.avatar.setImageDrawable(null);
        // The tag falls back to the plain sender screen name, so the click listener still has a
        // name to open.
        holder.avatar.setTag(msg.sender != null ? msg.sender.screen_name : msg.sender_screen_name);
        holder.userName.setText("@" + msg.sender_screen_name);
        holder.date.setText(DateHelper.getAge(msg.created_at));
        holder.text.setText(TweetHelper.getSpannableText(msg), TextView.BufferType.SPANNABLE);
        if (viewType == TABLET) {
            // Tablet text gets link handling so that spans in the message can be tapped.
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            thumbnailsHelper.displayThumbsTablet(msg, holder.thumbnailsContainer, holder.thumbnailsContainerLarge);
        } else {
            thumbnailsHelper.displayThumbsPhone(msg, holder.thumbnailsContainer, holder.thumbnailsContainerLarge);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row; which ids are looked up depends on the phone or
     * tablet layout.
     */
    private static class ViewHolder {

        public ImageView avatar;
        public TextView userName;
        public TextView text;
        public TextView date;
        public ViewGroup thumbnailsContainer;
        public ViewGroup thumbnailsContainerLarge;
    }
}
