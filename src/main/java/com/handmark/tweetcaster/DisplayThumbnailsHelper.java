/*
 * Fills container views in a tweet row with thumbnail views for media, site previews and user
 * avatars, and handles taps on them. Each public display method gets its items, either from
 * MediaHelper extraction of a status or message or from a user list passed in. It decides from the
 * previews preference which container to show, then hands the list, the container and a viewer
 * strategy to the generic displayThumbnails. That method grows the container's children to fit and
 * binds each item, storing the item as the view's tag. The shared click listener later reads that
 * tag to open the media, the site or the profile. The viewers are built once in the constructor
 * with precomputed LayoutParams, and every view a viewer creates gets that same params object.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.media.SitePreviewDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class DisplayThumbnailsHelper {

    /**
     * Reads the tag that displayThumbnails set on the tapped child, and ignores a view with no
     * tag. Media opens itself. A site opens in an external browser or in the in-app WebActivity,
     * depending on the preference. A user opens a popup on the tablet UI and ProfileActivity
     * otherwise.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof MediaHelper.ContentMedia) {
                MediaHelper.ContentMedia mediaPreview = (MediaHelper.ContentMedia) tag;
                mediaPreview.openMedia(activity);
            } else if (tag instanceof MediaHelper.ContentSite) {
                activity.startActivity(AppPreferences.isUseExternalBrowser() ?
                        new Intent(Intent.ACTION_VIEW, Uri.parse(((MediaHelper.ContentSite)tag).source)) :
                        WebActivity.getOpenIntent(activity, ((MediaHelper.ContentSite)tag).source));
            } else if (tag instanceof TwitUser) {
                TwitUser tu = (TwitUser) tag;
                // Users with a null screen name are ignored, since both profile targets are opened
                // by screen name.
                if (tu.screen_name != null) {
                    if (AppPreferences.isTabletUI()) {
                        new ProfilePopupWindow(activity, v, tu.screen_name).show();
                    } else {
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, tu.screen_name));
                    }
                }
            }
        }
    };

    /**
     * Each viewer pairs one way of building a child view with fixed LayoutParams; a container
     * should only ever be filled through one viewer, because the viewers cast children to the view
     * type they created.
     */
    private final ImageItemMediaViewer imageViewerPhoneSmall;
    private final ImageItemMediaViewer imageViewerPhoneLarge;
    // tablet ui
    private final ImageItemMediaViewer imageViewerTabletSmall;
    private final ImageItemMediaViewer imageViewerTabletLarge;
    private final SitesViewerTablet sitesViewerTablet;
    private final AvatarsViewer avatarsViewerTablet;
    // avatars
    private final AvatarsViewer avatarsViewerPhoneNormal;
    private final AvatarsViewer avatarsViewerPhoneSmall;

    private final FragmentActivity activity;

    public DisplayThumbnailsHelper(FragmentActivity activity) {
        this.activity = activity;
        imageViewerPhoneSmall = new ImageItemMediaViewer(activity, createNormalLayoutParamsPhone(), R.layout.item_media, false);
        imageViewerPhoneLarge = new ImageItemMediaViewer(activity, createLargeLayoutParamsPhone(), R.layout.item_media_large, true);
        // The tablet small viewer still passes true for isLarge, so it loads large thumbnails into
        // the 100dp-high item_media layout.
        imageViewerTabletSmall = new ImageItemMediaViewer(activity, createImageLayoutParamsTabletSmall(), R.layout.item_media, true);
        imageViewerTabletLarge = new ImageItemMediaViewer(activity, createImageLayoutParamsTabletLarge(), R.layout.item_media_large, true);
        sitesViewerTablet = new SitesViewerTablet(activity, createSiteLayoutParamsTablet());
        avatarsViewerTablet = new AvatarsViewer(activity, createAvatarLayoutParamsTablet());
        // Phone avatars reuse the 54dp-square params of small phone media thumbnails.
        avatarsViewerPhoneNormal = new AvatarsViewer(activity, createNormalLayoutParamsPhone());
        avatarsViewerPhoneSmall = new AvatarsViewer(activity, createSmallLayoutParamsPhone());
    }

    /**
     * Full width, 160dp high, centered, with 5dp margins on the left, right and bottom and none on
     * top.
     */
    private LinearLayout.LayoutParams createImageLayoutParamsTabletLarge() {
        int heightPx = DensityHelper.dipsToPixels(activity, 160);
        LinearLayout.LayoutParams res = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightPx);
        res.gravity = Gravity.CENTER_HORIZONTAL;
        int sideMargin = DensityHelper.dipsToPixels(activity, 5);
        res.setMargins(sideMargin, 0, sideMargin, sideMargin);
        return res;
    }

    /**
     * Same as the large tablet params but 100dp high, with weight 1.0 so the parent LinearLayout
     * can share spare space among sibling thumbnails.
     */
    private LinearLayout.LayoutParams createImageLayoutParamsTabletSmall() {
        int heightPx = DensityHelper.dipsToPixels(activity, 100);
        LinearLayout.LayoutParams res = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, heightPx);
        res.gravity = Gravity.CENTER_HORIZONTAL;
        res.weight = 1.0f;
        int sideMargin = DensityHelper.dipsToPixels(activity, 5);
        res.setMargins(sideMargin, 0, sideMargin, sideMargin);
        return res;
    }

    private LinearLayout.LayoutParams createSiteLayoutParamsTablet() {
        int sideMargin = DensityHelper.dipsToPixels(activity, 5);
        LinearLayout.LayoutParams res = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        res.gravity = Gravity.CENTER_HORIZONTAL;
        res.setMargins(sideMargin, 0, sideMargin, sideMargin);
        return res;
    }

    /**
     * getDimension already returns pixels for avatar_size; the cast truncates the fraction, and
     * the avatar is a square of that size with 5dp margins except on top.
     */
    private LinearLayout.LayoutParams createAvatarLayoutParamsTablet() {
        int avatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_size);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        int sideMargin = DensityHelper.dipsToPixels(activity, 5);
        parentParams.setMargins(sideMargin, 0, sideMargin, sideMargin);
        return parentParams;
    }

    /**
     * A 54dp square with 5dp left and bottom margins, a 2dp right margin and no top margin.
     */
    private LinearLayout.LayoutParams createNormalLayoutParamsPhone() {
        final int size = DensityHelper.dipsToPixels(activity, 54);
        final int doubleMargin = DensityHelper.dipsToPixels(activity, 5);
        final int rightMargin = DensityHelper.dipsToPixels(activity, 2);

        final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(size, size);
        parentParams.setMargins(doubleMargin, 0, rightMargin, doubleMargin);
        return parentParams;
    }

    /**
     * A 38dp square with no left margin, so the first avatar lines up with the container's edge,
     * and 5dp on the other three sides.
     */
    private LinearLayout.LayoutParams createSmallLayoutParamsPhone() {
        final int size = DensityHelper.dipsToPixels(activity, 38);
        final int margin = DensityHelper.dipsToPixels(activity, 5);

        final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(size, size);
        parentParams.setMargins(0, margin, margin, margin);
        return parentParams;
    }

    /**
     * Full width and 120dp high, with only a 5dp bottom margin.
     */
    private LinearLayout.LayoutParams createLargeLayoutParamsPhone() {
        final int height = DensityHelper.dipsToPixels(activity, 120);
        final int margin = DensityHelper.dipsToPixels(activity, 5);

        final LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        parentParams.setMargins(0, 0, 0, margin);
        return parentParams;
    }

    /**
     * forceLarge lets the caller show the large container and large thumbnails even when the
     * preference is the small mode.
     */
    public void displayThumbsPhone(TwitStatus twit, ViewGroup contS, ViewGroup contL, boolean forceLarge) {
        final ArrayList<MediaHelper.ContentMedia> allYoutubeUrls =
                MediaHelper.extractMedias(twit);
        displayThumbsPhone(allYoutubeUrls, contS, contL, forceLarge);
    }

    /**
     * Direct messages never force large previews; they follow the preference alone.
     */
    public void displayThumbsPhone(TwitMessage message, ViewGroup contS, ViewGroup contL) {
        final ArrayList<MediaHelper.ContentMedia> allYoutubeUrls =
                MediaHelper.extractMedias(message);
        displayThumbsPhone(allYoutubeUrls, contS, contL, false);
    }

    private void displayThumbsPhone(ArrayList<MediaHelper.ContentMedia> mediaUrls, ViewGroup contS, ViewGroup contL, boolean forceLarge) {
        // PREVIEWS_MODE_NONE hides both containers. A null or empty media list does too.
        boolean needShow = AppPreferences.getPreviewsMode() != AppPreferences.PREVIEWS_MODE_NONE
                && mediaUrls != null && mediaUrls.size() > 0;
        // forceLarge overrides the preference. Otherwise only PREVIEWS_MODE_LARGE uses the large container
        // and viewer.
        boolean isLarge = forceLarge || AppPreferences.getPreviewsMode() == AppPreferences.PREVIEWS_MODE_LARGE;
        ViewHelper.setVisibleOrGone(contS, needShow && !isLarge);
        ViewHelper.setVisibleOrGone(contL, needShow && isLarge);
        if (!needShow) {
            return;
        }
        // The container and the viewer are chosen by the same flag so that small views never land
        // in the large container. Example: in large mode with two media items, contS is gone,
        // contL is visible, and it receives two item_media_large views.
        displayThumbnails(mediaUrls, !isLarge ? contS : contL, isLarge ? imageViewerPhoneLarge : imageViewerPhoneSmall);
    }

    public void displayThumbsTablet(TwitStatus twit, ViewGroup contS, ViewGroup contL) {
        final ArrayList<MediaHelper.ContentMedia> allYoutubeUrls =
                MediaHelper.extractMedias(twit);
        displayThumbsTablet(allYoutubeUrls, contS, contL);
    }

    public void displayThumbsTablet(TwitMessage message, ViewGroup contS, ViewGroup contL) {
        final ArrayList<MediaHelper.ContentMedia> allYoutubeUrls =
                MediaHelper.extractMedias(message);
        displayThumbsTablet(allYoutubeUrls, contS, contL);
    }

    /**
     * Same decision as the phone path, but without a forceLarge override.
     */
    private void displayThumbsTablet(ArrayList<MediaHelper.ContentMedia> mediaUrls, ViewGroup contS, ViewGroup contL) {
        boolean needShow = AppPreferences.getPreviewsMode() != AppPreferences.PREVIEWS_MODE_NONE
                && mediaUrls != null && mediaUrls.size() > 0;
        boolean isLarge = AppPreferences.getPreviewsMode() == AppPreferences.PREVIEWS_MODE_LARGE;
        ViewHelper.setVisibleOrGone(contS, needShow && !isLarge);
        ViewHelper.setVisibleOrGone(contL, needShow && isLarge);
        if (!needShow) {
            return;
        }
        displayThumbnails(mediaUrls, !isLarge ? contS : contL, isLarge ? imageViewerTabletLarge : imageViewerTabletSmall);
    }

    /**
     * isDisplay lets the caller suppress site previews entirely; they also stay hidden when
     * previews are off or the status has no sites.
     */
    public void displaySitesTablet(TwitStatus twit, ViewGroup cont, boolean isDisplay) {
        final ArrayList<MediaHelper.ContentSite> allSites = MediaHelper.extractSites(twit);
        final boolean needShow = isDisplay &&
                AppPreferences.getPreviewsMode() != AppPreferences.PREVIEWS_MODE_NONE && allSites != null && allSites.size() > 0;
        ViewHelper.setVisibleOrGone(cont, needShow);
        if (!needShow) {
            return;
        }
        displayThumbnails(allSites, cont, sitesViewerTablet);
    }

    /**
     * In portrait on a large screen, a list of more than two users is cut to its first two. For
     * example, 5 users give 2 bound avatars, and any surplus children are hidden. The container is
     * shown even for an empty list.
     */
    public void displayAvatarsTablet(ArrayList<TwitUser> list, ViewGroup container) {
        boolean isLargeAndManyUsers = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && AppPreferences.isLargeScreen() && list.size() > 2;
        ViewHelper.setVisibleOrGone(container, true);
        displayThumbnails(isLargeAndManyUsers ? list.subList(0, 2) : list, container, avatarsViewerTablet);
    }

    /**
     * The container is made visible unconditionally, so an empty list leaves it visible with every
     * child hidden.
     */
    public void displayAvatarsPhone(ArrayList<TwitUser> users, ViewGroup container) {
        ViewHelper.setVisibleOrGone(container, true);
        displayThumbnails(users, container, avatarsViewerPhoneNormal);
    }

    public void displayAvatarsPhoneSmall(List<TwitUser> users, ViewGroup container) {
        ViewHelper.setVisibleOrGone(container, true);
        displayThumbnails(users, container, avatarsViewerPhoneSmall);
    }

    /**
     * Child views are reused across calls: new children are created only for items beyond the
     * current child count, and none are ever removed. For example, 3 children and 1 item give no
     * new views, bind child 0, and hide and clear children 1 and 2. With 1 child and 4 items, 3
     * new views are appended. medias must be non-null.
     */
    private <E> void displayThumbnails(final List<E> medias, ViewGroup layout, ItemMediaViewer<E> viewer) {
        {
            // This goes negative when the layout already has enough children, and then the loop
            // adds nothing.
            final int needChilds = medias.size() - layout.getChildCount();

            for (int i = 0; i < needChilds; i++) {
                final View view = viewer.getView(layout);
                // The listener is attached once, when the view is created; later rebinding only
                // changes the tag that it reads.
                view.setOnClickListener(clickListener);
                layout.addView(view);
            }
        }
        {
            final int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = layout.getChildAt(i);
                final boolean isNeedShow = i < medias.size();
                ViewHelper.setVisibleOrGone(view, isNeedShow);
                if (!isNeedShow) {
                    // Clearing a hidden child keeps old content out of view if the child is shown
                    // again; its old tag stays, but a GONE view gets no taps.
                    viewer.removeData(view);
                    continue;
                }
                final E im = medias.get(i);
                // The tag must be set before any tap, because the click listener decides what to
                // open from it alone.
                view.setTag(im);
                viewer.showData(im, view);
            }
        }
    }

    /**
     * The base class of the strategies. getView creates an unbound child with the shared params,
     * showData binds one item into a child, and removeData clears a child that has been hidden. It
     * keeps the activity for inflating and creating views.
     */
    private static abstract class ItemMediaViewer<E> {
        private final Activity activity;
        private final LinearLayout.LayoutParams layoutParams;

        public ItemMediaViewer(Activity activity, LinearLayout.LayoutParams layoutParams) {
            this.activity = activity;
            this.layoutParams = layoutParams;
        }

        abstract void showData(E im, View view);

        abstract View getView(ViewGroup container);

        abstract void removeData(View view);

        protected Activity getActivity() {
            return activity;
        }

        protected LinearLayout.LayoutParams getLayoutParams() {
            return layoutParams;
        }
    }

    private static class ImageItemMediaViewer extends ItemMediaViewer<MediaHelper.ContentMedia> {
        private final int layoutId;
        private final boolean isLarge;

        public ImageItemMediaViewer(Activity activity, LinearLayout.LayoutParams layoutParams, int layoutId, boolean isLarge) {
            super(activity, layoutParams);
            this.layoutId = layoutId;
            this.isLarge = isLarge;
        }

        @Override
        View getView(ViewGroup container) {
            // The view is inflated without attaching it, because displayThumbnails adds it itself;
            // its params are then replaced by the viewer's.
            View result = getActivity().getLayoutInflater().inflate(layoutId, container, false);
            result.setLayoutParams(getLayoutParams());
            return result;
        }

        @Override
        void showData(MediaHelper.ContentMedia im, View view) {
            // The cast needs the root of the inflated layout to be an ImageView. The isLarge flag
            // picks the large or small thumbnail, and the item's needOauth flag is passed through.
            if (isLarge) {
                MediaDisplayer.displayThumbnailLarge(im, im.needOauth, (ImageView) view);
            } else {
                MediaDisplayer.displayThumbnailSmall(im, im.needOauth, (ImageView) view);
            }
        }

        @Override
        void removeData(View view) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * Site previews come from the tablet_site_preview layout. removeData does nothing, so a hidden
     * preview keeps its last content until it is bound again.
     */
    private static class SitesViewerTablet extends ItemMediaViewer<MediaHelper.ContentSite> {

        public SitesViewerTablet(Activity activity, LinearLayout.LayoutParams layoutParams) {
            super(activity, layoutParams);
        }

        @Override
        View getView(ViewGroup container) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.tablet_site_preview, container, false);
            view.setLayoutParams(getLayoutParams());
            return view;
        }

        @Override
        void showData(MediaHelper.ContentSite im, View view) {
            // Only the site's source URL is used to fill the preview.
            SitePreviewDisplayer.displaySitePreview(im.source, view);
        }

        @Override
        void removeData(View view) {
        }
    }

    /**
     * Avatars are plain ImageViews created in code rather than inflated, each given the viewer's
     * square LayoutParams.
     */
    private static class AvatarsViewer extends ItemMediaViewer<TwitUser> {
        public AvatarsViewer(Activity activity, LinearLayout.LayoutParams layoutParams) {
            super(activity, layoutParams);
        }

        @Override
        View getView(ViewGroup container) {
            final ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(getLayoutParams());
            return imageView;
        }

        @Override
        void showData(TwitUser im, View view) {
            // UserHelper picks the avatar URL for the user, and MediaDisplayer loads it into the
            // ImageView.
            final String url = UserHelper.getDensitiesAvatarUrl(im);
            MediaDisplayer.displayUserImage(url, (ImageView) view);
        }

        @Override
        void removeData(View view) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
