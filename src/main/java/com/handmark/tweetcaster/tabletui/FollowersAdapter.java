/*
 * Adapts a paged DataList of TwitUser to a list view, adding a footer row whose layout depends on
 * the list's next-data status. At construction it registers a listener that refreshes the adapter
 * on the UI thread whenever the list changes; Destroy unregisters it and drops the activity.
 * Binding the footer while the status is 1 requests the next page. The follow button sends a
 * friendship request, and an item click opens a profile or retries loading.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.DataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;

public class FollowersAdapter extends BaseAdapter {
    private Activity mActivity;

    private DataList<TwitUser> mitems;

    private TwitEventListener twitEventListener = new TwitEventListener();

    private boolean isShortView = false;
    
    /**
     * Selects the tablet_wtf_item layout for user rows, unless isShortView is also set, which
     * takes precedence.
     */
    private boolean isWTFiew = false;

    public class TwitEventListener extends DataList.EventsListener {
        @Override
        public void onChange() {
            // runOnUiThread runs notifyDataSetChanged on the UI thread whatever thread reports the
            // change.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public FollowersAdapter(DataList<TwitUser> items, Activity activity, boolean isShortView, boolean isWTFiew) {
        // The flags are set after delegating, because the two-argument constructor does the
        // listener registration.
        this(items, activity);
        this.isShortView = isShortView;
        this.isWTFiew = isWTFiew;
    }

    public FollowersAdapter(DataList<TwitUser> items, Activity activity, boolean isShortView) {
        this(items, activity);
        this.isShortView = isShortView;
    }

    public FollowersAdapter(DataList<TwitUser> items, Activity activity) {
        mitems = items;
        mActivity = activity;
        mitems.addEventsListener(twitEventListener);
    }

    @Override
    public int getCount() {
        int size = mitems.size();
        // one extra row for the loading / error footer
        return size + (mitems.getNextDataStatus() != 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The position equal to the list size is the footer row, which has no item.
        return position == mitems.size() ? null : mitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer gets -1, and user rows use their numeric id, which hasStableIds relies on.
        return position == mitems.size() ? -1 : Long.parseLong(mitems.get(position).id);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is a user row. The footer is type 2 when the status is 3 and type 1 otherwise;
        // with 20 users and status 3, position 20 is type 2.
        return position == mitems.size() ? (mitems.getNextDataStatus() == 3 ? 2 : 1) : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three types keep recycled views matched to their layouts, so a footer view is never
        // rebound as a user row.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int vt = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            switch (vt) {
                case 0:
                    if (isShortView)
                        convertView = inflater.inflate(R.layout.tablet_followers_item_short, null);
                    else if (isWTFiew)
                        convertView = inflater.inflate(R.layout.tablet_wtf_item, null);
                    else 
                        convertView = inflater.inflate(R.layout.tablet_followers_item, null);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.twit_view3, null);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.twit_view4, null);
                    break;
            }
        }

        if (vt == 0) {

            TwitUser user = mitems.get(position);
            ImageView imv = (ImageView) convertView.findViewById(R.id.item_image_profile);
            // Tags the avatar view with the user id before the image is requested for it.
            imv.setTag(user.id);
            Tweetcaster.displayUserImage(user.profile_image_url, imv);

            TextView tx = (TextView) convertView.findViewById(R.id.item_full_name);
            tx.setText(user.name);

            TextView tx2 = (TextView) convertView.findViewById(R.id.item_screen_name);
            tx2.setText("@" + user.screen_name);

            // The short layout is not bound with counts or the follow button; only the other
            // layouts are.
            if (!isShortView) {
                TextView fallowers = (TextView) convertView.findViewById(R.id.profile_followers_count);
                fallowers.setText(Helper.getNum(user.followers_count));

                TextView fallowing = (TextView) convertView.findViewById(R.id.profile_following_count);
                fallowing.setText(Helper.getNum(user.friends_count));

                // following is a string, so only exactly "true" counts and null or any other value
                // leaves the follow button visible.
                boolean following = (user.following != null && user.following.equals("true"));

                ImageView followImage = (ImageView) convertView.findViewById(R.id.action_following);

                // The tag carries the user to the shared followClick listener.
                followImage.setTag(user);
                followImage.setOnClickListener(followClick);

                if (following) {

                    followImage.setVisibility(View.INVISIBLE);

                } else {

                    followImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (mitems.getNextDataStatus() == 1) {
            // Binding the footer while the status is 1 starts the next page load, so scrolling to
            // the end pages more users in.
            mitems.fireLoadNextData(mActivity);
        }
        return convertView;
    }

    /**
     * Call when the screen goes away: the listener is removed, and the null activity makes pending
     * follow callbacks skip their UI update.
     */
    public void Destroy() {
        mActivity = null;
        mitems.removeEventsListener(twitEventListener);
    }

    private View.OnClickListener followClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final TwitUser user = (TwitUser) v.getTag();
            SessionBase.TwitSerivceCallbackResultData<TwitUser> callback = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
                @Override
                public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
                    // The result is ignored if the request failed or the activity is gone or
                    // finishing. Otherwise following is set on the UI thread, so the button hides
                    // when the row is rebound.
                    if (result.success && mActivity != null && !mActivity.isFinishing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                user.following = "true";
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
            Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null, true, mActivity, callback);
        }
    };

    AdapterView.OnItemClickListener usersClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null user for the clicked position is treated as the footer and triggers a retry;
            // any other user opens their profile.
            TwitUser user = mitems.get(position);
            if (user == null) {
                retryLoad();
            } else {
                Intent intent = new Intent();
                intent.setClass(mActivity, ProfileActivity.class);
                // The profile screen receives only the screen name, under this extra key.
                intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
                mActivity.startActivity(intent);
            }
        }
    };

    /**
     * Acts only when the status is 3, so taps on a footer that is already loading do not send a
     * second request.
     */
    public void retryLoad() {
        if (mitems.getNextDataStatus() == 3) {
            mitems.fireLoadNextData(mActivity);
            notifyDataSetChanged();
        }
    }
}
