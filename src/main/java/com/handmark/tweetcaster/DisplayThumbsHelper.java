/*
 * Fills LinearLayout containers with rows of images: media thumbnails from a tweet or a direct
 * message, or a strip of user avatars. Each public method builds a ShowImageCallback that can
 * create, fill and clear one child view. It passes that callback to showImages, which picks the
 * small or large container and sets their visibility. internalShowImages then reuses existing
 * children, adds any that are missing and hides the surplus. Three layout-param objects, measured
 * in dp once at construction, are shared by every child this helper creates.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class DisplayThumbsHelper {
	private final Activity activity;
	private final LinearLayout.LayoutParams inline_lp;
	private final LinearLayout.LayoutParams inline_lp_big;
	private final LinearLayout.LayoutParams inline_lp_small;

	public DisplayThumbsHelper(Activity activity) {
		this.activity = activity;
		inline_lp = getInlineLayoutParams();
		inline_lp_big = getInlineLayoutParamsBig();
		inline_lp_small = getInlineLayoutParamsSmall();
	}

	private LinearLayout.LayoutParams getInlineLayoutParams() {
		Resources r = activity.getResources();
		// A 54 dp square; at density 2.0 that is 108 px, with 10 px left and bottom margins, a 4
		// px right margin and no top margin.
		int inline_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, r.getDisplayMetrics());
		LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(inline_width, inline_width);
		int left_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		int right_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
		inline_lp.setMargins(left_margin, 0, right_margin, left_margin);
		return inline_lp;
	}

	private LinearLayout.LayoutParams getInlineLayoutParamsSmall() {
		Resources r = activity.getResources();
		// A 38 dp square for small avatars, with a 5 dp margin on every side except the left.
		int inline_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics());
		LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(inline_width, inline_width);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		inline_lp.setMargins(0, margin, margin, margin);
		return inline_lp;
	}

	private LinearLayout.LayoutParams getInlineLayoutParamsBig() {
		Resources r = activity.getResources();
		int inline_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
		// Large thumbnails fill the width at a fixed 120 dp height, with only a 5 dp bottom
		// margin.
		LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, inline_width);
		int bottom_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		inline_lp.setMargins(0, 0, 0, bottom_margin);
		return inline_lp;
	}

	public void displayThumbs(LinearLayout container, LinearLayout containerBig, final ViewGroup parent, final TwitStatus twit, boolean big) {
		// With previews off, both containers are hidden and no media is extracted.
		if (AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.NONE) {
			if (container != null) {
				container.setVisibility(View.GONE);
			}
			if (containerBig != null) {
				containerBig.setVisibility(View.GONE);
			}
		} else {
			// Either the caller's big flag or the LARGE preview setting selects the large
			// container, the large item layout and large thumbnails together.
			final boolean internalBig = big || AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.LARGE;
			final ArrayList<MediaHelper.ContentMedia> urls = MediaHelper.extractMedias(twit.getDisplayedTweet().text, twit.getDisplayedTweet().entities);
			ShowImageCallback showCalback = new ShowImageCallback() {

				@Override
				public boolean isRightViewType(View view) {
					// Requiring both ids tells this callback's children apart from plain
					// ImageViews left by the message or avatar paths, so internalShowImages
					// rebuilds rather than casting the wrong view.
					return view.findViewById(R.id.media_image) != null && view.findViewById(R.id.media_indicator) != null;
				}

				@Override
				public void showMedia(int position, View view) {
					ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
					if (internalBig) {
						MediaDisplayer.displayThumbnailLarge(urls.get(position), null, imageView);
					} else {
						MediaDisplayer.displayThumbnailSmall(urls.get(position), null, imageView);
					}
					// The listener is replaced on each fill because a reused view may now show a
					// different item.
					imageView.setOnClickListener(new ThumbClickListener(urls.get(position), twit));
				}

				@Override
				public View createView() {
					View tmiv = activity.getLayoutInflater().inflate(internalBig ? R.layout.item_media_large : R.layout.item_media, parent, false);
					tmiv.setLayoutParams(internalBig ? inline_lp_big : inline_lp);
					if (internalBig) {
						ImageView indicatorView = (ImageView) tmiv.findViewById(R.id.media_indicator);
						ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
						// Only the large layout resizes its media indicator, to 72 dp square; the
						// small layout keeps the indicator size from its XML.
						lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, activity.getResources().getDisplayMetrics());
						lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, activity.getResources().getDisplayMetrics());
					}
					return tmiv;
				}

				@Override
				public void clearView(View view) {
					((ImageView) view.findViewById(R.id.media_image)).setImageDrawable(null);
					((ImageView) view.findViewById(R.id.media_indicator)).setImageDrawable(null);
				}
			};

			showImages(container, containerBig, urls.size(), showCalback, internalBig);
		}
	}

	public void displayThumbsInMessages(LinearLayout container, final TwitMessage message) {
		if (AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.NONE) {
			if (container != null) {
				container.setVisibility(View.GONE);
			}
		} else {

			final ArrayList<MediaHelper.ContentMedia> urls = MediaHelper.extractMedias(message.text, message.entities);
			ShowImageCallback showCalback = new ShowImageCallback() {

				@Override
				public boolean isRightViewType(View view) {
					return view instanceof ImageView;
				}

				@Override
				public void showMedia(int position, View view) {
					ImageView imageView = (ImageView) view;
					String thumbUrl = urls.get(position).getThumbLink();
					// Media that carries OAuth gets a header built for its thumbnail URL; other
					// media load with a null header.
					String oauth = null;
					if (urls.get(position) instanceof MediaHelper.ContentMediaOauth) {
						oauth = ((MediaHelper.ContentMediaOauth) urls.get(position)).createOauthHeader(thumbUrl);
					}
					MediaDisplayer.displayThumbnailSmall(urls.get(position), oauth, imageView);
					// Passes null for the tweet, since this path has only a message.
					imageView.setOnClickListener(new ThumbClickListener(urls.get(position), null));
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

			// Messages always take the small-container path.
			showImages(container, null, urls.size(), showCalback, false);
		}
	}

	public void displayAvatars(LinearLayout container, final ArrayList<TwitUser> users) {
		displayAvatars(container, users, false);
	}

	public void displayAvatars(LinearLayout container, final ArrayList<TwitUser> users, final boolean small) {
		ShowImageCallback showCalback = new ShowImageCallback() {

			@Override
			public boolean isRightViewType(View view) {
				return view instanceof ImageView;
			}

			@Override
			public void showMedia(int position, View view) {
				ImageView imageView = (ImageView) view;
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(users.get(position)), imageView);
				// Only users with a non-empty screen name get a click listener; otherwise any
				// listener left from the view's previous user is cleared.
				if (users.get(position).screen_name != null && users.get(position).screen_name.length() > 0) {
					imageView.setOnClickListener(new AvatarClickListener(users.get(position).screen_name));
				} else {
					imageView.setOnClickListener(null);
				}
			}

			@Override
			public View createView() {
				ImageView tmiv = new ImageView(activity);
				tmiv.setLayoutParams(small ? inline_lp_small : inline_lp);
				return tmiv;
			}

			@Override
			public void clearView(View view) {
				((ImageView) view).setImageDrawable(null);
			}
		};

		// Avatars ignore the previews setting and always use the small-container path.
		showImages(container, null, users.size(), showCalback, false);
	}

	private void showImages(LinearLayout container, LinearLayout containerBig, int itemsCount, ShowImageCallback showCallback, boolean big) {
		if (itemsCount > 0) {
			// Goes on only when the container for the chosen mode exists (container for small,
			// containerBig for large); otherwise neither container is touched.
			if ((big || container != null) && (!big || containerBig != null)) {
				if (big) {
					if (container != null) {
						container.setVisibility(View.GONE);
					}
					containerBig.setVisibility(View.VISIBLE);
					// From here the large container is the one that gets filled.
					container = containerBig;
					internalShowImages(container, itemsCount, showCallback);
				} else {
					if (containerBig != null) {
						containerBig.setVisibility(View.GONE);
					}
					container.setVisibility(View.VISIBLE);
					internalShowImages(container, itemsCount, showCallback);
				}
			}
		} else {
			// With no items, both containers are hidden whatever the mode.
			if (container != null) {
				container.setVisibility(View.GONE);
			}
			if (containerBig != null) {
				containerBig.setVisibility(View.GONE);

			}
		}
	}

	private void internalShowImages(LinearLayout container, int itemsCount, ShowImageCallback showCallback) {
		// Only the first child is checked, on the basis that a container holds one kind of view; a
		// mismatch clears the whole container so no callback touches a foreign view.
		if (container.getChildCount() > 0 && (!showCallback.isRightViewType(container.getChildAt(0)))) {
			container.removeAllViews();
		}

		int child_count = container.getChildCount();
		// With 2 existing children and 5 items, 3 views are created; with 4 children and 2 items,
		// none are created.
		int need_childs = itemsCount - child_count;
		if (need_childs > 0) {
			for (int i = 0; i < need_childs; i++) {
				View tmiv = showCallback.createView();
				container.addView(tmiv);
			}
		}
		child_count = container.getChildCount();
		// Surplus children are hidden and cleared rather than removed, so a later call with more
		// items can reuse them. For example, 4 children and 2 items leave children 2 and 3 hidden,
		// with no image and no click listener.
		for (int i = 0; i < child_count; i++) {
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
	}

	/**
	 * Each callback closes over one call's items: isRightViewType decides whether existing
	 * children can be reused, createView makes a new child, showMedia fills the child at a
	 * position and clearView empties a hidden child.
	 */
	private interface ShowImageCallback {
		public boolean isRightViewType(View view);

		public View createView();

		public void clearView(View view);

		public void showMedia(int position, View view);
	}

	/**
	 * Opens the media in the helper's activity; the tweet is null for message thumbnails.
	 */
	private class ThumbClickListener implements View.OnClickListener {
		private final MediaHelper.ContentMedia media;
		private final TwitStatus twit;

		public ThumbClickListener(MediaHelper.ContentMedia media, TwitStatus twit) {
			this.media = media;
			this.twit = twit;
		}

		@Override
		public void onClick(View v) {
			media.openMedia(activity, twit);
		}
	}

	/**
	 * Starts ProfileActivity with the stored screen name under the
	 * com.handmark.tweetcaster.screen_name extra.
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private final String userScreenName;

		public AvatarClickListener(String userScreenName) {
			this.userScreenName = userScreenName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ProfileActivity.class);
			intent.putExtra("com.handmark.tweetcaster.screen_name", userScreenName);
			activity.startActivity(intent);
		}
	}
}
