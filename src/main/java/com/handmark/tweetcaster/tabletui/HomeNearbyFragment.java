/*
 * Shows nearby tweets from a SearchDataList2 as a list card whose title opens an ExploreActivity
 * search of type nearby, passing the list's location. Each setData call, or view creation, builds
 * a new HomeNearbyAdapter that registers itself on the data list; releaseAdapter removes the
 * previous adapter's listener before the swap and again in onDestroyView. The adapter redraws on
 * data list events by posting notifyDataSetChanged to the UI thread, which fetches a fresh
 * snapshot of tweets. Rows are either tweets, a loading row that requests the next page, or an
 * error row.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeNearbyFragment extends Fragment {
    /**
     * Null until setData; its location is added to the explore intent.
     */
    private SearchDataList2 data;
    private ListView list;
    private HomeNearbyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_home_trends, container, false);

        TextView title = (TextView) result.findViewById(R.id.title);
        title.setText(R.string.item_nearby);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_nearby_tablet, 0, 0, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no session only a sign-in notice is shown, which requires the host activity
                // to be an Accounts.
                if (Sessions.getCurrent() == null) {
                    if (getActivity() != null) {
                        ((Accounts)getActivity()).displaySigninNotification();
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), ExploreActivity.class);
                Bundle params = new Bundle();
                params.putString("type", "nearby");

                // The location is added only once data is set; otherwise the search gets only the
                // type.
                if (data != null) {
                    params.putString("location", data.location);
                }

                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.APP_DATA, params);

                startActivity(intent);
            }
        });

        list = (ListView) result.findViewById(R.id.list);

        // Covers data that was set before the view existed.
        displayData();

        return result;
    }

    public void setData(SearchDataList2 newData) {
        this.data = newData;
        // Before onCreateView this does nothing, and the data is shown once the view is built.
        displayData();
    }

    private void displayData() {
        // Needs data, the list view and an activity for the adapter's context.
        if (data != null && list != null && getActivity() != null) {
            // Without this, the replaced adapter would keep receiving events from the same data
            // list.
            releaseAdapter();
            adapter = new HomeNearbyAdapter(getActivity(), data);
            list.setAdapter(adapter);
        }
    }

    /**
     * The data list outlives its adapters, so a replaced adapter, or the adapter of a destroyed
     * view, stops listening to it.
     */
    private void releaseAdapter() {
        if (adapter != null && adapter.mData != null) {
            adapter.mData.removeEventsListener(adapter.twitEventListener);
        }
    }

    @Override
    public void onDestroyView() {
        releaseAdapter();
        super.onDestroyView();
    }

    public void clear() {
        if (list != null && adapter != null) {
            // Only detaches the list; the adapter stays registered on the data list until it is
            // replaced or the view is destroyed.
            list.setAdapter(null);
        }
    }

    private static final class HomeNearbyAdapter extends BaseAdapter {
        /**
         * The three values are 0, 1 and 2, matching getViewTypeCount, as ListView expects types in
         * the range 0 to count minus one.
         */
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_LOADING = 1;
        public static final int TYPE_ERROR = 2;

        /**
         * Snapshot from fetchTweets, refreshed on each notifyDataSetChanged.
         */
        private ArrayList<SuperData<TwitStatus>> superData;
        private Activity mContext;

        /**
         * Public so that the fragment's releaseAdapter can unregister twitEventListener from it.
         */
        public SearchDataList2 mData;

        public HomeNearbyAdapter(Activity context, SearchDataList2 data) {
            this.mContext = context;
            this.mData = data;
            // With null data no listener is added and superData stays null, so getCount returns 0.
            if (mData != null) {
                mData.addEventsListener(twitEventListener);
                superData = this.mData.fetchTweets();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // LOADING maps to 1, NORMAL to 0, and any other type to 2, the error row.
            switch (superData.get(position).type) {
                case LOADING:
                    return TYPE_LOADING;
                case NORMAL:
                    return TYPE_NORMAL;
                default:
                    return TYPE_ERROR;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // A null context also yields 0 rows, since inflateView needs it.
            return (superData != null && mContext != null ? superData.size() : 0);
        }

        @Override
        public SuperData<TwitStatus> getItem(int position) {
            return superData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private View inflateView(int position, ViewGroup parent) {
            int type = getItemViewType(position);

            // Tweet layout by default, replaced for loading and error rows.
            int layout_id = R.layout.tablet_very_simple_twit_view0;

            if (type == TYPE_LOADING)
                layout_id = R.layout.timelineitem_loading;
            else if (type == TYPE_ERROR)
                layout_id = R.layout.timelineitem_error;

            LayoutInflater inflater = mContext.getLayoutInflater();
            View view = inflater.inflate(layout_id, parent, false);

            return view;
        }

        private final BaseDataList.EventsListener twitEventListener = new BaseDataList.EventsListener() {
            @Override
            public void onChange(boolean isAfterStreaming) {
                // Events may arrive off the UI thread, so the refresh is posted to it;
                // notifyDataSetChanged then refetches the tweets.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // ListView hands back a recycled view only of the same view type, so a reused view
                // already has the layout this row needs.
                convertView = inflateView(position, parent);
            }
            // Any failure while binding is printed and reported, and the row view is returned as
            // it is instead of crashing the list.
            try {

                int vt = getItemViewType(position);

                // showing the loading row requests the next page
                if (vt == TYPE_LOADING) {
                    mData.loadMore(mContext, null, false);
                }
                if (vt == TYPE_NORMAL) {
                    final TwitStatus item = getItem(position).data;

                    TextView tx = (TextView) convertView.findViewById(R.id.twit_text);
                    SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);
                    tx.setText(spannable, TextView.BufferType.SPANNABLE);
                    // Needed for the links inside the spannable text to respond to taps.
                    tx.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView tx2 = (TextView) convertView.findViewById(R.id.user_name);
                    tx2.setText(item.user.screen_name);

                    String ago_text = DateHelper.getAge(item.created_at);
                    TextView tx3 = (TextView) convertView.findViewById(R.id.ago);
                    tx3.setText(ago_text);

                    ImageView image = (ImageView) convertView.findViewById(R.id.twit_image);
                    // The tag carries the screen name that twit_imageClickListener reads.
                    image.setTag(item.user.screen_name);
                    image.setOnClickListener(twit_imageClickListener);

                    MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item.user), image);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Helper.reportError(e, null);
            }
            return convertView;
        }

        private final View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a profile popup anchored to the tapped avatar for the screen name stored
                // in its tag.
                ProfilePopupWindow window = new ProfilePopupWindow(mContext, v, (String) v.getTag());
                window.show();
            }
        };

        @Override
        public void notifyDataSetChanged() {
            // Refetched before the base call, so the getCount and getView calls that follow see
            // the new snapshot.
            superData = mData.fetchTweets();
            super.notifyDataSetChanged();
        }
    }
}
