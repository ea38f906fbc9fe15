/*
 * Turns a flat list of StatsListViewDataItem rows, as the stats pages build them, into list views
 * of five kinds. Each row's DataType maps to a view type, which picks both the layout to inflate
 * and the binder, and a recycled view is reused only for rows of the same type. Header and text
 * rows show strings, user rows show up to four avatars that open the user's profile when tapped,
 * and no-data and show-all rows are static layouts.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class MyStatsPageAdapter extends BaseAdapter {

    /**
     * View type ids run from 0 to TYPE_COUNT minus 1, the range the ListView recycler accepts.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_TEXT_AND_COUNTER = 1;
    public static final int VIEW_TYPE_USERS = 2;
    public static final int VIEW_TYPE_NO_DATA = 3;
    public static final int VIEW_TYPE_SHOW_ALL = 4;
    public static final int TYPE_COUNT = 5;

    /**
     * The adapter's own list; setData clears it and copies the new rows in.
     */
    private final ArrayList<StatsListViewDataItem> data = new ArrayList<StatsListViewDataItem>();
    private final Activity context;
    /**
     * A 48dp square with 8dp margins, converted to pixels once for this screen and shared by every
     * avatar view; at density 2.0 that is 96px with 16px margins.
     */
    private final LinearLayout.LayoutParams avatarLayoutParams;

    public MyStatsPageAdapter(Activity context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, metrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        avatarLayoutParams = new LinearLayout.LayoutParams(size, size);
        avatarLayoutParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * Replaces all rows at once and tells the list to redraw.
     */
    public void setData(ArrayList<StatsListViewDataItem> newData) {
        data.clear();
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every type except header, time and no-data rows is clickable, so the pages' click
        // handlers never receive those three.
        StatsListViewDataItem.DataType type = getItem(position).getType();
        return type != StatsListViewDataItem.DataType.HEADER
                && type != StatsListViewDataItem.DataType.TIME
                && type != StatsListViewDataItem.DataType.NO_DATA;
    }

    @Override
    public int getItemViewType(int position) {
        // TREND, TIME and any type not listed share the text-and-counter layout.
        StatsListViewDataItem.DataType type = getItem(position).getType();
        switch (type) {
        case HEADER:
            return VIEW_TYPE_HEADER;
        case USERS:
            return VIEW_TYPE_USERS;
        case NO_DATA:
            return VIEW_TYPE_NO_DATA;
        case OPEN_FULL:
            return VIEW_TYPE_SHOW_ALL;
        default:
            return VIEW_TYPE_TEXT_AND_COUNTER;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StatsListViewDataItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is passed in; otherwise the list hands back a view of
        // the same type, so the binders overwrite its changing content. No-data and show-all rows
        // have nothing to bind.
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = inflateViewByType(type, parent);
        }

        if (type == VIEW_TYPE_HEADER) {
            bindHeaderData(convertView, getItem(position));
        } else if (type == VIEW_TYPE_TEXT_AND_COUNTER) {
            bindTextAndCounterData(convertView, getItem(position));
        } else if (type == VIEW_TYPE_USERS) {
            bindUsersData(convertView, getItem(position));
        }

        return convertView;
    }

    private View inflateViewByType(int type, ViewGroup parent) {
        View view;
        switch (type) {
        case VIEW_TYPE_HEADER:
            view = context.getLayoutInflater().inflate(R.layout.list_item_section_header, parent, false);
            break;
        case VIEW_TYPE_USERS:
            view = context.getLayoutInflater().inflate(R.layout.list_item_avatars, parent, false);
            break;
        case VIEW_TYPE_NO_DATA:
            view = context.getLayoutInflater().inflate(R.layout.list_item_no_data, parent, false);
            break;
        case VIEW_TYPE_SHOW_ALL:
            view = context.getLayoutInflater().inflate(R.layout.list_item_view_full, parent, false);
            break;
        default:
            view = context.getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
            break;
        }
        return view;
    }

    private void bindHeaderData(View view, StatsListViewDataItem data) {
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(data.getText());
    }

    private void bindTextAndCounterData(View view, StatsListViewDataItem data) {
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(data.getText());

        TextView counter = (TextView) view.findViewById(R.id.counter);
        // Made visible on every bind, whatever state the inflated or recycled view was in.
        counter.setVisibility(View.VISIBLE);
        counter.setText(data.getCounter());
    }

    private void bindUsersData(View view, StatsListViewDataItem data) {
        LinearLayout userIconsLayout = (LinearLayout)view.findViewById(R.id.user_icons);
        // A recycled row still holds its earlier avatars, so they are removed first.
        userIconsLayout.removeAllViews();
        // At most four avatars, fewer when the item holds fewer users.
        for (int i = 0; i < 4 && i < data.getUsers().size(); i++) {
            UserCount userCount = data.getUsers().get(i);
            ImageView image = new ImageView(context);
            // The user is stored in the tag so the one shared click listener knows whose profile
            // to open.
            image.setTag(userCount.user);
            image.setOnClickListener(avatarClick);
            // getDensitiesAvatarUrl is called only when the user has a profile image URL.
            if (userCount.user.profile_image_url != null) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(userCount.user), image);
            } else {
                MediaDisplayer.displayUserImage("", image);
            }
            userIconsLayout.addView(image, avatarLayoutParams);
        }
    }

    /**
     * Reads the user back from the tapped avatar's tag and opens the profile by screen name.
     */
    private final View.OnClickListener avatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TwitUser user = (TwitUser) v.getTag();
            Helper.openUserProfile(user.screen_name, context);
        }
    };
}
