/*
 * Shows one user's profile on a page: displayUser fills the avatar, name, badges, bio, location,
 * web link, counts and banner, then sets the action buttons depending on whether the user is the
 * signed-in account. For other users it asks the current session for the friendship asynchronously
 * and caches the resulting footer message in footerText. setFooterText hands over the footer
 * TextView, and whichever of the two runs later writes the text. Taps open activities or menus,
 * and menu and follow choices go to the host through casts to ProfileActivity. All listeners read
 * the shared user field, which each displayUser call replaces.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.bookmarks.Bookmarks;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitRelationshipResponse;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.CustomNotificationsHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.SpannableHelper;
import com.handmark.utils.UserHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProfileInfoPage extends BasePage {

	/**
	 * Profile being shown; it is set by displayUser and stays null until then, so the avatar,
	 * banner, twitter-link and menu listeners return early while it is null.
	 */
	private TwitUser user;
    /**
     * Left footer view handed in by setFooterText; it is null until then, which is why every write
     * to it checks for null first.
     */
    private TextView following_text;
    /**
     * Cached footer message, so that setFooterText can replay it if the footer view arrives after
     * the message was computed.
     */
    private String footerText;
    /**
     * Filled by the relationship callback in displayUser and read by createMenuItemsForNotMe: the
     * direct-message item appears only once the callback has reported that the user follows the
     * account.
     */
    boolean he_follows_me = false;
    
	public ProfileInfoPage(Activity activity) {
		super(activity, R.layout.profile_info_page);
		
		getView().findViewById(R.id.user_following_imv).setOnClickListener(followingclicklistener);
		getView().findViewById(R.id.user_followers_imv).setOnClickListener(followersclicklistener);
		
		getView().findViewById(R.id.go_twitter_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (user == null) return;
				 String userUrl = "https://twitter.com/"+user.screen_name;
				 getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userUrl)));
			}
		});
		
		ScrollView scrollView = (ScrollView) getView().findViewById(R.id.info_profile_scroll_view);
		// Posting defers the scroll until after layout, when the banner has a measured height.
		// With a 200px banner it scrolls to y=170, so only the bottom 15% of the banner stays in
		// view.
		scrollView.post(new Runnable() {
			        @Override 
			        public void run() { 
			            View bannerView = getView().findViewById(R.id.profile_banner);
			        	int bannerHeight = bannerView.getHeight();
				        scrollView.scrollTo(0, (int) (bannerHeight * 0.85)); 
			        } 
			});
	}
	
	@Override
	protected void onDestroy() {
	}
	
	void displayUser(TwitUser user) {
		// Without a session account_id stays 0, so the check below shows the interactions button
		// only on the signed-in user's own profile.
		boolean have_session = Sessions.getCurrent() != null;
		long account_id = 0;
		if (have_session){
			account_id = Sessions.getCurrent().getUser().id;
		}
		// Stored before the null check, so a null argument also clears the user that the listeners
		// see.
		this.user = user;

		// A finished or detached page (getActivity() returns null) gets no view updates.
		if (user != null && getActivity() != null) {
			if (account_id==user.id){
				View button = getView().findViewById(R.id.interactions_button);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(interactionsClick);
			}
				
			ImageView iv = (ImageView) getView().findViewById(R.id.user_image);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), iv);
			iv.setOnClickListener(avatarClickListener);
			TextView tv = (TextView) getView().findViewById(R.id.name);
			tv.setText(user.name);
			if (user.verified)
				getView().findViewById(R.id.verified).setVisibility(View.VISIBLE);
			else 
				getView().findViewById(R.id.verified).setVisibility(View.GONE);
			
			if (user.protected_)
				getView().findViewById(R.id.locked).setVisibility(View.VISIBLE);
			else 
				getView().findViewById(R.id.locked).setVisibility(View.GONE);
			
			TextView tv1 = (TextView) getView().findViewById(R.id.member_since);
			// Formats the date with the default locale's long date style.
			tv1.setText( getActivity().getString(R.string.member_since) + ": " + SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(user.created_at));
			tv1.setVisibility(View.VISIBLE);
			// Must follow the assignment to this.user, because the button setup reads that field.
			setupActionButtons();
			
			if (user.description!=null 
					&& user.description.length()>0){
				
				// When entity data for the bio exists, SpannableHelper turns it into clickable
				// spans, and LinkMovementMethod makes those spans respond to taps.
				if (user.entities!=null && user.entities.description!=null)								
					((TextView) getView().findViewById(R.id.bio)).setText(SpannableHelper.make(user.description, user.entities.description));
				else 
					((TextView) getView().findViewById(R.id.bio)).setText(user.description);
				((TextView) getView().findViewById(R.id.bio)).setMovementMethod(LinkMovementMethod.getInstance());
				getView().findViewById(R.id.bio).setVisibility(View.VISIBLE);
			}else
				getView().findViewById(R.id.bio).setVisibility(View.GONE);

			
			if (user.location!=null 
					&& user.location.length()>0){
				((TextView) getView().findViewById(R.id.location)).setText(user.location);
				getView().findViewById(R.id.location).setVisibility(View.VISIBLE);
			}else
				getView().findViewById(R.id.location).setVisibility(View.GONE);

			if (user.url!=null 
					&& user.url.length()>0) {
				
				// Only t.co short links are rebuilt from the url entities; any other URL is shown
				// as stored.
				if (user.url.contains("t.co/") && user.entities!=null && user.entities.url!=null)								
					((TextView) getView().findViewById(R.id.web)).setText(SpannableHelper.make(user.url, user.entities.url));
				else 
					((TextView) getView().findViewById(R.id.web)).setText(user.url);
				getView().findViewById(R.id.web).setVisibility(View.VISIBLE);
			}else
				getView().findViewById(R.id.web).setVisibility(View.GONE);
					
			((TextView) getView().findViewById(R.id.user_following_text)).setText(Helper.getFormattedNumber(user.friends_count));
			((TextView) getView().findViewById(R.id.user_followers_text)).setText(Helper.getFormattedNumber(user.followers_count));
			
			// The footer reads "that is you" for the own profile; for anyone else it waits on a
			// relationship lookup.
			if (Sessions.getCurrent()!=null){
				if (user.id == Sessions.getCurrent().getUser().id) {
					footerText =  getActivity().getString(R.string.title_that_is_you);
					if (getView().getVisibility() == View.VISIBLE && following_text!=null) following_text.setText(footerText);
				} else  {
					// The result arrives later, possibly after the activity is finishing, which is
					// why the callback checks the activity state before touching anything.
					Sessions.getCurrent().showFriendship(Sessions.getCurrent().getUser().id, user.id, getActivity(), new Session.SessionCallback<TwitRelationshipResponse>() {

						@Override
						public void ready(Session.SessionResult<TwitRelationshipResponse> result) {
							if (result.success && getActivity()!=null && !getActivity().isFinishing()) {
								((ProfileActivity)getActivity()).muting = result.data.relationship.source.muting;
								he_follows_me = result.data.relationship.target.following;
								if (he_follows_me){
									footerText =  getActivity().getString(R.string.following_you);
								}else 
									footerText =  getActivity().getString(R.string.title_not_following);
								// Writes only when the page is visible and the footer view is
								// known; otherwise setFooterText shows the cached footerText
								// later.
								if (getView().getVisibility() == View.VISIBLE && following_text!=null) following_text.setText(footerText);
									
							}
						}
					});
				}
			}
			
			getView().findViewById(R.id.location).setOnClickListener(locationclicklistener);
			getView().findViewById(R.id.web).setOnClickListener(webclicklistener);
			
			ImageView bannerView = (ImageView) getView().findViewById(R.id.profile_banner);
			// Without a banner URL the banner is hidden, so the constructor's 85% scroll is
			// computed from a zero-height view.
			if (user.profile_banner_url != null) {
				bannerView.setVisibility(View.VISIBLE);
				MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), bannerView);
				bannerView.setOnClickListener(profileBannerClickListener);
			} else {	
				bannerView.setVisibility(View.GONE);
			}
		} 
	}
	
	/**
	 * Opens the density-specific banner URL in PhotoPreviewActivity.
	 */
	private View.OnClickListener profileBannerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user!=null && getActivity()!=null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(getActivity(), PhotoPreviewActivity.class);
				intent.setData(Uri.parse(UserHelper.getDensitiesBannerUrl(user)));
				getActivity().startActivity(intent);
			}
		}
	};
	
	/**
	 * Passes the raw profile_image_url to the preview, not the density-specific URL used for the
	 * thumbnail.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user!=null && getActivity()!=null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(getActivity(), PhotoPreviewActivity.class);
				intent.setData(Uri.parse(user.profile_image_url));
				getActivity().startActivity(intent);
			}
		}
	};
	
	/**
	 * Without a session both buttons are hidden. Otherwise the edit_profile slot becomes
	 * follow/unfollow for other users or My stats for the own profile, and more_actions opens a
	 * different menu in each case.
	 */
	private void setupActionButtons() {
		View bEditProfile = getView().findViewById(R.id.edit_profile);
		View bMoreActions = getView().findViewById(R.id.more_actions);

		if (Sessions.getCurrent()==null){
			bMoreActions.setVisibility(View.GONE);
			bEditProfile.setVisibility(View.GONE);
		} else {
			boolean me = user.id == Sessions.getCurrent().getUser().id;
			if (!me) {
				setupFollowButton();
				setupMoreActionsForNotMe();				
			} else {
				setupMyStatsButton();
				setupMoreActionsForMe();
			}
		}
	}
	
	private void setupMoreActionsForMe() {
		getView().findViewById(R.id.more_actions_image).setVisibility(View.GONE);
		getView().findViewById(R.id.more_actions).setOnClickListener(actionsClickForMe);		
	}
	
	private void setupMoreActionsForNotMe() {
		getView().findViewById(R.id.more_actions_image).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.more_actions).setOnClickListener(actionsClickForNotMe);				
	}
	
	private void setupMyStatsButton() {
        ((TextView)getView().findViewById(R.id.edit_profile_text)).setText(R.string.my_stats);
        getView().findViewById(R.id.edit_profile_image).setVisibility(View.GONE);
        getView().findViewById(R.id.edit_profile).setOnClickListener(myStatsClick);		
	}
	
	/**
	 * Takes the footer views from the host. The right footer is always blank, and the left one
	 * shows the cached message or is blank while the relationship is unknown.
	 */
	@Override
	public void setFooterText(TextView footerLeft, TextView footerRight, TwitUser user) {
		following_text = footerLeft;
		if (footerText!=null) following_text.setText(footerText);
		else following_text.setText("");
		footerRight.setText("");
	}
	
	View.OnClickListener locationclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only non-empty locations launch a map search.
			if (user.location!=null && !user.location.equals("")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Free-text map search. The location is encoded before it is appended.
					intent.setData(Uri.parse("geo:0,0?q="+Uri.encode(user.location)));
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), R.string.title_map_is_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	View.OnClickListener webclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The stored URL is opened as-is with ACTION_VIEW.
			if (user.url!=null && !user.url.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(user.url));
				getActivity().startActivity(intent);
			}
		}
	};
	
	View.OnClickListener followingclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnFollowers(true);
		}
	};
	
	View.OnClickListener followersclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnFollowers(false);
		}
	};
	
	
	/**
	 * true lists the accounts the user follows and false lists the user's followers; UsersActivity
	 * gets the user id and this flag as extras under these keys.
	 */
	void OnFollowers(boolean is_following) {
		if (user!=null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), UsersActivity.class);
			intent.putExtra("com.handmark.tweetcaster.user_id", user.id);
			intent.putExtra("com.handmark.tweetcaster.is_following", is_following);
			getActivity().startActivity(intent);
		}
	}

	private View.OnClickListener actionsClickForNotMe = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            if (user != null) {
            	// Each chosen item's code is handed to ProfileActivity.menuClick, which carries
            	// out the action.
            	ArrayList<MenuItemDetails> items = createMenuItemsForNotMe();
                new MenuDialog.Builder(getActivity()).setTitle(user.name)
                        .setIconUrl(UserHelper.getDensitiesAvatarUrl(user)).setItems(items)
                        .setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(MenuItemDetails item) {
                            	((ProfileActivity)getActivity()).menuClick(item.code);
                            }
                        }).show();
            }
        }

	};
	
	View.OnClickListener actionsClickForMe = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			displayOptionsMenuForMyProtectedAccount();
		}
	};
	
	View.OnClickListener myStatsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MyStatsActivity.class);
			getActivity().startActivity(intent);
		}
	};
	
	private View.OnClickListener interactionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getActivity(), InteractionsActivity.class);
			getActivity().startActivity(intent);
		}
	};

	/**
	 * Own-profile menu: edit profile, blocked list and similar users always appear, and follower
	 * requests appears only when the account is protected. Codes go to ProfileActivity.menuClick.
	 */
	private void displayOptionsMenuForMyProtectedAccount() {
    	ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		menuItems.add(new MenuItemDetails(R.string.title_edit_profile, R.drawable.dialog_icon_options, 1));
		if (user.protected_) {
			menuItems.add(new MenuItemDetails(R.string.follower_requests, R.drawable.dialog_icon_follower_requests, 17));
		}

		menuItems.add(new MenuItemDetails(R.string.blocked_list, R.drawable.dialog_icon_block, 18));    	
		menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.dialog_icon_friends, 15));

		new MenuDialog.Builder(getActivity()).setTitle(user.name)
            .setIconUrl(UserHelper.getDensitiesAvatarUrl(user)).setItems(menuItems)
            .setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MenuItemDetails item) {
                	((ProfileActivity)getActivity()).menuClick(item.code);
                }
            }).show();
	}
	
	/**
	 * following is captured at setup, and a tap sends its opposite: while following,
	 * followClick(false) is sent. The label changes only when displayUser runs this setup again
	 * with a refreshed user.
	 */
	private void setupFollowButton() {
		final boolean following = user.following;
		
		getView().findViewById(R.id.edit_profile_image).setVisibility(View.VISIBLE);

		if (following) {
			((TextView)getView().findViewById(R.id.edit_profile_text)).setText(R.string.title_unfollow);
			((ImageView)getView().findViewById(R.id.edit_profile_image)).setImageResource(R.drawable.info_profile_unfollow);
		}
		else {
			((TextView)getView().findViewById(R.id.edit_profile_text)).setText(R.string.title_follow);
			((ImageView)getView().findViewById(R.id.edit_profile_image)).setImageResource(R.drawable.info_profile_follow);
		}
		
			getView().findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ProfileActivity)getActivity()).followClick(!following);
				}
			});
	}
	
	/**
	 * Tells BasePage's host that this page offers no filtering.
	 */
	@Override
	public boolean isFilterNotSupported() {
		return true;
	}
	
	/**
	 * Returns an empty list when there is no session. Paired items toggle with the current state:
	 * bookmark 22/23, block 5/9, retweets 24/25 and notifications 20/21. The block and retweet
	 * items appear only once the session's id sets have loaded.
	 */
	private ArrayList<MenuItemDetails> createMenuItemsForNotMe() {
    	ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();

    	if (Sessions.hasCurrent()){
    		boolean is_bookmarked = Bookmarks.containsUser(user.id);
    		if (is_bookmarked) {
    			menuItems.add(new MenuItemDetails(R.string.remove_bookmark, R.drawable.bookmark_icon, 23));
    		} else {
    			menuItems.add(new MenuItemDetails(R.string.add_bookmark, R.drawable.bookmark_icon, 22));
    		}
    		if (Sessions.getCurrent().blocksIds != null) {
    			if (!Sessions.getCurrent().blocksIds.contains(user.id)) {
    				menuItems.add(new MenuItemDetails(R.string.title_block, R.drawable.dialog_icon_block, 5));
    			} else {
    				menuItems.add(new MenuItemDetails(R.string.title_unblock, R.drawable.dialog_icon_block, 9));
    			}
    		}

    		if (Sessions.getCurrent()!=null && Sessions.getCurrent().hideRetweetsIds != null) {
    			if (!Sessions.getCurrent().hideRetweetsIds.contains(user.id)) {
    				menuItems.add(new MenuItemDetails(R.string.title_no_want_retweets, R.drawable.hide_rts, 24));
    			} else {
    				menuItems.add(new MenuItemDetails(R.string.title_want_retweets, R.drawable.dialog_icon_retweet, 25));
    			}
    		}

    		menuItems.add(new MenuItemDetails(R.string.title_report_for_spam, R.drawable.dialog_icon_report_for_spam, 6));
    		// Direct message is offered only after the relationship lookup has reported that the
    		// user follows the account.
    		if (he_follows_me) {
    			menuItems.add(new MenuItemDetails(R.string.title_direct_message, R.drawable.dialog_icon_message, 7));
    		}
    		
    		menuItems.add(new MenuItemDetails(R.string.mention, R.drawable.dialog_icon_mention, 2));
    		menuItems.add(new MenuItemDetails(R.string.title_list_memberships, R.drawable.dialog_icon_lists, 11));
    		menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.dialog_icon_friends, 15));
    		menuItems.add(new MenuItemDetails(R.string.label_color_code_user, R.drawable.color_code_icon, 19));
    		menuItems.add(new MenuItemDetails(R.string.stats, R.drawable.dialog_icon_stats, 16));
    		if (CustomNotificationsHelper.hasUser(user.id)){
    			menuItems.add(new MenuItemDetails(R.string.options_label_disable_notifications, R.drawable.custom_notification, 21));
    		} else {
    			menuItems.add(new MenuItemDetails(R.string.options_label_enable_notifications, R.drawable.custom_notification, 20));
    		}
    		menuItems.add(new MenuItemDetails(R.string.view_in_favstar, R.drawable.dialog_icon_favorites, 26));
    	}
    	return menuItems;
	}

}
