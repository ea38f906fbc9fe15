/*
 * Fills LinearLayout containers with thumbnail views for tweet media, site previews and user
 * avatars, and reuses child views from one call to the next. The public methods choose visibility
 * from the previews preference and the input, then call displayThumbnails. That method grows a
 * container to the item count, binds each child through an ItemMediaViewer strategy, hides any
 * extra children and attaches a click listener that fits the item's kind. The viewers are static
 * and shared by all helper instances; the layout params belong to each instance and are built in
 * the constructor from display metrics. Clicks open the media, open a site in the in-app or an
 * external browser, or show a profile popup.
 */
package com.handmark.tweetcaster.tabletui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.handmark.media.MediaDisplayer;
import com.handmark.media.SitePreviewDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.WebActivity;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.MediaHelper.ContentMedia;
import com.handmark.utils.MediaHelper.ContentMediaOauth;
import com.handmark.utils.MediaHelper.ContentSite;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class DisplayThumbnailsHelper {
	
	private final Activity activity;
	
	/**
	 * For each kind of thumbnail, this one LayoutParams object is set on every child view of that
	 * kind.
	 */
	private final LayoutParams previewSmallLP;
	private final LayoutParams previewLargeLP;
	private final LayoutParams siteLP;
	private final LayoutParams avatarLP;
	
	/**
	 * These viewers are static and shared by every helper instance; each one holds only a layout
	 * id, or no state at all.
	 */
	private static ImageItemMediaViewer imageViewer = new ImageItemMediaViewer(R.layout.item_media);
	private static ImageItemMediaViewer imageLargeViewer = new ImageItemMediaViewer(R.layout.item_media_large);
	private static  ItemMediaViewer<View, ContentSite> siteViewer =  new ItemMediaViewer<View, ContentSite>() {

		@Override
		void showData(Activity activity, ContentSite im, View view) {
			SitePreviewDisplayer.displaySitePreview(im.getSource(), activity, view);
		}

		@Override
		void removeData(View view) {}

		@Override
		View getView(Activity activity, ViewGroup container, LayoutParams layoutParams) {
			View v = activity.getLayoutInflater().inflate(R.layout.tablet_site_preview, container, false);
			v.setLayoutParams(layoutParams);
			return v;
		}
	};
	
	private static  ItemMediaViewer<View, TwitUser> avatarsViewer =  new ItemMediaViewer<View, TwitUser>() {

		@Override
		void showData(Activity activity, TwitUser im, View view) {
			ImageView imageView = (ImageView) view;
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(im), imageView);
		}

		@Override
		void removeData(View view) {
			ImageView imageView = (ImageView) view;
			// Clearing the drawable stops a hidden avatar slot from keeping an old user's image.
			imageView.setImageDrawable(null);
		}

		@Override
		View getView(Activity activity, ViewGroup container, LayoutParams layoutParams) {
			// The avatar view is a bare ImageView, which is why showData and removeData cast the
			// view straight to ImageView.
			ImageView tmiv = new ImageView(activity);
			tmiv.setLayoutParams(layoutParams);
			return tmiv;
		}
	};
	
	public DisplayThumbnailsHelper(Activity activity) {
		this.activity = activity;
		
		previewSmallLP = createBaseLayoutParams(DensityHelper.dipsToPixels(100));
		// Only the small previews get weight 1, so several of them share the container's space.
		previewSmallLP.weight = 1;

		previewLargeLP = createBaseLayoutParams(DensityHelper.dipsToPixels(160));
		
		// Site previews take whatever height their content needs.
		siteLP = createBaseLayoutParams(WRAP_CONTENT);
		
		avatarLP = createAvatarsLayoutParams();
	}
	
	private LayoutParams createBaseLayoutParams(int height) {
		LayoutParams inline_lp = new LayoutParams(MATCH_PARENT, height);
		inline_lp.gravity = Gravity.CENTER_HORIZONTAL;

		// 5dip is converted to pixels, for example 10 px at a density of 2.0, and used as the
		// left, right and bottom margin with no top margin.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
		inline_lp.setMargins(margin, 0, margin, margin);
		
		return inline_lp;
	}
	
	private LayoutParams createAvatarsLayoutParams() {
		// getDimension returns pixels as a float, which is truncated to int here.
		int avatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_size);
		LayoutParams inline_lp = new LayoutParams(avatarSize, avatarSize);

		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
		inline_lp.setMargins(margin, 0, margin, margin);
		
		return inline_lp;
	}
	
	public void displayThumbs(TwitStatus twit, ArrayList<ContentMedia> mediaUrls, LinearLayout contS, LinearLayout contL) {
		// With previews off or no media, both containers are hidden and nothing is bound.
		if (AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.NONE || mediaUrls == null || mediaUrls.size() == 0) {
			contS.setVisibility(View.GONE);
			contL.setVisibility(View.GONE);
			return;
		}
		
		// Only the container that matches the mode is filled and the other is hidden.
		if (AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.SMALL) {
			contL.setVisibility(View.GONE);
			
			displayThumbnails(twit, mediaUrls, contS, previewSmallLP, imageViewer);
		} else
		if (AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.LARGE) {
			contS.setVisibility(View.GONE);
			
			displayThumbnails(twit, mediaUrls, contL, previewLargeLP, imageLargeViewer);
		}
	}
	
	public void displaySites(ArrayList<ContentSite> sites, LinearLayout layout, boolean isDisplay) {
		// Sites are shown only when the caller asks for them, previews are enabled and at least
		// one site exists.
		if (!isDisplay || AppPreferences.getPreviewsMode() == AppPreferences.PreviewsMode.NONE || sites == null || sites.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		displayThumbnails(null, sites, layout, siteLP, siteViewer);
	}
	
	public void displayAvatars(ArrayList<TwitUser> users, LinearLayout container) {
		List<TwitUser> thisUsers = users;
		// On a large screen in portrait, at most the first two avatars are shown; for example, 5
		// users display 2. subList is a view of users, not a copy.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && AppPreferences.isLargeScreen() && users.size() > 2)
			thisUsers = users.subList(0, 2);
		container.setVisibility(View.VISIBLE);
		displayThumbnails(null, thisUsers, container, avatarLP, avatarsViewer);
	}
	
	private <T extends View, E> void displayThumbnails(TwitStatus twit, List<E> medias, LinearLayout layout, LayoutParams layoutParams, ItemMediaViewer<T, E> viewer) {
		layout.setVisibility(View.VISIBLE);
		
    	// Children are only ever added, never removed. For example, a container with 3 children
    	// and 1 item gets no new views, and children 1 and 2 are hidden below.
    	int need_childs = medias.size() - layout.getChildCount();
    	if (need_childs > 0)
	    	for (int i = 0; i < need_childs; i++) {
	    		layout.addView(viewer.getView(activity, layout, layoutParams));
	    	}
	    int child_count = layout.getChildCount();
	    for (int i = 0; i < child_count; i++) { 
	    	// The unchecked cast requires that each container is only ever filled by a single
	    	// viewer kind, so that every child was created by this viewer's getView.
	    	T view = (T) layout.getChildAt(i);
	        
	    	if (i < medias.size()) {
	    		view.setVisibility(View.VISIBLE);
	
	    		E im = medias.get(i);
	    		// The listener is chosen by the item's runtime type; the tweet is passed only to
	    		// media clicks, and sites and avatars are called with twit null.
	    		if (im instanceof ContentMedia)
	    			view.setOnClickListener(new ItemMediaClickListener((ContentMedia) im, twit));
	    		if (im instanceof ContentSite)
	    			view.setOnClickListener(new ItemSiteClickListener((ContentSite) im));
	    		if (im instanceof TwitUser)
	    			view.setOnClickListener(new ItemAvatarClickListener(((TwitUser) im).screen_name));
	    		viewer.showData(activity, im, view);
	    	} 
	    	else {
	    		view.setVisibility(View.GONE);
	    		// An unused slot loses its listener so it no longer refers to an earlier item.
	    		view.setOnClickListener(null);
	    		viewer.removeData(view);
	    	}
	    }
		
	}
	
	private static abstract class ItemMediaViewer<T extends View, E>{
		abstract T getView(Activity context, ViewGroup container, LayoutParams layoutParams);
		abstract void showData(Activity context, E itemMedia, T view);
		abstract void removeData(T view);
	}
	
	
	private static class ImageItemMediaViewer extends ItemMediaViewer<View, ContentMedia> {

		private final int layoutId;
		
		public ImageItemMediaViewer(int layoutId) {
			this.layoutId = layoutId;
		}
		
		@Override
		void showData(Activity context, ContentMedia im, View view) {
			ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
			
			String oauth = null;
			// Only ContentMediaOauth items get an OAuth header, which is built for the large
			// preview link; other items load with oauth null.
			if (im instanceof ContentMediaOauth)
				oauth =  ((ContentMediaOauth) im).createOauthHeader(im.getLargePreviewLink());
			
			MediaDisplayer.displayThumbnailLarge(im, oauth, imageView);
		}

		@Override
		void removeData(View view) {
			ImageView imageView = (ImageView) view.findViewById(R.id.media_image);
			imageView.setImageDrawable(null);
			ImageView indicatorView = (ImageView) view.findViewById(R.id.media_indicator);
			indicatorView.setImageDrawable(null);
		}
		
		@Override
		View getView(Activity activity, ViewGroup container, LayoutParams layoutParams) {
			View tmiv =  activity.getLayoutInflater().inflate(layoutId, container, false);
			tmiv.setLayoutParams(layoutParams);
			
			ImageView indicatorView = (ImageView) tmiv.findViewById(R.id.media_indicator);
			
			ViewGroup.LayoutParams lp = indicatorView.getLayoutParams();
			
			// The media indicator is forced to a 48dip square by changing its existing
			// LayoutParams object in place.
			int size48dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
			lp.width = size48dip;
			lp.height = size48dip;
			
			return tmiv;
		}
		
		
		
	}
	

    private class ItemMediaClickListener implements OnClickListener {

    	private final ContentMedia itemMedia;
    	private final TwitStatus twit;
    	
    	public ItemMediaClickListener(ContentMedia itemMedia, TwitStatus twit){
    		this.itemMedia = itemMedia;
    		this.twit = twit;
    	}
    	
		@Override
		public void onClick(View v) {
			// Clicks on an item with no source do nothing.
			if (itemMedia == null || itemMedia.getSource() == null)
				return;
			itemMedia.openMedia(activity, twit);		
		}
    }
    
    private class ItemSiteClickListener implements OnClickListener {
    	
    	private final ContentSite site;
    	
    	public ItemSiteClickListener(ContentSite site){
    		this.site = site;
    	}
    	
		@Override
		public void onClick(View v) {
			
			boolean useExternal = true;
			// The "internal_browser_option" preference defaults to true, which opens WebActivity
			// with a "url" extra; false hands the link to an external ACTION_VIEW activity.
			if(AppPreferences.getBoolean("internal_browser_option", true)) {
				useExternal = false;
			}
	    	
			if (useExternal) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site.getSource())));
	    	} else {
	    		Intent web_intent = new Intent(activity, WebActivity.class);
	    		web_intent.putExtra("url", site.getSource());
	    		activity.startActivity(web_intent);
	    	}
		}
    }
    
    private class ItemAvatarClickListener implements OnClickListener {
    	
    	private final String userScreenName;
    	
    	public ItemAvatarClickListener(String userScreenName) {
    		this.userScreenName = userScreenName;
    	}
    	
		@Override
		public void onClick(View v) {
			// The popup is anchored to the clicked avatar view.
			ProfilePopupWindow window = new ProfilePopupWindow(activity, v, userScreenName);
			
			window.show();
		}
    	
    }
	
}
