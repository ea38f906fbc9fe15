/*
 * Binds remote images (user avatars, media thumbnails, link-preview images, profile banners) to
 * ImageViews and Toolbars by giving ImageCache.resolve a recipient callback for each request. Each
 * recipient sets its own cache key, pixel limit, OAuth flag and post-processing, and says where
 * the finished bitmap goes. For ImageViews that can be reused, the shared imageViews map records
 * which source each view was last asked to show. A callback only touches a view whose recorded
 * source still equals its own URL. The shared placeholderedImageViews map keeps a view's original
 * scale type while the placeholder is shown, so it can be put back when a real image or a resource
 * arrives.
 */
package com.handmark.tweetcaster.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.DensityHelper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class MediaDisplayer {
	
	/**
	 * Decoded once when the class loads and shared by every view that shows the placeholder.
	 */
	private static Bitmap placeholder = BitmapFactory.decodeResource(
            TweetCasterApplication.getApplication().getResources(), R.drawable.empty_twit_icon);

    /**
     * View to the source last requested for it. Weak keys let a view be collected once nothing
     * else holds it.
     */
    private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Views now showing the placeholder, mapped to the scale type they had before it. An entry
     * exists only between onQueued and the restore in onResolved or displayImageResource.
     */
    private static Map<ImageView, ImageView.ScaleType> placeholderedImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageView.ScaleType>());

    public static void displayUserImage(String user, ImageView image) {
        // Tagging before resolving means a callback from an earlier request for this view sees a
        // different tag and leaves the view alone.
        imageViews.put(image, user);
        ImageCache.resolve(user, new UserImageRecipient(image));
    }

    public static void displayImageResource(int resourceId, ImageView imageView) {
        // Dropping the tag makes any pending callback treat this view as reused, so a late
        // download won't overwrite the resource. Restoring the saved scale type keeps the
        // placeholder's CENTER from persisting.
        imageViews.remove(imageView);
        if (placeholderedImageViews.containsKey(imageView)) {
            imageView.setScaleType(placeholderedImageViews.get(imageView));
            placeholderedImageViews.remove(imageView);
        }
        imageView.setImageResource(resourceId);
    }

    public static void displayUserImage(String user, Toolbar toolbar) {
        // Not registered in imageViews, so the logo is set whenever the request completes, with no
        // reuse check.
        ImageCache.resolve(user, new UserImageInToolbarRecipient(toolbar));
    }

    public static void displayProfileBanner(String bannerUrl, ImageView imageView) {
        ImageCache.resolve(bannerUrl, new ProfileBannerRecipient(imageView));
    }

    public static void displayThumbnailSmall(
            MediaHelper.ContentMedia media, boolean needOauth, ImageView imageView) {
        displayThumbnail(false, media, needOauth, imageView);
    }

    public static void displayThumbnailLarge(
            MediaHelper.ContentMedia media, boolean needOauth, ImageView imageView) {
        displayThumbnail(true, media, needOauth, imageView);
    }

    private static void displayThumbnail(
            boolean large, MediaHelper.ContentMedia media, boolean needOauth, ImageView imageView) {
        // Tags the view with media.source, the same value given to ImageCache.resolve, which the
        // recipient's reuse check compares against.
        imageViews.put(imageView, media.source);
        ImageCache.resolve(media.source, new ThumbnailRecipient(imageView, needOauth, large, media));
    }

    public static void displayUrlThumbnail(String url, ImageView imageView) {
        imageViews.put(imageView, url);
        ImageCache.resolve(url, new UrlThumbnailRecipient(imageView));
    }
	
	/**
	 * Link-preview images, capped at a pixel limit of 512 and fetched without OAuth.
	 */
	private static class UrlThumbnailRecipient extends BaseRecipient {

        public UrlThumbnailRecipient(ImageView iv) {
            super(iv, false);
        }

        @Override
        public int getPixelLimit() {
            return 512;
        }
    }

    private static class ThumbnailRecipient extends BaseRecipient {

        private final boolean large;
        private final MediaHelper.ContentMedia media;

        public ThumbnailRecipient(ImageView iv, boolean needOauth, boolean large, MediaHelper.ContentMedia m) {
            super(iv, needOauth);
            this.large = large;
            media = m;
        }

        @Override
        public int getPixelLimit() {
            // Large thumbnails use a limit of 512, small ones 150.
            return large ? 512 : 150;
        }

        @Override
        protected String getCacheKey(String url) {
            return new StringBuilder().append(url).append(":").append(large ? "1" : "0").toString();
        }

        @Override
        protected String getDownloadUrl(String url) {
            // For UNKNOWN, media info is resolved before the preview link is read.
            if (media.type == MediaHelper.UNKNOWN) {
                media.resolveMediaInfoInBackground();
            }
            return large ? media.largePreviewLink : media.thumbLink;
        }
    }

    /**
     * Banner recipient with no tag check or placeholder: the bitmap is set whenever onResolved is
     * called.
     */
    private static class ProfileBannerRecipient extends ImageCache.ImageCacheCallback {

        private final ImageView imageView;

        public ProfileBannerRecipient(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResolved(String url, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static class UserImageInToolbarRecipient extends ImageCache.ImageCacheCallback {

        private final Toolbar toolbar;

        public UserImageInToolbarRecipient(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        protected String getCacheKey(String url) {
            // A separate key because the toolbar copy is resized to 40dp and rounded, so it must
            // not share a cache entry with the list-avatar version of the same user.
            return url + ":toolbar";
        }

        @Override
        public void onResolved(String url, Bitmap bitmap) {
            toolbar.setLogo(new BitmapDrawable(toolbar.getContext().getResources(), bitmap));
        }

        @Override
        public Bitmap postProcess(String url, Bitmap bitmap) {
            // A null bitmap is passed on as null.
            if (bitmap == null) {
                return null;
            }

            Bitmap squared = BitmapHelper.getSquaredBitmap(bitmap);

            // 40dp converted to pixels for this toolbar's context.
            int size = DensityHelper.dipsToPixels(toolbar.getContext(), 40);
            Bitmap resized = Bitmap.createScaledBitmap(squared, size, size, true);

            // With AVATARS_MODE_ROUND the radius is half the width, which rounds the square into a
            // circle; otherwise corners get a 5dp radius.
            return BitmapHelper.getRoundedBitmap(
                    resized, AppPreferences.getAvatarsMode() == AppPreferences.AVATARS_MODE_ROUND?
                            resized.getWidth() / 2:
                            DensityHelper.dipsToPixels(toolbar.getContext(), 5));
        }
    }

    /**
     * Avatars for reusable views, limited to 270 pixels, squared and rounded like the toolbar logo
     * but not resized.
     */
    private static class UserImageRecipient extends BaseRecipient {

        private final Context context;

        public UserImageRecipient(ImageView iv) {
            super(iv, false);
            context = iv.getContext();
        }

        @Override
        public int getPixelLimit() {
            return 270;
        }

        @Override
        public Bitmap postProcess(String url, Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            Bitmap squared = BitmapHelper.getSquaredBitmap(bitmap);

            return BitmapHelper.getRoundedBitmap(
                    squared, AppPreferences.getAvatarsMode() == AppPreferences.AVATARS_MODE_ROUND?
                            squared.getWidth() / 2:
                            DensityHelper.dipsToPixels(context, 5));
        }
    }

    /**
     * Shared reuse-aware behaviour: placeholder on queue, scale-type save and restore, and a
     * bitmap set only while the view is still tagged with this request's URL.
     */
    private static class BaseRecipient extends ImageCache.ImageCacheCallback {

        private final ImageView imageView;
        private final boolean needOauth;

        public BaseRecipient(ImageView iv, boolean needOauth) {
            this.imageView = iv;
            this.needOauth = needOauth;
        }

        /**
         * True when the view has no tag or its tag names another source, so the view has moved on
         * or the result has already been delivered and must not be touched.
         */
        private boolean isReused(ImageView imageView, String url) {
            String tag = imageViews.get(imageView);
            return tag == null || !tag.equals(url);
        }

        @Override
        public void onQueued(String url) {
            if (!isReused(imageView, url)) {
                // Only the first placeholder saves the scale type; a second queued request for the
                // same view would otherwise record CENTER as the original. Example: a FIT_CENTER
                // view is queued, FIT_CENTER is saved and CENTER applied, and when the bitmap
                // arrives FIT_CENTER is restored.
                if (!placeholderedImageViews.containsKey(imageView)) {
                    placeholderedImageViews.put(imageView, imageView.getScaleType());
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageBitmap(placeholder);
                }
            }
        }

        @Override
        protected boolean needOauth() {
            return needOauth;
        }

        @Override
        public void onResolved(String url, Bitmap bitmap) {
            // A null bitmap leaves the placeholder and CENTER scale type in place.
            if (!isReused(imageView, url) && bitmap != null) {
                if (placeholderedImageViews.containsKey(imageView)) {
                    imageView.setScaleType(placeholderedImageViews.get(imageView));
                    placeholderedImageViews.remove(imageView);
                }
                imageView.setImageBitmap(bitmap);
            }
            // Checked again because the first test also needed a non-null bitmap. Clearing the tag
            // after delivery makes any later callback with this URL count as reused.
            if (!isReused(imageView, url)) {
                imageViews.remove(imageView);
            }
        }
    }
}
