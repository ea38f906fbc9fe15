/*
 * Feeds rows to a collection app widget, where each row shows one status from the account that the
 * widget is bound to. onDataSetChanged refills the shared items list from that account's home
 * timeline or its mentions, chosen by the widget's stored timeline setting, then filters the list
 * and keeps only normal and own statuses. getCount and getViewAt read the list that
 * onDataSetChanged last filled. getViewAt builds each row from the widget's theme and opacity
 * preferences, and fetches avatars and media previews synchronously through ImageCache, with
 * callbacks that decide how each image is keyed, downloaded or post-processed.
 */
package com.handmark.tweetcaster;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.handmark.media.BitmapHelper;
import com.handmark.media.ImageCache;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.SpannableHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi(11)
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows in display order; cleared and refilled by onDataSetChanged, indexed by position in
     * getViewAt.
     */
    private final ArrayList<TweetData> items = new ArrayList<>();
    private final Context context;
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra; the same id selects both
     * the widget preferences and the account session.
     */
    private final int mAppWidgetId;
    private final WidgetPreferences widgetPrefs;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        widgetPrefs = new WidgetPreferences(mAppWidgetId);
    }

    /**
     * Builds a new list holding only NORMAL and MY_TWEET items, in their original order; every
     * other status is dropped and the input list is left as it was.
     */
    private static ArrayList<TweetData> removeFakeTweets(ArrayList<TweetData> tweets) {
        ArrayList<TweetData> real_tweets = new ArrayList<>();
        for (TweetData tweet : tweets) {
            if (tweet.status == ItemStatus.NORMAL || tweet.status == ItemStatus.MY_TWEET) {
                real_tweets.add(tweet);
            }
        }
        return real_tweets;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        int layoutId;
        int linksColorId;
        // Theme value "2" selects the light layout and link color; any other value, including
        // unknown ones, falls back to the dark layout.
        if (widgetPrefs.getTheme().equals("2")) {
            layoutId = R.layout.widget_scrollable_twit_light;
            linksColorId = R.color.solid_link_light;
        } else {
            layoutId = R.layout.widget_scrollable_twit_dark;
            linksColorId = R.color.link_color_matte_black;
        }
        int linksColor = context.getResources().getColor(linksColorId);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);
        // A null status still yields the bare inflated layout, with no text, images or click
        // intent.
        TwitStatus tweet = items.get(position).twit;

        if (tweet != null) {

            updateViews.setInt(R.id.wg_tweet_body_bg, "setAlpha", widgetPrefs.getOpacity());
            updateViews.setInt(R.id.wg_list_item_divider, "setAlpha", widgetPrefs.getOpacity());
            updateViews.setTextViewText(R.id.user_name, NamesDisplayHelper.getName(tweet.getDisplayedTweet().user));
            updateViews.setTextViewText(R.id.ago, DateHelper.getAbsoluteAge(tweet.created_at));
            updateViews.setTextViewText(R.id.twit_text_light, SpannableHelper.getColorizedSpannable(TweetHelper.getSpannableText(tweet), linksColor));
            // setTextViewTextSize on RemoteViews needs API 16, so older devices keep the layout's
            // own size; on newer ones the 14sp base is scaled by the font multiplier, e.g. 1.5
            // gives 21sp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                updateViews.setTextViewTextSize(R.id.twit_text_light, TypedValue.COMPLEX_UNIT_SP, 14.0f * AppPreferences.getFontSizeMultiplier());
            }

            // When resolveSync gives no bitmap, the placeholder icon is shown instead.
            Bitmap bmpdrw = ImageCache.resolveSync(UserHelper.getDensitiesAvatarUrl(tweet.getDisplayedTweet().user), new UserImageCallback());
            if (bmpdrw != null) {
                updateViews.setImageViewBitmap(R.id.twit_image, bmpdrw);
            } else {
                updateViews.setImageViewResource(R.id.twit_image, R.drawable.empty_twit_icon);
            }

            // For a retweet the large avatar comes from the displayed status's user, while this
            // smaller image shows the outer status's author, tweet.user.
            if (tweet.retweeted_status != null) {
                updateViews.setViewVisibility(R.id.retwit_image, View.VISIBLE);
                Bitmap retweet_bmpdrw = ImageCache.resolveSync(UserHelper.getDensitiesAvatarUrl(tweet.user), new UserImageCallback());
                if (retweet_bmpdrw != null) {
                    updateViews.setImageViewBitmap(R.id.retwit_image, retweet_bmpdrw);
                } else {
                    updateViews.setImageViewResource(R.id.retwit_image, R.drawable.empty_twit_icon);
                }
            } else {
                updateViews.setViewVisibility(R.id.retwit_image, View.GONE);
            }

            // The container is emptied and hidden first so no previews from an earlier bind of
            // this row remain; it is shown again only when the displayed status has media.
            updateViews.removeAllViews(R.id.preview_container);
            updateViews.setViewVisibility(R.id.preview_container, View.GONE);

            ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(tweet.getDisplayedTweet().text, tweet.getDisplayedTweet().entities);

            if (medias.size() > 0) {
                updateViews.setViewVisibility(R.id.preview_container, View.VISIBLE);
            }

            for (MediaHelper.ContentMedia media : medias) {
                PreviewCallback callback = new PreviewCallback(media);
                Bitmap pBitmap = ImageCache.resolveSync(media.getSource(), callback);
                // Media whose bitmap is not available gets no view, so the container can be
                // visible yet stay empty.
                if (pBitmap != null) {
                    RemoteViews previewView = new RemoteViews(context.getPackageName(), R.layout.item_media_app_widget);
                    previewView.setImageViewBitmap(R.id.media_image, pBitmap);
                    updateViews.addView(R.id.preview_container, previewView);
                }
            }

            // Only the status id is filled in; it is merged with the collection view's pending
            // intent template when the row body is tapped.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("com.handmark.tweetcaster.tweet_id", tweet.id);
            updateViews.setOnClickFillInIntent(R.id.wg_tweet_body_bg, fillInIntent);
        }

        return updateViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and hasStableIds reports false, since the list is rebuilt on
        // every refresh.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDataSetChanged() {
        // Cleared first so a missing session or an unknown timeline setting leaves the widget
        // empty instead of showing stale rows.
        items.clear();

        Session session = TweetCasterWidget.getAccountByWidgetId(mAppWidgetId);
        if (session != null) {
            int timeline_type = widgetPrefs.getTimeline();
            ArrayList<TweetData> newItems;
            // Setting 1 reads the home timeline and 2 reads mentions; any other value gives an
            // empty list.
            if (timeline_type == 1) {
                newItems = session.timeline.fetchTweets();
            } else if (timeline_type == 2) {
                newItems = session.mentions.fetchTweets();
            } else {
                newItems = new ArrayList<>(0);
            }

            // Filtering works on newItems in place, before the fake-item pass copies the survivors
            // into items.
            FilterHelper.doFilter(newItems, FilterHelper.ContentFilter.ALL);

            items.addAll(removeFakeTweets(newItems));
        }
    }

    /**
     * Image-cache hooks for one media preview; the media object is kept so that its download
     * address can be resolved when the image is fetched.
     */
    private static class PreviewCallback extends ImageCache.ImageCacheCallback {
        private final MediaHelper.ContentMedia media;

        public PreviewCallback(MediaHelper.ContentMedia m) {
            media = m;
        }

        @Override
        protected String getCacheKey(String url) {
            // The ":1" suffix makes a preview's cache key differ from its bare url.
            return url + ":1";
        }

        @Override
        protected String getDownloadUrl(String url) {
            // Falls back to the source url when resolution returns null.
            String mediaUrl = MediaHelper.resolveInBackground(1, media);
            if (mediaUrl == null) {
                mediaUrl = url;
            }
            return mediaUrl;
        }
    }

    /**
     * Post-processing for avatars: crops the bitmap to a square, then rounds its corners; a null
     * bitmap passes through as null.
     */
    private static class UserImageCallback extends ImageCache.ImageCacheCallback {
        @Override
        public Bitmap postProcess(String url, Bitmap bitmap) {
            Bitmap roundedBitmap;
            if (bitmap == null) {
                roundedBitmap = null;
            } else {
                Bitmap squaredBitmap = BitmapHelper.getSquaredBitmap(bitmap);
                // With round avatars on, the radius is half the side, e.g. 48 for a 96-pixel
                // square, which gives a circle; otherwise the radius is a fixed 5.
                roundedBitmap = BitmapHelper.getRoundedBitmap(squaredBitmap, AppPreferences.isRoundAvatars() ? squaredBitmap.getWidth() / 2 : 5);
            }
            return roundedBitmap;
        }
    }

}
