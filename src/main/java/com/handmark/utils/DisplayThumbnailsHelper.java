/*
 * Fills a LinearLayout with one preview view per media item or linked site, reusing the child
 * views already there. displayThumbs and displaySites both call displayThumbnails. Each passes its
 * own layout params and a static ItemMediaViewer that inflates, fills and clears a child view.
 * Children beyond the item count are hidden and cleared instead of removed, so a layout can be
 * reused for a tweet with fewer items.
 */
package com.handmark.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.twitapi.TwitStatus;

import java.util.ArrayList;

public class DisplayThumbnailsHelper {
	private final Activity activity;
	/**
	 * Preview thumbnails get a fixed 100dip height and weight 1. Site previews wrap their content.
	 */
	private final LinearLayout.LayoutParams inline_lp_preview;
	private final LinearLayout.LayoutParams inline_lp_site;

	private static ItemMediaViewer<View,MediaHelper.ContentMedia> imageViewer = new ItemMediaViewer<View,MediaHelper.ContentMedia>() {
		@Override
		void showData(Activity activity, MediaHelper.ContentMedia im, View view) {
			ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
			ImageView indicatorView = (ImageView) view.findViewById(R.id.media_indicator);
			String oauth = null;
			// OAuth-backed media get an authorization header built for the large preview link
			// before the image is requested.
			if (im instanceof MediaHelper.ContentMediaOauth){
				oauth = ((MediaHelper.ContentMediaOauth)im).createOauthHeader(im.getLargePreviewLink());
			}
			Tweetcaster.displayMediaImage(1, im, imageView, indicatorView, oauth, true, true, true);
		}
		@Override
		void removeData(View view) {
			ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
			imageView.setImageDrawable(null);
			ImageView indicatorView = (ImageView) view.findViewById(R.id.media_indicator);
			indicatorView.setImageDrawable(null);
		}
		@Override
		View getView(Activity activity, LinearLayout.LayoutParams layoutParams) {
			View itemView = activity.getLayoutInflater().inflate(R.layout.item_media, null);
			itemView.setLayoutParams(layoutParams);
			ImageView indicatorView = (ImageView) itemView.findViewById(R.id.media_indicator);
			ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
			// Makes the indicator 48dip square by changing its existing layout params in place.
			// For example, at density 2.0 it becomes 96 by 96 px.
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,activity.getResources().getDisplayMetrics());
			lp.height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,activity.getResources().getDisplayMetrics());
			return itemView;
		}
	};
	
	private static ItemMediaViewer<View,MediaHelper.ContentSite> siteViewer = new ItemMediaViewer<View,MediaHelper.ContentSite>() {
		@Override
		void showData(Activity activity,MediaHelper.ContentSite im, View view) {
			Tweetcaster.displaySitePreview(im.getSource(), activity, view);
		}
		@Override
		void removeData(View view) {
		}
		@Override
		View getView(Activity activity, LinearLayout.LayoutParams layoutParams) {
			View view = activity.getLayoutInflater().inflate(R.layout.tablet_site_preview, null);
			view.setLayoutParams(layoutParams);
			return view;
		}
	};
	
	public DisplayThumbnailsHelper(Activity activity){
		this.activity = activity;
		this.inline_lp_preview = createBaseLayoutParams(Helper.getDIP(100));
		this.inline_lp_preview.weight = 1;
		this.inline_lp_site = createBaseLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private LinearLayout.LayoutParams createBaseLayoutParams(int height){
		// Full width at the given height, centred, with 5dip margins on the left, right and bottom
		// and none on top.
		LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		inline_lp.gravity = Gravity.CENTER_HORIZONTAL;
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,this.activity.getResources().getDisplayMetrics());
		inline_lp.setMargins(margin, 0, margin, margin);
		return inline_lp;
	}

	public void displayThumbs(TwitStatus twit, ArrayList<MediaHelper.ContentMedia> mediaUrls, LinearLayout thumbs_layout) {
		// The tweet is passed along so that a tapped thumbnail can open its media together with
		// that tweet.
		displayThumbnails(twit,mediaUrls, thumbs_layout, this.inline_lp_preview, imageViewer);
	}
	public void displaySites(ArrayList<MediaHelper.ContentSite> sites, LinearLayout layout) {
		// Sites pass no tweet, and they get a click listener only if an item is also a
		// ContentMedia.
		displayThumbnails(null,sites,layout,this.inline_lp_site, siteViewer);
	}

	private <T extends View,E extends MediaHelper.Content> void displayThumbnails(TwitStatus twit, ArrayList<E> medias, LinearLayout layout, LinearLayout.LayoutParams layoutParams, ItemMediaViewer<T,E> viewer) {
		layout.setVisibility(View.VISIBLE);
		// Only missing children are added. For example, 3 items and 1 child adds 2 views. With 1
		// item and 3 children the value is -2, nothing is added and 2 children are hidden below.
		int need_childs = medias.size() - layout.getChildCount();

		if (need_childs > 0) {
			for (int i = 0; i < need_childs; i++) {
				layout.addView(viewer.getView(this.activity, layoutParams));
			}
		}

		int child_count = layout.getChildCount();
		for (int i = 0; i < child_count; i++) {
			// These casts assume that every child of the layout was created by this viewer's
			// getView.
			T view = (T) layout.getChildAt(i);
			if (i < medias.size()) {
				view.setVisibility(View.VISIBLE);
				E im = (E) medias.get(i);
				if (im instanceof MediaHelper.ContentMedia)
					view.setOnClickListener(new ItemMediaClickListener((MediaHelper.ContentMedia) im, twit));
				viewer.showData(this.activity, im, view);
			} else {
				view.setVisibility(View.GONE);
				// Hidden children drop their listener and content, so a stale view cannot open an
				// old item.
				view.setOnClickListener(null);
				viewer.removeData(view);
			}
		}

	}

	/**
	 * Strategy for one kind of preview: getView creates a child, showData fills it for an item,
	 * and removeData clears it when hidden.
	 */
	private static abstract class ItemMediaViewer<T extends View, E extends MediaHelper.Content>{
		abstract void showData(Activity activity, E im, T view);
		abstract void removeData(T view);
		abstract T getView(Activity activity, LinearLayout.LayoutParams layoutParams);
		
	}
	private class ItemMediaClickListener implements View.OnClickListener{
		private final MediaHelper.ContentMedia itemMedia;
		private final TwitStatus twit;
		public ItemMediaClickListener(MediaHelper.ContentMedia itemMedia, TwitStatus twit) {
			this.itemMedia = itemMedia;
			this.twit = twit;
		}
		@Override
		public void onClick(View v) {
			// Taps do nothing when the item has no source.
			if (itemMedia != null && itemMedia.getSource() != null)
				itemMedia.openMedia(DisplayThumbnailsHelper.this.activity, this.twit);
		}
	};
}
