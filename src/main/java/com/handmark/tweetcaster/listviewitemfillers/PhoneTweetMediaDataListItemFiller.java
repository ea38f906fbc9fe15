/*
 * Builds rows for tweet media using the imagegallery_item layout. Inflation caches the image and
 * user-name views in a private ViewHolder stored as the row tag. Each bind loads the media's large
 * thumbnail and labels it with the handle of the tweet's author.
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

public class PhoneTweetMediaDataListItemFiller extends ListItemFiller<DataListItem.TweetMedia> {
    public PhoneTweetMediaDataListItemFiller(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.TweetMedia data) {
        View result = getActivity().getLayoutInflater().inflate(R.layout.imagegallery_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mediaImage = (ImageView) result.findViewById(R.id.image);
        viewHolder.userName = (TextView) result.findViewById(R.id.username);
        result.setTag(viewHolder);

        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.TweetMedia data) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // The image is reloaded on every bind, so a recycled row switches to the new media instead
        // of keeping the previous picture.
        MediaDisplayer.displayThumbnailLarge(data.media, false, viewHolder.mediaImage);

        // The handle comes from the tweet the media belongs to, prefixed with @; a screen name of
        // "abc" shows as "@abc".
        viewHolder.userName.setText("@" + data.media.tweet.user.screen_name);
    }

    private static class ViewHolder {
        public ImageView mediaImage;
        public TextView userName;
    }
}
