/*
 * Shows a Twitter user's profile on a tablet. A header view holds the profile fields, recent image
 * thumbnails and action buttons, and below it a ListView combines three adapters: a "recent
 * tweets" title, up to three tweets, and statistics sections. Nothing is drawn until both setData
 * has supplied a user and onCreateView has built the views, so whichever of the two runs second
 * triggers displayUserInfo. The first such call also opens the user's timeline and favorites data
 * lists and registers listeners on them. Each list change re-fetches tweets on the UI thread and
 * rebuilds the rows through showData and showStatus. Clicks are mostly passed on to the host
 * activity, which the code casts to ProfileActivity or OnAdvancedSelectedListener.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.MyStatsMergeAdapter;
import com.handmark.tweetcaster.PhotoPreviewActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.bookmarks.Bookmarks;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.MemoryTweetStorage;
import com.handmark.tweetcaster.dialogs.ColorPickerDialog.ColorChangedCallback;
import com.handmark.tweetcaster.sessions.Session.SessionCallback;
import com.handmark.tweetcaster.sessions.Session.SessionResult;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.MyStatsMe;
import com.handmark.tweetcaster.stats.NameCount;
import com.handmark.tweetcaster.stats.UserCount;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem;
import com.handmark.tweetcaster.tabletui.MyStatsPageAdapter.DataItem.DataType;
import com.handmark.twitapi.TwitRelationshipResponse.TwitRelationship;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.ColorCodeHelper;
import com.handmark.utils.DataListCache;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.ImageTwit;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.MediaHelper.ContentMedia;
import com.handmark.utils.MediaHelper.MediaType;
import com.handmark.utils.SpannableHelper;
import com.handmark.utils.UserHelper;

import java.text.DateFormat;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FullProfileFragment extends Fragment {
	/**
	 * Wraps adapter1, adapter2 and adapter3 in that order, so list rows show the first adapter's
	 * rows, then the tweets, then the statistics.
	 */
	private MyStatsMergeAdapter adapter;
	private MyStatsPageAdapter adapter1;
	private TimelineAdapter adapter2;
	private MyStatsPageAdapter adapter3;
	private ListView list;
	private TextView footerText;
	private ProgressBar progress;
	private Button loadMore;
	private TextView name;
	private TextView login;
	private ImageView image;
	private ImageView verified;
	private ImageView userProtected;
	private TextView description;
	private View descriptionContainer;
	private TextView web;
	private View webContainer;
	private TextView memberSince;
	private TextView location;
	private View locationContainer;
	private Button myStatsButton;
	private Button followButton;
	private ImageButton replyButton;
	private ImageButton colorButton;
	private ImageButton notificationButton;
	private ImageButton bookmarkIcon;
	private ArrayList<TweetData> tweets;
	/**
	 * Stays null until setData receives a user with a current session, and most drawing code
	 * returns early while it is null.
	 */
	private TwitUser user;
	/**
	 * Null means the relationship is unknown; followingText is then made INVISIBLE rather than
	 * showing a following or not-following message.
	 */
	private Boolean followingMeFlag = null;
	private TextView followingText;
	private LinearLayout recentImages;
	private TextView recentImagesTitle;
	private boolean isMe;
	/**
	 * Also marks one-time set-up: displayUserInfo creates both data lists only while this is null,
	 * and onDestroy sets it back to null.
	 */
	private DataList userTimeline = null;
	/**
	 * Set only at the end of onCreateView, so displayUserInfo does not touch view fields before
	 * they exist.
	 */
	private boolean viewInitialized;
	/**
	 * Added to the list once as its header; on a configuration change only its child is replaced,
	 * so the ListView keeps the same header view.
	 */
	private FrameLayout topContentContainer;
	/**
	 * Rebuilt by every showData call that is not blocked by loading; listItemClick reads it, and
	 * stats rows only exist after it is built.
	 */
	private MyStatsMe stats;
	private ArrayList<TweetData> favorites;
	private DataList favoritesDataList;

	/**
	 * Gives the popup the same userTimeline that backs the shown tweets, so actions taken from the
	 * menu work on that list.
	 */
	private final TimelineAdapter.OnTweetActionsClickListener actionsListener = new TimelineAdapter.OnTweetActionsClickListener() {
		@Override
		public void onClick(View v, TwitStatus tweet) {
			TimelineTwitActionsPopupMenu popupMenu = new TimelineTwitActionsPopupMenu(getActivity(), v, false, userTimeline, tweet);
			popupMenu.show();
		}
	};

	private final OnClickListener imageClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the thumbnail index i that displayImages set, and it is looked up again
			// in an image list rebuilt from the current tweets with the same conversion.
			final int position = (Integer) view.getTag();
			final ArrayList<ImageTwit> imageTweets = ImageTwit.convertDataListToImageTwitList(tweets);
			final ContentMedia media = imageTweets.get(position).getMedia();
			if (media != null) {
				// Media type resolution reports its result through a callback, so the branch below
				// runs only once the type is known.
				MediaHelper.resolveType(media, getActivity(), new MediaHelper.OnMediaTypeResolved() {

					@Override
					public void onTypeResolved(MediaHelper.MediaType type) {
						// GIF and video items open through the media object itself; any type other
						// than these and IMAGE does nothing.
						if (type == MediaType.GIF || type == MediaType.VIDEO) {
								media.openMedia(getActivity(), imageTweets.get(position).getTweetData().twit);
						} else if (type == MediaType.IMAGE) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setClass(getActivity(), PhotoPreviewActivity.class);
							// The preview activity is given the whole timeline through a static
							// field and told to use it, so it can page from this position across
							// the user's images.
							PhotoPreviewActivity.dataList = userTimeline;
							intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_POSITION, position);
							intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_USE_STATIC_DATALIST, true);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}
	};

	private final OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Does nothing before a user is set; otherwise the preview opens the plain profile
			// image URL as the intent data.
			if (user != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(getActivity(), PhotoPreviewActivity.class);
				intent.setData(Uri.parse(user.profile_image_url));				
				FullProfileFragment.this.startActivity(intent);
			}
		}
	};

	private final OnClickListener loadMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both lists must exist, because paging always loads timeline and favorites together;
			// showStatus runs straight after so the spinner appears at once.
			if (userTimeline != null && favoritesDataList != null) {
				userTimeline.loadMore(getActivity(), null, true);
				favoritesDataList.loadMore(getActivity(), null, false);
				showStatus();
			}
		}
	};

	private final OnItemClickListener listItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (getActivity() instanceof OnAdvancedSelectedListener) {
				// ListView positions count the top header view, so the header count is subtracted
				// to get the adapter index, e.g. position 3 with one header is item 2. Only
				// DataItem rows react to clicks.
				if (adapter.getItem(arg2 - list.getHeaderViewsCount()) instanceof DataItem) {
					OnAdvancedSelectedListener advancedListener = (OnAdvancedSelectedListener) getActivity();
					DataItem item = (DataItem) adapter.getItem(arg2 - list.getHeaderViewsCount());
					// HEADER, TIME and ME_TIME rows match no case and are ignored. Similar users
					// is the only list opened with isWithFollow false.
					switch (item.getType()) {
					case ME_MENTION:
						advancedListener.onUserListSelected(getString(R.string.top_mentions), stats.mentions, true);
						break;
					case ME_FAVORITE:
						advancedListener.onUserListSelected(getString(R.string.who_you_favorite_the_most), stats.mostFavorited, true);
						break;
					case ME_RETWEETED:
						advancedListener.onUserListSelected(getString(R.string.who_you_retweet_the_most), stats.mostRetweeted, true);
						break;
					case ME_TIME_MORE:
						// The "view more" row passes the full stats.days list, while the list rows
						// show only the first five entries.
						advancedListener.onMeTimeSelected(getString(isMe ? R.string.how_often_you_tweet : R.string.how_often_user_tweets), stats.days);
						break;
					case ME_MESSAGE:
						advancedListener.onUserListSelected(getString(R.string.who_you_dm_the_most), stats.messageRecipients, true);
						break;
					case SIMULAR:
						advancedListener.onUserListSelected(getString(R.string.similar_users), stats.simular, false);
						break;
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters are created once per fragment instance, so they outlive view re-creation;
		// onCreateView only attaches the existing merge adapter to the new ListView.
		adapter1 = new MyStatsPageAdapter(getActivity());
		adapter2 = new TimelineAdapter(getActivity());
		adapter2.setOnTweetActionsClickListener(actionsListener);
		adapter3 = new MyStatsPageAdapter(getActivity());
		adapter = new MyStatsMergeAdapter(adapter1, adapter2, adapter3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.tablet_fullprofile_fragment, container, false);

		list = (ListView) thisView.findViewById(R.id.list);
		list.setOnItemClickListener(listItemClick);
		footerText = (TextView) thisView.findViewById(R.id.footer_left_text);
		progress = (ProgressBar) thisView.findViewById(R.id.progress);
		loadMore = (Button) thisView.findViewById(R.id.load_more);
		loadMore.setOnClickListener(loadMoreClick);
		
		topContentContainer = new FrameLayout(getActivity());
		// The layout is inflated with the real container for layout parameters but not attached to
		// it, because it belongs inside the FrameLayout header.
		topContentContainer.addView(inflater.inflate(R.layout.tablet_fullprofile_top_fragment, container, false));
		defineTopContent(topContentContainer);
		
		// The header is added before setAdapter because ListView on older platform versions
		// refuses headers added after an adapter is set.
		list.addHeaderView(topContentContainer);					
		list.setAdapter(adapter);
		
		// The flag must be set before displayUserInfo, or the call would return without drawing
		// data that setData already supplied.
		viewInitialized = true;
		displayUserInfo();		
		return thisView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// The header layout is inflated again so resources for the new configuration apply, and
		// defineTopContent points every view field at the new views.
		topContentContainer.removeAllViews();
		topContentContainer.addView(getActivity().getLayoutInflater().inflate(R.layout.tablet_fullprofile_top_fragment, topContentContainer, false));
		defineTopContent(topContentContainer);
		displayUserInfo();
		// displayUserInfo calls displayImages only during the first list set-up, so the freshly
		// inflated, empty thumbnail row has to be filled here.
		displayImages();
	}

	/**
	 * Binds all header view fields and wires their click handlers. It runs on each inflation of
	 * the header, so no field may keep a reference to a discarded view.
	 */
	private void defineTopContent(View thisView) {		
		name = (TextView) thisView.findViewById(R.id.profile_name);
		login = (TextView) thisView.findViewById(R.id.profile_login);
		image = (ImageView) thisView.findViewById(R.id.profile_image);
		image.setOnClickListener(avatarClickListener);
		verified = (ImageView) thisView.findViewById(R.id.verified);
		userProtected = (ImageView) thisView.findViewById(R.id.user_protected);
		description = (TextView) thisView.findViewById(R.id.profile_description);
		description.setMovementMethod(LinkMovementMethod.getInstance());
		web = (TextView) thisView.findViewById(R.id.profile_web);
		location = (TextView) thisView.findViewById(R.id.profile_location);
		descriptionContainer = thisView.findViewById(R.id.ll_profile_description);
		webContainer = thisView.findViewById(R.id.ll_profile_web);
		locationContainer = thisView.findViewById(R.id.ll_profile_location);
		memberSince = (TextView) thisView.findViewById(R.id.profile_member_since);
		myStatsButton = (Button) thisView.findViewById(R.id.my_stats_button);
		followButton = (Button) thisView.findViewById(R.id.follow_button);
		replyButton = (ImageButton) thisView.findViewById(R.id.reply_button);
		bookmarkIcon = (ImageButton) thisView.findViewById(R.id.bookmark_icon);
		colorButton = (ImageButton) thisView.findViewById(R.id.color_button);
		notificationButton = (ImageButton) thisView.findViewById(R.id.notification_button);
		myStatsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyStatsActivity.class));
			}
		});
		followButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label chosen in displayUserInfo and this branch both follow user.following,
				// so the button unfollows exactly when it reads as unfollow.
				if (user.following)
					((ProfileActivity) getActivity()).actionBarMenuUnfollow();
				else
					((ProfileActivity) getActivity()).actionBarMenuFollow();
			}
		});
		replyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProfileActivity) getActivity()).actionBarMenuMention();
			}
		});
		bookmarkIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProfileActivity) getActivity()).bookmarkClick();
			}
		});

		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the color picker changes the user's color, the button border is redrawn to
				// match.
				ColorChangedCallback color_callback = new ColorChangedCallback() {
					@Override
					public void onChanged(int new_color) {
						highlightColorButton();
					}
				};
				com.handmark.tweetcaster.ProfileActivity.colorCodeUserClick(getActivity(), user.id, color_callback);
			}
		});
		// Called on every rebind so a re-inflated button gets its color border back; it does
		// nothing while user is null.
		highlightColorButton();

		notificationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ProfileActivity)getActivity()).notificationClick();
			}
		});
		followingText = (TextView) thisView.findViewById(R.id.following_me);
		recentImages = (LinearLayout) thisView.findViewById(R.id.recent_images);
		recentImagesTitle = (TextView) thisView.findViewById(R.id.recent_images_title);

	}

	/**
	 * Only bookmarkIcon is checked for null, so user must already be set; displayUserInfo calls
	 * this after setting it.
	 */
	public void updateBookmarkIcon() {
		if (bookmarkIcon != null) {
			if (Bookmarks.containsUser(user.id)) {
				bookmarkIcon.setImageResource(R.drawable.tablet_profile_bookmark_icon_green);
			} else {
				bookmarkIcon.setImageResource(R.drawable.tablet_profile_bookmark_icon);
			}
		}
	}

	/**
	 * With a stored color, the button gets a rounded background with a 2px border in that color
	 * and radius 10, light gray when pressed and darker gray otherwise. Without one, the default
	 * background resource is restored.
	 */
	private void highlightColorButton() {
		if (user != null) {
			Integer old_color = ColorCodeHelper.getUserColor(user.id);
			if (old_color != null) {
				int stroke_width = 2;
				int radius = 10;
				GradientDrawable gd1 = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { 0xFFBFBFBF, 0xFFBFBFBF });
				gd1.setStroke(stroke_width, old_color);
				gd1.setCornerRadius(radius);
				GradientDrawable gd2 = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { 0xFFEFEFEF, 0xFFEFEFEF });
				gd2.setStroke(stroke_width, old_color);
				gd2.setCornerRadius(radius);
				StateListDrawable sld = (new StateListDrawable());
				// StateListDrawable uses the first state that matches, so the pressed entry must
				// come before the WILD_CARD entry, which matches every state.
				sld.addState(new int[]{android.R.attr.state_pressed}, gd2);
				sld.addState(StateSet.WILD_CARD, gd1);
				Helper.setBackgroundDrawable(colorButton, sld);			
			} else {
				colorButton.setBackgroundResource(R.drawable.ds_full_profile_qv_btn_bg);
			}
		}
	}

	/**
	 * A null relationship leaves followingMeFlag unchanged. Without a current session or with a
	 * null user, nothing else changes, and the redraw does nothing until the view exists.
	 */
	public void setData(TwitUser user, TwitRelationship relationship) {
		if (relationship != null)
			this.followingMeFlag = relationship.target.following;
		if (Sessions.getCurrent() != null) {
			if (user != null) {
				this.user = user;
				// isMe decides which buttons show and which stats titles are used, comparing the
				// profile id with the signed-in account's id.
				isMe = user.id == Sessions.getCurrent().getUser().id;
				displayUserInfo();
			}
		}
	}

	private void displayUserInfo() {
		if (user != null && viewInitialized) {
			name.setText(user.name);
			login.setText("@" + user.screen_name);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), image);
			verified.setVisibility((user.verified ? View.VISIBLE : View.GONE));
			userProtected.setVisibility((user.protected_ ? View.VISIBLE : View.GONE));

			if (user.description != null && user.description.length() > 0) {
				// Carriage returns and newlines become spaces, so "a\nb" shows as "a b" and the
				// description stays one paragraph.
				String desc = user.description.replaceAll("\\r|\\n", " ");
				if (user.entities != null && user.entities.description != null) {
					description.setText(SpannableHelper.make(desc, user.entities.description));
				} else {
					description.setText(desc);
				}
				description.setMovementMethod(LinkMovementMethod.getInstance());
				// The description may have no separate container in the inflated layout, in which
				// case the text view itself is shown or hidden.
				if (descriptionContainer != null) {
					descriptionContainer.setVisibility(View.VISIBLE);
				} else {
					description.setVisibility(View.VISIBLE);
				}
			} else {
				if (descriptionContainer != null) {
					descriptionContainer.setVisibility(View.GONE);
				} else {
					description.setVisibility(View.GONE);
				}
			}
			if (user.url != null && user.url.length() > 0) {
				// Link spans from entities are applied only to t.co URLs; any other URL is shown
				// as plain text.
				if (user.url.contains("t.co/") && user.entities != null && user.entities.url != null) {
					web.setText(SpannableHelper.make(user.url, user.entities.url));
				} else {
					web.setText(user.url);
				}
				webContainer.setVisibility(View.VISIBLE);
			} else {
				webContainer.setVisibility(View.GONE);
			}
			if (user.location != null && user.location.length() > 0) {
				location.setText(user.location);
				locationContainer.setVisibility(View.VISIBLE);
			} else {
				locationContainer.setVisibility(View.GONE);
			}

			// Uses the device locale's long date format for the account creation date.
			String memberSinceValue = DateFormat.getDateInstance(DateFormat.LONG).format(user.created_at);
			memberSince.setText(getString(R.string.member_since) + ": " + memberSinceValue);
			memberSince.setVisibility(View.VISIBLE);
			if (followingMeFlag != null) {
				String footerText;
				if (followingMeFlag)
					footerText = getString(R.string.following_you_2);
				else
					footerText = getString(R.string.not_following_you_2);
				followingText.setText(user.name + " " + footerText);
				followingText.setVisibility(View.VISIBLE);
			} else {
				followingText.setVisibility(View.INVISIBLE);
			}

			// For the current user the follow button is removed entirely, while the stats button
			// is only made INVISIBLE for other users, so it keeps its space.
			followButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
			myStatsButton.setVisibility(isMe ? View.VISIBLE : View.INVISIBLE);

			if (!isMe) {
				followButton.setText(user.following ? R.string.title_unfollow : R.string.title_follow);
			} else {
				replyButton.setVisibility(View.GONE);
				bookmarkIcon.setVisibility(View.GONE);
				colorButton.setVisibility(View.GONE);
				notificationButton.setVisibility(View.GONE);
			}

			updateBookmarkIcon();

			// Runs once per fragment. A list with no cached tweets is refreshed and sets loading,
			// so the stats wait for its listener; if both lists already hold tweets, showData runs
			// at once.
			if (userTimeline == null) {
				boolean loading = false;
				userTimeline = DataListCache.getUserTimeline(user.id);
				userTimeline.addEventsListener(userTimelineListener);
				tweets = userTimeline.fetchTweets();
				if (DataList.getTweetCount(tweets) == 0) {
					loading = true;
					userTimeline.refresh(getActivity(), null);
				} else {
					displayImages();
				}

				// Favorites are fetched for the viewed user under the signed-in account and kept
				// in a new MemoryTweetStorage for this fragment.
				favoritesDataList = DataList.Factory.getUserFavorites(Sessions.getCurrent().getUser().id, user.id, new MemoryTweetStorage(), Sessions.getCurrent());
				favoritesDataList.addEventsListener(favoritesListener);
				favorites = favoritesDataList.fetchTweets();
				if (DataList.getTweetCount(favorites) == 0) {
					loading = true;
					favoritesDataList.refresh(getActivity(), null);
				}

				showStatus();
				if (!loading) {
					showData(true);
				}
			}

		}
	}

	/**
	 * Rebuilds the thumbnail strip from the current tweets. Each thumbnail's tag holds its index
	 * for imageClick.
	 */
	private void displayImages() {
		if (userTimeline != null && tweets != null) {
			ArrayList<ImageTwit> imageTweets = ImageTwit.convertDataListToImageTwitList(tweets);
			recentImages.removeAllViews();
			final int images_limit = 10;
			// At most 10 thumbnails, each 80dp square with a 10dp right margin.
			for (int i = 0; i < imageTweets.size() && i < images_limit; i++) {
				ImageTwit imageTwit = imageTweets.get(i);
				View tmiv = getActivity().getLayoutInflater().inflate(R.layout.item_media, recentImages, false);
				ImageView mediaView = (ImageView) tmiv.findViewById(R.id.media_image);
				mediaView.setScaleType(ScaleType.CENTER_CROP);
				tmiv.setOnClickListener(imageClick);
				tmiv.setTag(i);
				if (imageTwit.getMedia() != null) {
					MediaDisplayer.displayThumbnailLarge(imageTwit.getMedia(), null, mediaView);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityHelper.dipsToPixels(80), DensityHelper.dipsToPixels(80));
				final int ROW_MARGIN = 10;
				params.setMargins(0, 0, DensityHelper.dipsToPixels(ROW_MARGIN), 0);
				recentImages.addView(tmiv, params);
			}
			// state 1: timeline is still loading
			if (imageTweets.size() < images_limit && userTimeline.state == 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityHelper.dipsToPixels(50), DensityHelper.dipsToPixels(50));
				params.gravity = Gravity.CENTER_VERTICAL;
				ProgressBar view = new ProgressBar(getActivity());
				recentImages.addView(view, params);
			}
			// The spinner counts as a child, so a loading timeline with no images still shows the
			// "recent images" title.
			if (recentImages.getChildCount() > 0) {
				recentImagesTitle.setText(R.string.recent_images);
			} else {
				recentImagesTitle.setText(R.string.no_recent_images);
			}
		}
	}

	private void showStatus() {
		if (userTimeline != null && favoritesDataList != null) {
			// The spinner shows while either list is loading; load more is disabled only when both
			// lists report state 3.
			boolean isLoading = userTimeline.state == 1 || favoritesDataList.state == 1;
			boolean isNoMoreData = userTimeline.state == 3 && favoritesDataList.state == 3;
			if (isLoading) {
				progress.setVisibility(View.VISIBLE);
			} else {
				progress.setVisibility(View.GONE);
			}
			loadMore.setEnabled(!isNoMoreData);
		}
	}

	/**
	 * Does nothing while either list is loading, so the stats are always computed from finished
	 * timeline and favorites data.
	 */
	private void showData(boolean lookupMissingUsers) {
		if (userTimeline != null && favoritesDataList != null) {
			boolean isLoading = userTimeline.state == 1 || favoritesDataList.state == 1;
			if (!isLoading) {
				stats = new MyStatsMe(tweets, null, favorites, user.id);
				ArrayList<DataItem> firstData = getFirstData();
				ArrayList<TweetData> secondData = getSecondData(tweets);
				// When no tweet passes the filter, a "no entries" row is added under the recent
				// tweets title in adapter1.
				if (secondData.size() == 0) {
					firstData.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
				}
				ArrayList<DataItem> thirdData = getThirdData();
				adapter1.displayNewData(firstData);
				adapter2.setData(secondData);
				adapter3.displayNewData(thirdData);
				adapter.notifyDataSetChanged();
				footerText.setText(getString(R.string.based_on_tweets, stats.tweet_count));
				// Collects screen names from the first 6 mentions and first 6 similar users that
				// lack an avatar URL, so at most 12 names, possibly repeated across the two lists.
				if (lookupMissingUsers) {
					final int users_limit = 6;
					ArrayList<String> required_users = new ArrayList<String>();
					for (int i = 0; i < stats.mentions.size() && i < users_limit; i++) {
						TwitUser user = stats.mentions.get(i).user;
						if (user.profile_image_url == null) {
							required_users.add(user.screen_name);
						}
					}
					for (int i = 0; i < stats.simular.size() && i < users_limit; i++) {
						TwitUser user = stats.simular.get(i).user;
						if (user.profile_image_url == null) {
							required_users.add(user.screen_name);
						}
					}
					if (required_users.size() > 0) {
						// The callback calls showData(false), so the rebuild after a lookup never
						// starts another lookup.
						Sessions.getCurrent().usersLookup(null, required_users, getActivity(), lookupCallback);
					}
				}

			}
		}
	}

	private ArrayList<DataItem> getFirstData() {
		ArrayList<DataItem> result = new ArrayList<DataItem>();
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.recent_tweets)));
		return result;
	}

	/**
	 * Keeps only NORMAL and MY_TWEET items and stops once 3 are collected; the limit is checked
	 * after each item, so trailing items are never scanned.
	 */
	private ArrayList<TweetData> getSecondData(ArrayList<TweetData> tweets) {
		ArrayList<TweetData> result = new ArrayList<TweetData>();
		for (TweetData tweetData : tweets) {
			if (tweetData.status == ItemStatus.NORMAL || tweetData.status == ItemStatus.MY_TWEET) {
				result.add(tweetData);
			}
			final int tweets_limit = 3;
			if (result.size() >= tweets_limit) {
				break;
			}
		}
		return result;
	}

	/**
	 * Each section is a header followed by either a "no entries" TIME row or one row holding the
	 * whole user list, which listItemClick maps back to a stats list by type.
	 */
	private ArrayList<DataItem> getThirdData() {
		ArrayList<DataItem> result = new ArrayList<DataItem>();
		// mentions list
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.top_mentions)));
		if (stats.mentions.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.ME_MENTION, stats.mentions));
		}
		// most favorited users
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.who_you_favorite_the_most)));
		if (stats.mostFavorited.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.ME_FAVORITE, stats.mostFavorited));
		}
		// most retweeted users
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.who_you_retweet_the_most)));
		if (stats.mostRetweeted.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.ME_RETWEETED, stats.mostRetweeted));
		}
		// time distribution
		String days_title = getActivity().getString(R.string.how_often_you_tweet);
		if (!isMe) {
			days_title = getActivity().getString(R.string.how_often_user_tweets);
		}
		result.add(new DataItem(DataType.HEADER, days_title));
		if (stats.days.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		}
		// The first five days become "name (count)" rows. A sixth entry adds a "View Full List"
		// row and stops, so 7 days give 5 rows plus that row, and exactly 5 give no extra row.
		for (int i = 0; i < stats.days.size(); i++) {
			if (i == 5) {
				result.add(new DataItem(DataType.ME_TIME_MORE, "View Full List"));
				break;
			}
			NameCount nameCount = stats.days.get(i);
			result.add(new DataItem(DataType.ME_TIME, nameCount.name + " (" + nameCount.count + ")"));
		}
		// similar users
		result.add(new DataItem(DataType.HEADER, getActivity().getString(R.string.similar_users)));
		if (stats.simular.size() == 0) {
			result.add(new DataItem(DataType.TIME, getActivity().getString(R.string.no_entries_in_this_list)));
		} else {
			result.add(new DataItem(DataType.SIMULAR, stats.simular));
		}

		return result;
	}

	@Override
	public void onDestroy() {
		// Listeners are removed so the data lists stop calling into this fragment; nulling the
		// fields also makes already-posted runnables skip their work.
		if (userTimeline != null) {
			userTimeline.removeEventsListener(userTimelineListener);
			userTimeline = null;
		}
		if (favoritesDataList != null) {
			favoritesDataList.removeEventsListener(favoritesListener);
			favoritesDataList = null;
		}
		super.onDestroy();
	}
	
	private final BaseDataList.EventsListener userTimelineListener = new BaseDataList.EventsListener() {
		@Override
		public void onChange(final boolean isAfterStreaming) {
			// Changes may be reported off the UI thread, so the work is posted to it. The same
			// checks are repeated inside the runnable because the fragment can be destroyed or
			// removed before it runs.
			if (getActivity() != null && !isRemoving()) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (userTimeline != null && getActivity() != null && !isRemoving()) {
							// The timeline listener also rebuilds the thumbnails; the favorites
							// listener below only rebuilds the list rows.
							tweets = userTimeline.fetchTweets();
							displayImages();
							showData(true);
							showStatus();
						}
					}
				});
			}
		}
	};

	private final BaseDataList.EventsListener favoritesListener = new BaseDataList.EventsListener() {
		@Override
		public void onChange(final boolean isAfterStreaming) {
			if (getActivity() != null && !isRemoving()) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (favoritesDataList != null && getActivity() != null && !isRemoving()) {
							favorites = favoritesDataList.fetchTweets();
							showData(true);
							showStatus();
						}
					}
				});
			}
		}
	};

	private final SessionCallback<ArrayList<TwitUser>> lookupCallback = new SessionCallback<ArrayList<TwitUser>>() {
		public void ready(SessionResult<ArrayList<TwitUser>> result) {
			// Ignores failed results and results that arrive after the fragment is detached or the
			// activity is finishing.
			if (result.success && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
				// Stores the fetched users under the signed-in account's id, then rebuilds the
				// rows with lookup turned off.
				DbHelper.createOrUpdateUsers(Sessions.getCurrent().getUser().id, result.data);
				showData(false);
			}
		}
	};

	/**
	 * Implemented by the host activity to open a full list for a clicked stats row; the fragment
	 * checks for it with instanceof before every call.
	 */
	public interface OnAdvancedSelectedListener {
		public void onUserListSelected(String title, ArrayList<UserCount> users, boolean isWithFollow);

		public void onMeTimeSelected(String title, ArrayList<NameCount> days);
	}
}
