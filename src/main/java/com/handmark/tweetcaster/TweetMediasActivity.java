/*
 * Shows the media (images, GIFs and videos) attached to a set of cached tweets or messages as a
 * full-screen, swipeable pager, with a thumbnail strip and an optional overlay holding the tweet's
 * text and actions. getOpenIntent packs all the tweet ids plus the starting tweet id and media
 * source into extras. When onResume reports a changed session and one exists, it rebuilds the
 * shared medias list from the session cache, refreshes the pager and strip, and jumps to the
 * starting item. Pages load full bitmaps into a small LruCache keyed by source plus ":full", and
 * the rotate and save actions read and write that same cache. One click listener handles every
 * button, page view and thumbnail, and acts on the media at the pager's current item.
 */
package com.handmark.tweetcaster;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.media.MediaLoader;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.FilesHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements OnResultListener so results of tweet actions started here come back through onResult,
 * which refreshes the overlay before handing them on to TweetActionsHelper.
 */
public class TweetMediasActivity extends SessionedActivity implements OnResultListener {

    /**
     * Extra keys written by getOpenIntent and read back in onCreate and onResume; the start tweet
     * id and start media source together select the first page.
     */
    private static final String EXTRA_TWEETS_IDS = "com.handmark.tweetcaster.tweets_ids";
    private static final String EXTRA_START_TWEET_ID = "com.handmark.tweetcaster.start_tweet_id";
    private static final String EXTRA_START_MEDIA_URL = "com.handmark.tweetcaster.start_media_url";
    private static final String EXTRA_FROM_MESSAGES = "com.handmark.tweetcaster.from_messages";
    /**
     * Request code matched in onRequestPermissionsResult to resume a save that was waiting on the
     * storage permission.
     */
    private static final int REQUEST_PERMISSION = 234;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds at most five bitmaps
     * whatever their byte size. Keys are media.source + ":full". An evicted page reloads when it
     * is instantiated again, and saveImage silently does nothing for it.
     */
    private final LruCache<String, Bitmap> photoCache = new LruCache<String, Bitmap>(5);
    /**
     * Flat list of every media of every tweet, in tweet order. Pager positions and thumbnail child
     * indexes both index into it, so the strip must be rebuilt whenever this list changes.
     */
    private final ArrayList<MediaHelper.ContentMedia> medias = new ArrayList<MediaHelper.ContentMedia>();
    private ViewPager viewPager;
    private View tweetContainer;
    private TextView tweetUsername;
    private TextView tweetText;
    private View tweetAvatarsContainer;
    private ImageView tweetAvatar;
    private ImageView tweetReavatar;
    private View tweetOptionsRetweet;
    private View tweetOptionsReply;
    private HorizontalScrollView galleryScrollView;
    private ViewGroup galleryContainer;
    /**
     * Page the pager last reported as primary; the rotate action reads its ViewHolder. It stays
     * null until setPrimaryItem first runs.
     */
    private View currentPagerView;

    /**
     * Collects the ids of every given tweet, not only media.tweet, so the pager can offer all
     * their media. onResume finds the starting page again by matching both the tweet id and the
     * media source. Messages are flagged so onResume reads the message cache instead of the tweet
     * cache.
     */
    public static Intent getOpenIntent(Context context, MediaHelper.ContentMedia media, ArrayList<TwitStatus> tweets) {
        long[] ids = new long[tweets.size()];
        for (int i = 0; i < tweets.size(); i++) {
            ids[i] = tweets.get(i).id;
        }
        Intent intent = new Intent(context, TweetMediasActivity.class);
        intent.putExtra(EXTRA_TWEETS_IDS, ids);
        intent.putExtra(EXTRA_START_TWEET_ID, media.tweet.id);
        intent.putExtra(EXTRA_START_MEDIA_URL, media.source);
        intent.putExtra(EXTRA_FROM_MESSAGES, media.tweet instanceof TwitMessage);
        return intent;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the fullscreen flags whenever the window regains focus, so the bars are hidden
        // again after another window, such as the share chooser, has held focus.
        if (hasFocus) {
            setSystemUiMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSystemUiMode();

        setContentView(R.layout.tweet_medias_activity);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter reads medias directly, so the page count changes only when onResume calls
        // notifyDataSetChanged.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final MediaHelper.ContentMedia media = medias.get(position);
                final View itemView = getLayoutInflater().inflate(R.layout.tweet_medias_activity_item, container, false);
                final ViewHolder holder = new ViewHolder();
                holder.mediaView = (ScalableImageView) itemView.findViewById(R.id.media_view);
                holder.mediaPreview = (ImageView) itemView.findViewById(R.id.media_preview);
                holder.playIndicator = itemView.findViewById(R.id.media_indicator);
                holder.progress = itemView.findViewById(R.id.progress);
                holder.error = itemView.findViewById(R.id.error);
                // Tapping anything on a page other than the play indicator closes the activity
                // (see clickListener), including the progress and error views.
                holder.mediaView.setOnClickListener(clickListener);
                holder.mediaPreview.setOnClickListener(clickListener);
                holder.playIndicator.setOnClickListener(clickListener);
                holder.progress.setOnClickListener(clickListener);
                holder.error.setOnClickListener(clickListener);
                // The tag carries the ViewHolder so that showMedia and the rotate action can find
                // this page's views later.
                itemView.setTag(holder);
                final String key = media.source + ":full";
                final Bitmap photo = photoCache.get(key);
                // A cached bitmap is shown at once with no progress step; otherwise only the
                // progress view stays visible until the loader answers.
                if (photo != null) {
                    showMedia(photo, itemView, media);
                } else {
                    ViewHelper.setVisibleOrGone(holder.mediaView, false);
                    ViewHelper.setVisibleOrGone(holder.mediaPreview, false);
                    ViewHelper.setVisibleOrGone(holder.playIndicator, false);
                    ViewHelper.setVisibleOrGone(holder.error, false);
                    ViewHelper.setVisibleOrGone(holder.progress, true);
                    // The callback captures this itemView, so the result is drawn into the view
                    // created by this call.
                    MediaLoader.load(key, media.needOauth, new MediaLoader.MediaLoaderCallback() {
                        @Override
                        public String getDownloadUrlInBackground(String key) {
                            if (media.type == MediaHelper.UNKNOWN) {
                                media.resolveMediaInfoInBackground();
                            }
                            // The type is read again after resolving, since
                            // resolveMediaInfoInBackground runs first for UNKNOWN and the URL
                            // choice depends on the type it leaves.
                            return media.type == MediaHelper.IMAGE ? media.viewLink : media.largePreviewLink;
                        }

                        @Override
                        public void onResolved(String key, Bitmap image) {
                            // A null result is not cached, so the next instantiation of this page
                            // retries the load; showMedia still runs so that the error view
                            // replaces the progress.
                            if (image != null) {
                                photoCache.put(key, image);
                            }
                            showMedia(image, itemView, media);
                        }
                    });
                }
                // Pages fill the whole pager, which the full-screen layout and the system UI flags
                // rely on.
                container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return itemView;
            }

            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // ViewPager calls this with the page it currently shows, keeping currentPagerView
                // in step with getCurrentItem for the rotate action.
                currentPagerView = (View) object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The overlay is refilled only while visible; when hidden, the menu click fills it
                // as it opens.
                if (ViewHelper.isVisible(tweetContainer)){
                    showCurrentTweet();
                }
                // Keeps the thumbnail of the newly selected page inside the visible part of the
                // strip.
                scrollGalleryToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        tweetContainer = findViewById(R.id.tweet_container);
        tweetUsername = (TextView) findViewById(R.id.user_name);
        tweetText = (TextView) findViewById(R.id.twit_text);
        tweetAvatarsContainer = findViewById(R.id.avatars_container);
        tweetAvatar = (ImageView) findViewById(R.id.twit_image);
        tweetReavatar = (ImageView) findViewById(R.id.retwit_image);
        tweetOptionsRetweet = findViewById(R.id.retweet);
        tweetOptionsReply = findViewById(R.id.reply);
        tweetOptionsRetweet.setOnClickListener(clickListener);
        tweetOptionsReply.setOnClickListener(clickListener);
        findViewById(R.id.favorite).setOnClickListener(clickListener);
        findViewById(R.id.save).setOnClickListener(clickListener);
        findViewById(R.id.share).setOnClickListener(clickListener);
        findViewById(R.id.rotate).setOnClickListener(clickListener);
        View tweetButton = findViewById(R.id.menu);
        tweetButton.setOnClickListener(clickListener);
        galleryScrollView = (HorizontalScrollView) findViewById(R.id.gallery_container);
        galleryContainer = (ViewGroup) findViewById(R.id.gallery);

        // The menu button is the only way to open the tweet overlay, so hiding it for messages
        // means no overlay or tweet actions can be reached for them.
        ViewHelper.setVisibleOrGone(tweetButton, !getIntent().getBooleanExtra(EXTRA_FROM_MESSAGES, false));
    }

    private void setSystemUiMode() {
        // IMMERSIVE_STICKY needs KitKat; on older versions the flags are not set and the bars stay
        // as the theme leaves them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * A null image shows only the error view. IMAGE goes to the scalable view, and GIF
     * and VIDEO go to the preview with the play indicator. Any other type with an image ends with
     * every view hidden.
     */
    private void showMedia(Bitmap image, View itemView, MediaHelper.ContentMedia media) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        // Progress is hidden on every result, success or failure, so exactly the chosen view
        // remains.
        ViewHelper.setVisibleOrGone(holder.progress, false);
        boolean hasError = image == null;
        boolean showImage = !hasError && media.type == MediaHelper.IMAGE;
        boolean showPreview = !hasError && (media.type == MediaHelper.VIDEO || media.type == MediaHelper.GIF);
        ViewHelper.setVisibleOrGone(holder.mediaView, showImage);
        ViewHelper.setVisibleOrGone(holder.mediaPreview, showPreview);
        ViewHelper.setVisibleOrGone(holder.playIndicator, showPreview);
        ViewHelper.setVisibleOrGone(holder.error, hasError);
        if (showImage) {
            holder.mediaView.setImageBitmap(image);
        }
        if (showPreview) {
            holder.mediaPreview.setImageBitmap(image);
        }
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // On a resume without a session change the lists built before are kept as they are.
        // Example: tweets A with two media and B with one give medias [A1, A2, B1]; a start of A's
        // second source gives startPosition 1.
        if (sessionChanged && Sessions.hasCurrent()) {
            long[] ids = getIntent().getLongArrayExtra(EXTRA_TWEETS_IDS);
            ArrayList<Long> tweetsIds = new ArrayList<Long>(ids.length);
            for(long id : ids) {
                tweetsIds.add(id);
            }
            final long startTweetId = getIntent().getLongExtra(EXTRA_START_TWEET_ID, 0L);
            final String startMediaSource = getIntent().getStringExtra(EXTRA_START_MEDIA_URL);
            final boolean fromMessages = getIntent().getBooleanExtra(EXTRA_FROM_MESSAGES, false);
            int startPosition = 0;
            medias.clear();

            for (TwitStatus tweet : fromMessages ? Sessions.getCurrent().getMessagesFromCache(tweetsIds) : Sessions.getCurrent().getTweetsFromCache(tweetsIds)) {
                for (MediaHelper.ContentMedia media : MediaHelper.extractMedias(tweet)) {
                    medias.add(media);
                    // When nothing matches, startPosition stays 0; if several entries match, the
                    // last one wins because each match overwrites it.
                    if (tweet.id == startTweetId && media.source.equals(startMediaSource)) {
                        startPosition = medias.size() - 1;
                    }
                }
            }
            // Notifying before setCurrentItem lets the pager know the new count, so the start
            // position is not clamped to the old one.
            viewPager.getAdapter().notifyDataSetChanged();
            // The strip is shown only when there is more than one media to pick between.
            ViewHelper.setVisibleOrGone(galleryScrollView, medias.size() > 1);
            galleryContainer.removeAllViews();
            for (MediaHelper.ContentMedia media : medias) {
                ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.tweet_medias_activity_gallery_item, galleryContainer, false);
                // Thumbnails have no id handled by the switch, so their clicks fall to the default
                // case, which uses the child index; they are added in medias order, so that index
                // equals the media's position.
                view.setOnClickListener(clickListener);
                MediaDisplayer.displayThumbnailSmall(media, media.needOauth, view);
                galleryContainer.addView(view);
            }
            viewPager.setCurrentItem(startPosition);
            final int finalStartPosition = startPosition;
            // Run 100 ms later instead of now because the freshly added thumbnails have no
            // laid-out positions yet, and scrollGalleryToPosition needs their hit rects.
            galleryScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollGalleryToPosition(finalStartPosition);
                }
            }, 100L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                for (int i = 0; i < permissions.length; ++i) {
                    // Each granted storage permission triggers a save of the media at the current
                    // item, which is the one on screen when the request was made unless the page
                    // changed in between.
                    boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        switch (permissions[i]) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                                saveImage(medias.get(viewPager.getCurrentItem()));
                                break;
                            }
                        }

                    }
                }
                break;
            }
        }
    }
	
    @Override
    public void onResult(final String tag, final boolean success, final Object... params) {
        // Only "tweet_changed" is handled here; every tag, this one included, is then passed to
        // TweetActionsHelper.
        switch (tag) {
            case "tweet_changed":
                if (ViewHelper.isVisible(tweetContainer)) {
                    showCurrentTweet();
                }
                break;
        }
        TweetActionsHelper.onResult(this, tag, success, params);
    }
	
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards the empty case: with no medias the current item is 0, and medias.get(0) would
            // throw.
            if (viewPager.getCurrentItem() >= medias.size()) {
                return;
            }
            final MediaHelper.ContentMedia media = medias.get(viewPager.getCurrentItem());
            switch (v.getId()) {
                case R.id.progress:
                case R.id.media_view:
                case R.id.media_preview:
                case R.id.error:
                    finish();
                    break;
                case R.id.media_indicator:
                    // The play indicator opens GIF or video content through the media's own
                    // openMedia.
                    media.openMedia(TweetMediasActivity.this);
                    break;
                case R.id.save:
                    // Save photo
                    if (media.type == MediaHelper.IMAGE) {
                        //API 16 need permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                                ContextCompat.checkSelfPermission(TweetMediasActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(TweetMediasActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                        } else {
                            saveImage(media);
                        }
                    }
                    break;
                case R.id.share:
                    String url = media.source;
                    if (media.tweet != null && media.tweet.entities != null && media.tweet.entities.media != null) {
                        for (TwitStatus.TwitMedia twitMedia : media.tweet.entities.media) {
                            if (twitMedia.media_url.equals(url)) {
                                url = (twitMedia.display_url.contains("://") ? "" : "http://") + twitMedia.display_url;
                                break;
                            }
                        }
                    }
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(share, getText(R.string.label_share)));
                    break;
                case R.id.menu:
                    // Toggles the overlay and fills it only when it has just become visible.
                    ViewHelper.setVisibleOrGone(tweetContainer, !ViewHelper.isVisible(tweetContainer));
                    if (ViewHelper.isVisible(tweetContainer)) {
                        showCurrentTweet();
                    }
                    break;
                case R.id.favorite:
                    // Both the action and the toast branch on media.tweet.favorited; the toast
                    // reads that field again after onAction has run.
                    TweetActionsHelper.onAction(media.tweet.favorited ? R.id.menu_unfavorite : R.id.menu_favorite, TweetMediasActivity.this, media.tweet);
                    Toast.makeText(getApplicationContext(), media.tweet.favorited ? R.string.toast_unfavorited : R.string.toast_favorited, Toast.LENGTH_LONG).show();
                    break;
                case R.id.retweet:
                    TweetActionsHelper.onAction(R.id.menu_retweet, TweetMediasActivity.this, media.tweet);
                    break;
                case R.id.reply:
                    TweetActionsHelper.onAction(R.id.menu_reply, TweetMediasActivity.this, media.tweet);
                    break;
                case R.id.rotate:
                    // Rotation applies to images only, and only when a primary page is known and
                    // it holds a BitmapDrawable.
                    if (media.type == MediaHelper.IMAGE && currentPagerView != null) {
                        ViewHolder holder = (ViewHolder) currentPagerView.getTag();
                        if (holder.mediaView.getDrawable() instanceof BitmapDrawable) {
                            try {
                                Bitmap oldBitmap = ((BitmapDrawable) holder.mediaView.getDrawable()).getBitmap();
                                Matrix matrix = new Matrix();
                                matrix.postRotate(90);
                                // Each press turns the bitmap 90 degrees with filtering, swapping
                                // its size: 800x600 becomes 600x800.
                                Bitmap rotatedBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
                                holder.mediaView.setImageBitmap(rotatedBitmap);
                                // Replacing the cache entry means a later save writes the rotated
                                // image and a recreated page shows it rotated.
                                photoCache.put(media.source + ":full", rotatedBitmap);
                                // The old bitmap is recycled only after neither the view nor the
                                // cache refers to it; saveImage still checks isRecycled before
                                // using a cached bitmap.
                                oldBitmap.recycle();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }
                    break;
                default:
                    // Only thumbnails reach this case, since every other view given this listener
                    // has its own id case; false jumps to the page without the slide animation.
                    viewPager.setCurrentItem(galleryContainer.indexOfChild(v), false);
            }
        }
    };

    private void showCurrentTweet() {
        // The name and main avatar come from the displayed tweet (for a retweet, the original),
        // while the second avatar shows tweet.user, the one who retweeted.
        TwitStatus tweet = medias.get(viewPager.getCurrentItem()).tweet;
        tweetText.setText(TweetHelper.getSpannableText(tweet), TextView.BufferType.SPANNABLE);
        tweetUsername.setText(NamesDisplayHelper.getName(TweetHelper.getDisplayedTweet(tweet).user), TextView.BufferType.SPANNABLE);
        ViewHelper.setVisibleOrGone(tweetAvatarsContainer, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
        // When the avatars mode is AVATARS_MODE_HIDE, the reply and retweet buttons are not updated here and
        // keep their previous visibility.
        if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(tweet).user), tweetAvatar);
            ViewHelper.setVisibleOrGone(tweetReavatar, tweet.retweeted_status != null);
            if (tweet.retweeted_status != null) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.user), tweetReavatar);
            }
            // The user's own tweets hide reply and retweet, and retweet is also hidden once the
            // tweet has been retweeted.
            boolean my = TweetHelper.isMyTweet(tweet);
            ViewHelper.setVisibleOrGone(tweetOptionsReply, !my);
            ViewHelper.setVisibleOrGone(tweetOptionsRetweet, !my && !tweet.retweeted);
        }
    }

    /**
     * Per-page view references stored in each page's tag by instantiateItem.
     */
    private static final class ViewHolder {
        public ScalableImageView mediaView;
        public View progress;
        public View error;
        public ImageView mediaPreview;
        public View playIndicator;
    }

    private void scrollGalleryToPosition(int position) {
        // getChildAt returns null for a position outside the strip, in which case nothing scrolls.
        View view = galleryContainer.getChildAt(position);
        if (view != null) {
            Rect viewRect = new Rect();
            view.getHitRect(viewRect);
            Rect scrollRect = new Rect(galleryScrollView.getScrollX(), galleryScrollView.getScrollY(), galleryScrollView.getScrollX() + galleryScrollView.getWidth(), galleryScrollView.getScrollY() + galleryScrollView.getHeight());
            // Scrolls only when the thumbnail is not fully visible, and then centres it. Example:
            // left 500, thumbnail width 100, strip width 400 gives a target of 500 - 200 + 50 =
            // 350.
            if (!scrollRect.contains(viewRect)) {
                galleryScrollView.smoothScrollTo(viewRect.left - galleryScrollView.getWidth() / 2 + view.getWidth() / 2, 0);
            }
        }
    }

    private void saveImage(MediaHelper.ContentMedia media) {
        // Only the cached full bitmap can be saved, so a media that was never loaded, was evicted
        // or was recycled produces no file and no message.
        Bitmap photo = photoCache.get(media.source + ":full");
        if (photo != null && !photo.isRecycled()) {
            File dir = FilesHelper.getSavedImagesDir();
            // A null directory means no storage for saved images, and only a toast is shown.
            if (dir != null) {
                // The file name is the current time in whole seconds.
                final File file = new File(dir, (System.currentTimeMillis() / 1000L) + ".jpg");
                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.PNG, 100, os);
                    // The file is handed to the media scanner so it appears in the gallery; the
                    // toast is posted to the main looper because the scan callback does not run on
                    // the main thread.
                    MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getText(R.string.photo_saved) + "\n" + file.getAbsolutePath(),
                                            Toast.LENGTH_LONG).show();
                                }

                            });
                        }
                    });
                } catch (IOException e) {
                    // The exception's own message is shown as the toast text.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // The stream is closed in finally whether the write succeeded or threw.
                    Helper.closeStream(os);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_sd, Toast.LENGTH_LONG).show();
            }
        }
    }
}
