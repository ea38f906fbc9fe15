/*
 * Fills a horizontal LinearLayout with square thumbnails, either media extracted from a tweet or
 * user avatars. Each public method builds a ShowImageCallback that describes how to create, fill
 * and clear one child view. It passes that callback and an item count to showImages, which reuses
 * existing children, adds missing ones and hides the extras. Every child gets the same
 * LayoutParams instance, built once in the constructor. Clicking a thumbnail opens the media, or a
 * profile popup for an avatar.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.MediaHelper;

import java.util.ArrayList;
import java.util.List;

public class DisplayThumbsHelper {

    private final Activity activity;

    private final LinearLayout.LayoutParams inline_lp;

    public DisplayThumbsHelper(Activity activity) {
        this.activity = activity;
        inline_lp = getInlineLayoutParams();
    }

    /**
     * 90dp square cells with margins of 5dp left, 0 top, 2dp right and 5dp bottom; at density 2.0
     * the cast values are 180px, 10px, 4px and 10px.
     */
    private LinearLayout.LayoutParams getInlineLayoutParams() {
        Resources r = activity.getResources();
        final int inline_width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
        LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(inline_width, inline_width);
        final int left_margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        final int right_margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        inline_lp.setMargins(left_margin, 0, right_margin, left_margin);
        return inline_lp;
    }

    public void displayThumbs(LinearLayout container, final TwitStatus twit) {
        // The global preview setting hides the whole strip and leaves its children as they are.
        if (Kernel.isHidePreviews) {
            if (container != null)
                container.setVisibility(View.GONE);
            return;
        }

        final String text;
        final TwitStatus.TwitEntities entities;
        // For a retweet, media comes from the original tweet's text and entities, not the
        // wrapper's.
        if (twit.retweeted_status != null) {
            text = twit.retweeted_status.text;
            entities = twit.retweeted_status.entities;

        } else {
            text = twit.text;
            entities = twit.entities;
        }

        final ArrayList<MediaHelper.ContentMedia> urls = MediaHelper.extractMedias(
                text, entities);

        ShowImageCallback showCalback = new ShowImageCallback() {
            @Override
            public boolean isRightViewType(View view) {
                // Media cells are recognised by having both ids; a strip last filled with avatars
                // fails this test, so showImages rebuilds it.
                return view.findViewById(R.id.media_image) != null
                        && view.findViewById(R.id.media_indicator) != null;
            }

            @Override
            public void showMedia(int position, View view) {
                ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
                ImageView indicatorView = (ImageView) view.findViewById(R.id.media_indicator);
                // Positions run from 0 to urls.size()-1 because that size is the item count passed
                // to showImages.
                Tweetcaster.displayMediaImage(1, urls.get(position), imageView, indicatorView,
                        false);
                imageView.setOnClickListener(new ThumbClickListener(urls.get(position), twit));
            }

            @Override
            public View createView() {
                View tmiv = activity.getLayoutInflater().inflate(
                        R.layout.item_media, null);
                tmiv.setLayoutParams(inline_lp);
                ImageView indicatorView = (ImageView) tmiv.findViewById(R.id.media_indicator);
                ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
                // After inflation the indicator is resized to 48dp on both sides inside the 90dp
                // cell.
                lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        activity.getResources().getDisplayMetrics());
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        activity.getResources().getDisplayMetrics());
                return tmiv;
            }

            // Drops both drawables so a hidden, reused cell does not keep old images.
            @Override
            public void clearView(View view) {
                ((ImageView) view.findViewById(R.id.media_image)).setImageDrawable(null);
                ((ImageView) view.findViewById(R.id.media_indicator)).setImageDrawable(null);
            }
        };

        showImages(container, urls.size(), showCalback);
    }

    private class ThumbClickListener implements View.OnClickListener {
        /**
         * Holds the media and its tweet, which openMedia needs when the cell is clicked.
         */
        private final MediaHelper.ContentMedia media;

        private final TwitStatus twit;

        public ThumbClickListener(MediaHelper.ContentMedia contentMedia, TwitStatus twit) {
            media = contentMedia;
            this.twit = twit;
        }

        @Override
        public void onClick(View v) {
            media.openMedia(activity, twit);
        }
    }

    public void displayAvatars(LinearLayout container, final ArrayList<TwitUser> users) {
        List<TwitUser> thisUsers;
        // In portrait on a large screen, more than two users are cut to the first two; 5 users
        // give 2 avatars. subList is a view over users.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && Tweetcaster.isLargeScreen && users.size() > 2) {
            thisUsers = users.subList(0, 2);
            Log.i("thumb avatars", "cropped");
        } else {
            thisUsers = users;
        }

        ShowImageCallback showCalback = new ShowImageCallback() {
            @Override
            public boolean isRightViewType(View view) {
                // Avatar cells are bare ImageViews, which is how a strip left over from media
                // cells is detected.
                return view instanceof ImageView;
            }

            @Override
            public void showMedia(int position, View view) {
                ImageView imageView = (ImageView) view;
                // Indexes the full users list, which matches thisUsers here because positions stay
                // below thisUsers.size().
                Tweetcaster.displayUserImage(users.get(position).getMediumPhoto(), imageView, false);
                // A click opens a profile only when there is a non-empty screen name; otherwise
                // the listener is cleared so a reused cell does not open the previous user.
                if (users.get(position).screen_name != null && users.get(position).screen_name.length() > 0) {
                    imageView.setOnClickListener(new AvatarClickListener(users.get(position).screen_name));
                } else {
                    imageView.setOnClickListener(null);
                }
            }

            @Override
            public View createView() {
                ImageView tmiv = new ImageView(activity);
                tmiv.setLayoutParams(inline_lp);
                return tmiv;
            }

            @Override
            public void clearView(View view) {
                ((ImageView) view).setImageDrawable(null);
            }
        };

        showImages(container, thisUsers.size(), showCalback);

    }

    /**
     * The per-layout hooks that showImages uses to test, build, fill and reset a child view.
     */
    private interface ShowImageCallback {
        boolean isRightViewType(View view);

        void showMedia(int position, View view);

        View createView();

        void clearView(View view);
    }

    private class AvatarClickListener implements View.OnClickListener {

        private final String userScreenName;

        public AvatarClickListener(String userScreenName) {
            this.userScreenName = userScreenName;
        }

        @Override
        public void onClick(View v) {
            // The popup is anchored to the clicked view and looks the profile up by screen name.
            ProfilePopupWindow window = new ProfilePopupWindow(activity, v, userScreenName);
            window.show();
        }
    }

    /**
     * Makes children count at least itemsCount, shows and fills the first itemsCount of them, and
     * hides the rest. With 4 existing children and 2 items, cells 0-1 are filled and cells 2-3 are
     * hidden, unhooked and cleared; with 1 child and 3 items, 2 cells are created first.
     */
    private void showImages(LinearLayout container, int itemsCount, ShowImageCallback showCallback) {
        if (itemsCount > 0) {
            container.setVisibility(View.VISIBLE);

            // Only the first child is checked, since every child in the strip was created by the
            // same callback.
            if (container.getChildCount() > 0
                    && !showCallback.isRightViewType(container.getChildAt(0))) {
                container.removeAllViews();
            }
            int child_count = container.getChildCount();
            int need_childs = itemsCount - child_count;
            if (need_childs > 0) {
                for (int i = 0; i < need_childs; ++i) {
                    View tmiv = showCallback.createView();
                    container.addView(tmiv);
                }
            }

            child_count = container.getChildCount();

            for (int i = 0; i < child_count; ++i) {
                View tmiv = container.getChildAt(i);
                if (i < itemsCount) {
                    tmiv.setVisibility(View.VISIBLE);
                    showCallback.showMedia(i, tmiv);

                } else {
                    tmiv.setVisibility(View.GONE);
                    tmiv.setOnClickListener(null);
                    showCallback.clearView(tmiv);
                }
            }

        } else {
            // With no items the strip is hidden and its children are left as they are.
            container.setVisibility(View.GONE);
        }
    }

}
