/*
 * Adapts a list of DataListItem rows into list views for tweet timelines, search results,
 * interaction summaries and the tweet details screen. Tweet rows go to a ListItemFiller picked
 * once from the layout type: TABLET gets the tablet filler and every other type the phone filler,
 * except that TABLET_DASH rows skip the filler and bind a compact tweet view here. Every other row
 * kind is inflated here, caches its child views in a holder kept in the view tag, and rebinds that
 * holder when the list recycles the view. The public setters pass flags to whichever filler is in
 * use, and some refresh the list so visible rows pick up the change. The layout type, filler,
 * thumbnail helper and details listener are fixed in the constructor and shared by every bind.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.PhoneTweetDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletTweetDataListItemFiller;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class TweetsAdapter extends BaseDataListItemsAdapter {

	/**
	 * Layout modes passed as the type argument; PHONE against any other value also decides phone
	 * or tablet layouts and font sizes for the interaction rows.
	 */
	public static final int PHONE = 10;
	public static final int TABLET = 20;
	public static final int TABLET_DASH = 30;

	/**
	 * View type ids returned by getNormalItemViewType; tweet rows are split into own, mention and
	 * plain so the list recycles each kind only into rows of the same kind.
	 */
	private static final int VIEW_TYPE_TWEET = 3;
	private static final int VIEW_TYPE_MY_TWEET = 4;
	private static final int VIEW_TYPE_MENTION_TWEET = 5;
	private static final int VIEW_TYPE_ZIP = 6;
	private static final int VIEW_TYPE_LOADING_FOR_SEARCH = 7;
	private static final int VIEW_TYPE_LOAD_MORE_FOR_SEARCH = 8;
	private static final int VIEW_TYPE_INTERACTION_FOLLOWERS = 9;
	private static final int VIEW_TYPE_INTERACTION_RETWEETED_TWEET = 11;
	private static final int VIEW_TYPE_NEARBY_STATUS = 12;
	private static final int VIEW_TYPE_TWEET_DETAILS_MENU = 13;
	private static final int VIEW_TYPE_TWEET_DETAILS_GEO = 14;
	private static final int VIEW_TYPE_TWEET_DETAILS_FAV_AND_RTS_COUNT = 15;
	private static final int VIEW_TYPE_TWEET_DETAILS_WHO_RETWEETED = 16;
	private static final int VIEW_TYPE_TWEET_DETAILS_TITLE = 17;
	private static final int VIEW_TYPE_GAP = 18;
	private static final int VIEW_TYPE_INTERACTION_STARRED_TWEET = 10;
	/**
	 * Count reported to the base adapter through getNormalViewTypeCount.
	 */
	private static final int VIEW_TYPE_COUNT = 16;

	/**
	 * Binds tweet rows for every type except TABLET_DASH; its concrete class decides which of the
	 * public setters below have any effect.
	 */
	private final ListItemFiller<DataListItem.Tweet> tweetListItemFiller;
	private final DisplayThumbnailsHelper thumbsShower;
	/**
	 * Shared by the reply, retweet, favorite, zip, delete and more buttons and by the retweet and
	 * favorite count labels in details rows; null when built through a constructor that takes no
	 * listener.
	 */
	private final View.OnClickListener tweetDetailsButtonClickListener;

	/**
	 * One of PHONE, TABLET or TABLET_DASH; any value other than TABLET gets the phone filler,
	 * including TABLET_DASH, whose tweet rows never use it.
	 */
	private final int type;

	/**
	 * Main constructor; the other three call it, passing false for showRetweetsCount and null for
	 * the listener when those arguments are left out.
	 */
	public TweetsAdapter(FragmentActivity activity, int type, boolean showRetweetsCount, View.OnClickListener tweetDetailsButtonClickListener) {
		super(activity);
		setEmptyText(activity.getString(R.string.no_tweets_in_this_timeline));
		this.type = type;
		// The tablet filler also gets this adapter as an argument, while the phone filler gets
		// only the activity and the flag.
		this.tweetListItemFiller = type == TweetsAdapter.TABLET ?
						new TabletTweetDataListItemFiller(activity, this, showRetweetsCount) :
						new PhoneTweetDataListItemFiller(activity, showRetweetsCount);

		this.thumbsShower = new DisplayThumbnailsHelper(activity);
		this.tweetDetailsButtonClickListener = tweetDetailsButtonClickListener;
	}

	public TweetsAdapter(FragmentActivity activity, int type, View.OnClickListener tweetDetailsButtonClickListener) {
		this(activity, type, false, tweetDetailsButtonClickListener);
	}

	public TweetsAdapter(FragmentActivity activity, int type, boolean showRetweetsCount) {
		this(activity, type, showRetweetsCount, null);
	}

	public TweetsAdapter(FragmentActivity activity, int type) {
		this(activity, type, false, null);
	}

	/**
	 * The flag is applied only when the phone filler is in use and is ignored for TABLET. It is
	 * set before setData so it is already in place when the new list arrives.
	 */
	public void setDataAndForceShowLargeThumbnails(ArrayList<? extends DataListItem> data, boolean forceShowLargeThumnails) {
		if (tweetListItemFiller instanceof PhoneTweetDataListItemFiller) {
			((PhoneTweetDataListItemFiller) tweetListItemFiller).setForceShowLargeThumbnails(forceShowLargeThumnails);
		}
		setData(data);
	}

	/**
	 * The tablet counterpart of the method above: the site-preview flag reaches only the tablet
	 * filler and is set before the data is replaced.
	 */
	public void setDataAndShowSitesPreviews(ArrayList<? extends DataListItem> data, boolean showSitesPreviews) {
		if (tweetListItemFiller instanceof TabletTweetDataListItemFiller) {
			((TabletTweetDataListItemFiller) tweetListItemFiller).setShowSitePreviews(showSitesPreviews);
		}
		setData(data);
	}

	/**
	 * Only changes tablet filler state and does not refresh the list, so the new value shows as
	 * rows are next bound.
	 */
	public void setCanDeleteTweet(boolean value) {
		if (tweetListItemFiller instanceof TabletTweetDataListItemFiller) {
			((TabletTweetDataListItemFiller) tweetListItemFiller).setCanDeleteTweet(value);
		}
	}

	/**
	 * Either filler gets the id. notifyDataSetChanged then rebinds the visible rows so the marking
	 * shows at once and not only after scrolling.
	 */
	public void setMarketTweetId(long id) {
		if (tweetListItemFiller instanceof PhoneTweetDataListItemFiller) {
			((PhoneTweetDataListItemFiller) tweetListItemFiller).setMarketTweetId(id);
		} else if (tweetListItemFiller instanceof TabletTweetDataListItemFiller) {
			((TabletTweetDataListItemFiller) tweetListItemFiller).setMarketTweetId(id);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the tablet filler keeps click state, but the list is refreshed in both modes.
	 */
	public void onTweetClicked(long id) {
		if (tweetListItemFiller instanceof TabletTweetDataListItemFiller) {
			((TabletTweetDataListItemFiller) tweetListItemFiller).onTweetClicked(id);
		}
		notifyDataSetChanged();
	}

	/**
	 * Tweet rows use the tweet id as their row id, so a tweet keeps its id when newer items push
	 * it down; every other row falls back to its position. For example, a tweet with id 123 at
	 * position 7 reports 123, and a Zip row at position 7 reports 7.
	 */
	@Override
	protected long getNormalItemId(int position) {
		DataListItem item = getItem(position);
		return (item instanceof DataListItem.Tweet) ? ((DataListItem.Tweet) item).tweet.id : position;
	}

	/**
	 * A tweet row is checked for isMy before isMention, so a tweet flagged as both gets
	 * VIEW_TYPE_MY_TWEET. Other rows map by class in the order listed, and an item of none of
	 * these classes gets -1.
	 */
	@Override
	protected int getNormalItemViewType(int position) {
		DataListItem item = getItem(position);
		return (item instanceof DataListItem.Tweet) ? (((DataListItem.Tweet) item).isMy ?
						VIEW_TYPE_MY_TWEET :
						(((DataListItem.Tweet) item).isMention ?
										VIEW_TYPE_MENTION_TWEET :
										VIEW_TYPE_TWEET)) :
						(item instanceof DataListItem.Zip ? VIEW_TYPE_ZIP :
										item instanceof DataListItem.LoadNextLoadingForSearch ? VIEW_TYPE_LOADING_FOR_SEARCH :
														item instanceof DataListItem.LoadMoreForSearch ? VIEW_TYPE_LOAD_MORE_FOR_SEARCH :
																		item instanceof DataListItem.InteractionFollowers ? VIEW_TYPE_INTERACTION_FOLLOWERS :
																						item instanceof DataListItem.InteractionStarredTweet? VIEW_TYPE_INTERACTION_STARRED_TWEET :
																										item instanceof DataListItem.InteractionRetweetedTweet ? VIEW_TYPE_INTERACTION_RETWEETED_TWEET :
																														item instanceof DataListItem.NearbyStatus ? VIEW_TYPE_NEARBY_STATUS :
																																		item instanceof DataListItem.TweetDetailsMenu ? VIEW_TYPE_TWEET_DETAILS_MENU :
																																						item instanceof DataListItem.TweetDetailsGeo ? VIEW_TYPE_TWEET_DETAILS_GEO :
																																										item instanceof DataListItem.TweetDetailsFavAndRtsCount ? VIEW_TYPE_TWEET_DETAILS_FAV_AND_RTS_COUNT :
																																														item instanceof DataListItem.TweetDetailsWhoRetweeted ? VIEW_TYPE_TWEET_DETAILS_WHO_RETWEETED :
																																																		item instanceof DataListItem.TweetDetailsTitle ? VIEW_TYPE_TWEET_DETAILS_TITLE :
																																																						item instanceof DataListItem.Gap ? VIEW_TYPE_GAP :
																																																										-1);
	}

	@Override
	protected int getNormalViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Binds by the runtime class of the item. Each branch inflates a layout only when convertView
	 * is null, then rebinds the recycled view, so everything that varies per item must be set on
	 * every call, not only on inflation.
	 */
	@Override
	protected View getNormalView(int position, View convertView, android.view.ViewGroup parent) {
		DataListItem item = getItem(position);
		if (item instanceof DataListItem.Tweet) {
			// PHONE and TABLET rows are built entirely by the filler, which may return a different
			// view than the one passed in.
			if (type != TABLET_DASH) {
				convertView = tweetListItemFiller.onAdapterGetView(convertView, parent, (DataListItem.Tweet) item);
			} else {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_very_simple_twit_view0, parent, false);
					TabletDashTweetViewHolder holder = new TabletDashTweetViewHolder();
					holder.avatar = (ImageView) convertView.findViewById(R.id.twit_image);
					// One shared listener is set once at inflation; it finds out which user to
					// show through the avatar tag set below.
					holder.avatar.setOnClickListener(tabletDashTweetAvatarClickListener);
					holder.name = (TextView) convertView.findViewById(R.id.user_name);
					holder.age = (TextView) convertView.findViewById(R.id.ago);
					holder.text = (TextView) convertView.findViewById(R.id.twit_text);
					convertView.setTag(holder);
				}
				final TwitStatus tweet = ((DataListItem.Tweet) item).tweet;
				TabletDashTweetViewHolder holder = (TabletDashTweetViewHolder) convertView.getTag();
				// The screen name is stored on the avatar on every bind because the view may be
				// recycled from another tweet; the avatar click listener reads this tag to open
				// the profile popup.
				holder.avatar.setTag(tweet.user.screen_name);
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.user), holder.avatar);
				holder.name.setText(tweet.user.screen_name);
				holder.age.setText(DateHelper.getAge(tweet.created_at));
				holder.text.setText(TweetHelper.getSpannableText(tweet), TextView.BufferType.SPANNABLE);
				// A LinkMovementMethod is needed so link spans in the spannable text respond to
				// taps.
				holder.text.setMovementMethod(LinkMovementMethod.getInstance());
			}

		} else if (item instanceof DataListItem.Zip) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_zip, parent, false);
				ZipViewHolder holder = new ZipViewHolder();
				holder.names = (TextView) convertView.findViewById(R.id.zip_names);
				holder.count = (TextView) convertView.findViewById(R.id.zip_count);
				convertView.setTag(holder);
			}

			DataListItem.Zip data = (DataListItem.Zip) item;
			ZipViewHolder holder = (ZipViewHolder) convertView.getTag();
			holder.count.setText(String.valueOf(data.count));
			// Shows the string form of data.names; whether the names line is shown at all follows
			// the app preference on every bind.
			holder.names.setText(data.names.toString());
			ViewHelper.setVisibleOrGone(holder.names, AppPreferences.isShowNamesInZipItItems());

		} else if (item instanceof DataListItem.LoadNextLoadingForSearch) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_loading_search, parent, false);
				// The layout's only dynamic child is stored directly as the tag in place of a
				// holder object.
				convertView.setTag(convertView.findViewById(R.id.text1));
			}
			DataListItem.LoadNextLoadingForSearch data = (DataListItem.LoadNextLoadingForSearch) item;
			((TextView) convertView.getTag()).setText(String.format(getActivity().getString(R.string.through_tweets), data.startIndex, data.endIndex));

			// Showing this row starts the next page load, so each time the list binds it, loadNext
			// is called again on the row's data list.
			data.dataList.loadNext();

		} else if (item instanceof DataListItem.LoadMoreForSearch) {
			if (convertView == null) {
				// This row is static: it is inflated once and nothing is bound per item.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_continue_search, parent, false);
			}

		} else if (item instanceof DataListItem.InteractionFollowers) {
			if (convertView == null) {

				// PHONE uses the phone layout; TABLET and TABLET_DASH both use the tablet layout,
				// and the same test picks the avatar helper below.
				final int layoutId = type == PHONE ?
								R.layout.timelineitem_interaction_followers :
								R.layout.timelineitem_interaction_followers_tablet;

				convertView = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
				InteractionFollowersViewHolder holder = new InteractionFollowersViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.avatarsContainer = (ViewGroup) convertView.findViewById(R.id.avatars_container);
				convertView.setTag(holder);
			}
			DataListItem.InteractionFollowers data = (DataListItem.InteractionFollowers) item;
			InteractionFollowersViewHolder holder = (InteractionFollowersViewHolder) convertView.getTag();

			// Phone sizes scale a base size by the user multiplier, for example 12f times 1.5
			// gives 18; tablet sizes come straight from the tablet preference.
			holder.title.setTextSize(type == PHONE ?
							12f * AppPreferences.getFontSizeMultiplier() :
							AppPreferences.getTabletFontSizeMedium());

			if (type == PHONE) {
				thumbsShower.displayAvatarsPhone(data.users, holder.avatarsContainer);
			} else {
				thumbsShower.displayAvatarsTablet(data.users, holder.avatarsContainer);
			}

		} else if (item instanceof DataListItem.InteractionStarredTweet) {
			if (convertView == null) {

				final int layoutId = type == PHONE ?
								R.layout.timelineitem_interaction_starred_tweet :
								R.layout.timelineitem_interaction_starred_tweet_tablet;

				convertView = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
				InteractionStarredTweetViewHolder holder = new InteractionStarredTweetViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.age = (TextView) convertView.findViewById(R.id.ago);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}
			DataListItem.InteractionStarredTweet data = (DataListItem.InteractionStarredTweet) item;
			InteractionStarredTweetViewHolder holder = (InteractionStarredTweetViewHolder) convertView.getTag();

			// Title and age use the medium size, and the tweet text uses the larger one: 15f
			// scaled on phone or the large tablet size.
			holder.title.setTextSize(type == PHONE ?
							12f * AppPreferences.getFontSizeMultiplier() :
							AppPreferences.getTabletFontSizeMedium());
			holder.age.setTextSize(type == PHONE ?
							12f * AppPreferences.getFontSizeMultiplier() :
							AppPreferences.getTabletFontSizeMedium());
			holder.text.setTextSize(type == PHONE ?
							15f * AppPreferences.getFontSizeMultiplier() :
							AppPreferences.getTabletFontSizeLarge());

			// favorite_count serves twice, once to pick the plural form and once as the format
			// argument, so 1 and 5 select different wordings.
			holder.title.setText(getActivity().getResources().getQuantityString(R.plurals.number_of_interaction_favorites, data.tweet.favorite_count, data.tweet.favorite_count));
			holder.age.setText(DateHelper.getAge(data.tweet.created_at));
			holder.text.setText(TweetHelper.getSpannableText(data.tweet), TextView.BufferType.SPANNABLE);

		} else if (item instanceof DataListItem.InteractionRetweetedTweet) {
			if (convertView == null) {

				final int layoutId = type == PHONE
								? R.layout.timelineitem_interaction_retweeted_tweet
								: R.layout.timelineitem_interaction_retweeted_tweet_tablet;

				convertView = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
				InteractionRetweetedTweetViewHolder holder = new InteractionRetweetedTweetViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.age = (TextView) convertView.findViewById(R.id.ago);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.avatarsContainer = (ViewGroup) convertView.findViewById(R.id.avatars_container);
				convertView.setTag(holder);
			}

			DataListItem.InteractionRetweetedTweet data = (DataListItem.InteractionRetweetedTweet) item;
			InteractionRetweetedTweetViewHolder holder = (InteractionRetweetedTweetViewHolder) convertView.getTag();

			// Same size rules as the starred row: medium for title and age, large for the tweet
			// text.
			holder.title.setTextSize(type == PHONE
							? 12f * AppPreferences.getFontSizeMultiplier()
							: AppPreferences.getTabletFontSizeMedium());
			holder.age.setTextSize(type == PHONE
							? 12f * AppPreferences.getFontSizeMultiplier()
							: AppPreferences.getTabletFontSizeMedium());
			holder.text.setTextSize(type == PHONE
							? 15f * AppPreferences.getFontSizeMultiplier()
							: AppPreferences.getTabletFontSizeLarge());

			holder.age.setText(DateHelper.getAge(data.tweet.created_at));
			holder.text.setText(TweetHelper.getSpannableText(data.tweet), TextView.BufferType.SPANNABLE);

			// The avatar strip follows the same PHONE against other-type choice as the layout.
			if (type == PHONE) {
				thumbsShower.displayAvatarsPhone(data.users, holder.avatarsContainer);
			} else {
				thumbsShower.displayAvatarsTablet(data.users, holder.avatarsContainer);
			}

		} else if (item instanceof DataListItem.NearbyStatus) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_empty, parent, false);
			}
			((TextView) convertView).setText(((DataListItem.NearbyStatus) item).stringId);
		} else if (item instanceof DataListItem.TweetDetailsMenu) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_tweet_details_menu, parent, false);
				TweetDetailsMenuViewHolder holder = new TweetDetailsMenuViewHolder();
				holder.reply = convertView.findViewById(R.id.details_menu_reply);
				holder.retweet = convertView.findViewById(R.id.details_menu_retweet);
				holder.retweetSpacer = convertView.findViewById(R.id.details_menu_retweet_spacer);
				holder.favorite = convertView.findViewById(R.id.details_menu_favorite);
				holder.zip = convertView.findViewById(R.id.details_menu_zip);
				holder.delete = convertView.findViewById(R.id.details_menu_delete);
				holder.deleteSpacer = convertView.findViewById(R.id.details_menu_delete_spacer);
				holder.more = convertView.findViewById(R.id.details_menu_more);

				// Each button gets the constructor listener, which tells the buttons apart by
				// view; for a null listener the buttons get null.
				holder.reply.setOnClickListener(tweetDetailsButtonClickListener);
				holder.retweet.setOnClickListener(tweetDetailsButtonClickListener);
				holder.favorite.setOnClickListener(tweetDetailsButtonClickListener);
				holder.zip.setOnClickListener(tweetDetailsButtonClickListener);
				holder.delete.setOnClickListener(tweetDetailsButtonClickListener);
				holder.more.setOnClickListener(tweetDetailsButtonClickListener);

				convertView.setTag(holder);
			}
			TweetDetailsMenuViewHolder holder = (TweetDetailsMenuViewHolder) convertView.getTag();
			// Own tweets swap retweet for delete: retweet and its spacer are hidden, and delete
			// and its spacer are shown, and the reverse for others' tweets. Both pairs are set on
			// every bind because the view can be recycled from a row with the other setting.
			boolean isMy = ((DataListItem.TweetDetailsMenu) item).isMy;
			ViewHelper.setVisibleOrGone(holder.retweet, !isMy);
			ViewHelper.setVisibleOrGone(holder.retweetSpacer, !isMy);
			ViewHelper.setVisibleOrGone(holder.delete, isMy);
			ViewHelper.setVisibleOrGone(holder.deleteSpacer, isMy);
		} else if (item instanceof DataListItem.TweetDetailsGeo) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_tweet_details_geo, parent, false);
			}
			String placeName = ((DataListItem.TweetDetailsGeo) item).placeName;
			((TextView) convertView).setText(placeName == null ? getActivity().getString(R.string.label_geo) : placeName);
		} else if (item instanceof DataListItem.TweetDetailsFavAndRtsCount) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_tweet_details_fav_and_rts_count, parent, false);
				TweetDetailsFavAndRtsCountViewHolder holder = new TweetDetailsFavAndRtsCountViewHolder();
				holder.retweets = (TextView) convertView.findViewById(R.id.details_retweets_count);
				holder.favorites = (TextView) convertView.findViewById(R.id.details_favorites_count);
				holder.seporator = convertView.findViewById(R.id.center_separator);

				holder.retweets.setOnClickListener(tweetDetailsButtonClickListener);
				holder.favorites.setOnClickListener(tweetDetailsButtonClickListener);

				convertView.setTag(holder);
			}
			DataListItem.TweetDetailsFavAndRtsCount item2 = (DataListItem.TweetDetailsFavAndRtsCount) item;
			TweetDetailsFavAndRtsCountViewHolder holder = (TweetDetailsFavAndRtsCountViewHolder) convertView.getTag();

			// Counts pick the plural form by their raw value, while the shown number is formatted
			// by Helper.getFormattedNumber.
			holder.retweets.setText(getActivity().getResources().getQuantityString(R.plurals.number_of_retweets, item2.retweetsCount, Helper.getFormattedNumber(item2.retweetsCount)));
			holder.favorites.setText(getActivity().getResources().getQuantityString(R.plurals.number_of_favorites, item2.favoritesCount, Helper.getFormattedNumber(item2.favoritesCount)));

			// With zero retweets the retweet label and the separator are hidden, leaving only the
			// favorites count, which is always shown.
			ViewHelper.setVisibleOrGone(holder.retweets, item2.retweetsCount > 0);
			ViewHelper.setVisibleOrGone(holder.seporator, item2.retweetsCount > 0);
		} else if (item instanceof DataListItem.TweetDetailsWhoRetweeted) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_tweet_details_who_retweeted, parent, false);
				TweetDetailsWhoRetweetedViewHolder holder = new TweetDetailsWhoRetweetedViewHolder();
				holder.count = (TextView) convertView.findViewById(R.id.details_retweets_count);
				holder.avatars = (ViewGroup) convertView.findViewById(R.id.avatars_container);
				convertView.setTag(holder);
			}

			DataListItem.TweetDetailsWhoRetweeted item2 = (DataListItem.TweetDetailsWhoRetweeted) item;
			TweetDetailsWhoRetweetedViewHolder holder = (TweetDetailsWhoRetweetedViewHolder) convertView.getTag();

			// Uses the same plural resource as the retweet count above and the small phone avatar
			// strip in every layout mode.
			holder.count.setText(getActivity().getResources().getQuantityString(R.plurals.number_of_retweets, item2.count, Helper.getFormattedNumber(item2.count)));
			thumbsShower.displayAvatarsPhoneSmall(item2.users, holder.avatars);
		} else if (item instanceof DataListItem.TweetDetailsTitle) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_tweet_details_title, parent, false);
			}
			((TextView) convertView).setText(((DataListItem.TweetDetailsTitle) item).stringId);
		} else if (item instanceof DataListItem.Gap) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_gap, parent, false);
			}
		}
		// An item of no known class returns convertView unchanged, which is null when nothing was
		// recycled.
		return convertView;
	}

	@Override
	protected boolean isNormalViewEnabled(int position) {
		int viewType = getNormalItemViewType(position);
		return viewType != VIEW_TYPE_LOADING_FOR_SEARCH
						&& viewType != VIEW_TYPE_INTERACTION_FOLLOWERS
						&& viewType != VIEW_TYPE_INTERACTION_RETWEETED_TWEET
						&& viewType != VIEW_TYPE_NEARBY_STATUS
						&& viewType != VIEW_TYPE_TWEET_DETAILS_MENU
						&& viewType != VIEW_TYPE_TWEET_DETAILS_FAV_AND_RTS_COUNT
						&& viewType != VIEW_TYPE_TWEET_DETAILS_TITLE;
	}

	/**
	 * Holders cache child views found once at inflation so rebinding skips findViewById; each is
	 * stored in the tag of the row view it belongs to.
	 */
	private static class ZipViewHolder {
		public TextView names;
		public TextView count;
	}

	private static class InteractionFollowersViewHolder {
		public TextView title;
		public ViewGroup avatarsContainer;
	}

	private static class InteractionRetweetedTweetViewHolder {
		public TextView title;
		public TextView age;
		public TextView text;
		public ViewGroup avatarsContainer;
	}

	private static class InteractionStarredTweetViewHolder {
		public TextView title;
		public TextView age;
		public TextView text;
	}

	private static class TweetDetailsMenuViewHolder {
		public View reply;
		public View retweet;
		public View retweetSpacer;
		public View favorite;
		public View zip;
		public View delete;
		public View deleteSpacer;
		public View more;
	}

	private static class TweetDetailsFavAndRtsCountViewHolder {
		public TextView retweets;
		public TextView favorites;
		/**
		 * Hidden together with the retweets label when the retweet count is zero.
		 */
		public View seporator;
	}

	private static class TweetDetailsWhoRetweetedViewHolder {
		public TextView count;
		public ViewGroup avatars;
	}

	private static class TabletDashTweetViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView age;
		public TextView text;
	}

	/**
	 * Opens a profile popup anchored to the tapped avatar for the screen name stored in its tag.
	 * It is set only on avatars of TABLET_DASH tweet rows.
	 */
	private final View.OnClickListener tabletDashTweetAvatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new ProfilePopupWindow(getActivity(), v, (String) v.getTag()).show();
		}
	};
}
