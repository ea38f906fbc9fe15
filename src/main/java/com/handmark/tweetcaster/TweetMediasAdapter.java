/*
 * Flattens a timeline's tweets into one gallery row per attached media and shows them in a list or
 * gallery view. setData rebuilds the rows and notifies the view, and the view then calls
 * getItemViewType and getView for each position. Media rows are drawn by a phone or tablet filler
 * chosen once in the constructor. A load-more row is always placed after every media row, and
 * binding that row asks its data list for the next page.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneTweetMediaDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletTweetMediaDataListItemFiller;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;

public class TweetMediasAdapter extends BaseAdapter {
    /**
     * View type ids must stay in the range 0 to VIEW_TYPE_COUNT - 1, because the list recycles
     * views per type.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_MY = 2;
    private static final int VIEW_TYPE_MENTION = 3;

    private static final int VIEW_TYPE_COUNT = 4;

    private final Activity activity;
    private final int loadingLayoutId;

    private final ArrayList<DataListItem> data = new ArrayList<>();
    private final ListItemFiller<DataListItem.TweetMedia> tweetMediaListItemFiller;

    /**
     * Device kinds for the constructor's type argument; any value other than TABLET gets the phone
     * layout and filler.
     */
    public static final int PHONE = 10;
    public static final int TABLET = 20;

    public TweetMediasAdapter(FragmentActivity activity, int type){
        this.activity = activity;
        if (type == TABLET) {
            loadingLayoutId = R.layout.tablet_imageline_item_loading;
            tweetMediaListItemFiller = new TabletTweetMediaDataListItemFiller(activity);
        } else {
            loadingLayoutId = R.layout.imagegallery_item_loading;
            tweetMediaListItemFiller = new PhoneTweetMediaDataListItemFiller(activity);
        }
    }

    /**
     * Replaces all rows; a null list leaves the adapter empty. Media rows come first and load-more
     * rows last, and other item kinds are dropped. For example, [tweet A with 2 medias, loading,
     * tweet B with 1 media] becomes [A1, A2, B1, loading].
     */
    public void setData(ArrayList<DataListItem> newData){
        data.clear();
        if (newData != null) {

            ArrayList<DataListItem> convertedData = new ArrayList<>();

            for (DataListItem item : newData) {
                if (item instanceof DataListItem.Tweet) {
                    final TwitStatus tweet = ((DataListItem.Tweet) item).tweet;
                    final ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(tweet);
                    for (MediaHelper.ContentMedia media : medias) {
                        data.add(new DataListItem.TweetMedia(media));
                    }
                } else if (item instanceof DataListItem.LoadNextLoading){
                    convertedData.add(item);
                }
            }
            data.addAll(convertedData);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DataListItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across setData calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        final DataListItem item = getItem(position);
        if (item instanceof DataListItem.TweetMedia){
            final TwitStatus tweet = ((DataListItem.TweetMedia) item).media.tweet;
            // The own-tweet check runs first, so a tweet that is both the user's own and a mention
            // gets VIEW_TYPE_MY.
            return TweetHelper.isMyTweet(tweet) ? VIEW_TYPE_MY :
                    TweetHelper.isMention(tweet) ? VIEW_TYPE_MENTION : VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        final int type = getItemViewType(position);
        // Load-more rows cannot be clicked or selected.
        return VIEW_TYPE_LOADING != type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DataListItem item = getItem(position);
        if (item instanceof DataListItem.LoadNextLoading){
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(loadingLayoutId, parent, false);
            }
            final DataListItem.LoadNextLoading loadNextLoading = (DataListItem.LoadNextLoading) item;
            // Every time the loading row is bound, it starts fetching the next page, so scrolling
            // the footer into view drives paging.
            loadNextLoading.dataList.loadNext();
        } else if (item instanceof DataListItem.TweetMedia) {
            // The filler may reuse convertView; because of the separate view types, it only
            // receives views of a media row type.
            convertView = tweetMediaListItemFiller.onAdapterGetView(convertView, parent, (DataListItem.TweetMedia) item);
        }
        return convertView;
    }
}
