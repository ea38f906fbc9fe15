/*
 * Shows one Twitter user's profile inside a page. displayUser stores the user and fills the view:
 * photo, name, badges, join date, bio, location, web link, counts and banner. It also sets the
 * action buttons according to whether the profile belongs to the signed-in account. For another
 * user it asks the session for the friendship, and friendship_callback records he_follows_me and a
 * footer string. The footer string is held in footerText and written to the footer TextView that
 * setFooterText binds, so the result shows whichever of the two runs first. Menu choices and
 * follow clicks go to the hosting AccountProfile activity as numeric item codes.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.twitapi.TwitRelationshipResponse;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.Helper;
import com.handmark.utils.Linkify;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InfoProfile extends BasePage {
	
	/**
	 * Left footer view bound by setFooterText; null until then, so every writer checks it before
	 * setting text.
	 */
	TextView following_text;
	
	/**
	 * Last computed relationship text, kept so a later setFooterText call can show a result that
	 * arrived while no footer was bound.
	 */
	private String footerText;
	
	/**
	 * Only the following, followers and go-to-Twitter listeners are attached here, because they
	 * read user lazily at click time; the others are attached in displayUser.
	 */
	public InfoProfile(Activity activity) {
		super(activity, R.layout.info_profile, null, null);
		getView().findViewById(R.id.user_following_imv).setOnClickListener(followingclicklistener);
		getView().findViewById(R.id.user_followers_imv).setOnClickListener(followersclicklistener);
		getView().findViewById(R.id.go_twitter_icon).setOnClickListener(goTwitterClicklistener);
	}
	
	/**
	 * Set by displayUser, possibly to null; the click listeners read it at click time.
	 */
	private TwitUser user;
	
	/**
	 * Stays false until friendship_callback reports success, so a menu opened before the reply has
	 * no direct-message item.
	 */
	boolean he_follows_me = false;
	
	
	/**
	 * Builds the public profile address from the screen name and hands it to whatever app handles
	 * the view intent.
	 */
	private final View.OnClickListener goTwitterClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user == null) return;
			String userUrl = "https://twitter.com/"+ user.screen_name;
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userUrl)));
		}
	};
	
	
	
	/**
	 * Opens the banner image in PhotoPreviewActivity, passing its URL as the intent data; a null
	 * user or detached activity makes the click do nothing.
	 */
	private View.OnClickListener profileBannerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user != null && getActivity() != null) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setClass(getActivity(), PhotoPreviewActivity.class);
		        i.setData(Uri.parse(user.getMobileBanner(3)));
		        getActivity().startActivity(i);
			}
		}
	};
	
	/**
	 * Same as the banner listener but previews profile_image_url.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user != null && getActivity() != null) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setClass(getActivity(), com.handmark.tweetcaster.PhotoPreviewActivity.class);
		        i.setData(Uri.parse(user.profile_image_url));
		        getActivity().startActivity(i);
			}
		}
	};
	
	/**
	 * Result of showFriendship started in displayUser; a failed result leaves footerText and
	 * he_follows_me unchanged, and a finishing or missing activity drops the result.
	 */
	final SessionBase.TwitSerivceCallbackResultData<TwitRelationshipResponse> friendship_callback = new SessionBase.TwitSerivceCallbackResultData<TwitRelationshipResponse>() {
        @Override
        public void ready(SessionBase.TwitSerivceResultData<TwitRelationshipResponse> result) {
            if (result.success) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // followed_by is a string, so only the exact text "true" counts as following;
                // anything else yields the not-following footer.
                he_follows_me = result.data.relationship.target.followed_by.equals("true");
                if (he_follows_me) {
					footerText = getActivity().getString(R.string.following_you);
				} else {
					footerText = getActivity().getString(R.string.title_not_following);
				}
                // The footer is written directly only when the page is visible and bound;
                // otherwise the stored footerText is shown by the next setFooterText call.
                if (getView().getVisibility() == View.VISIBLE && following_text != null) {
                	following_text.setText(footerText);
                }
            }
        }
    };
	
	View.OnClickListener locationclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user.location != null && !user.location.equals("")) {
				try {
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
					// The location text goes encoded into a geo: query. If no app handles it,
					// startActivity throws and a toast is shown instead.
					myIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(user.location)));
					getActivity().startActivity(myIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), R.string.title_map_is_not_available, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Binds the left footer to this page and shows the stored relationship text, or blank if none
	 * has arrived yet; the right footer is always cleared.
	 */
	@Override
	public void setFooterText(TextView footerLeft, TextView footerRight, TwitUser user) {
		this.following_text = footerLeft;
		if (footerText != null) {
			following_text.setText(footerText);
		} else {
			following_text.setText("");
		}
		footerRight.setText("");
	}
	
	/**
	 * A null or empty URL makes the click do nothing; otherwise the URL is parsed as given and
	 * opened with a view intent.
	 */
	View.OnClickListener webclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (user.url != null && !user.url.equals("")) {

					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(user.url));
					getActivity().startActivity(myIntent);
			}
		}
	};
	
	/**
	 * Opens UsersActivity for this user; is_following true asks for the accounts the user follows,
	 * false for the user's followers, both passed as extras.
	 */
	void OnFollowers(boolean is_following) {
		if (user != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), UsersActivity.class);
			intent.putExtra("com.handmark.tweetcaster.user_id", user.id);
			intent.putExtra("com.handmark.tweetcaster.is_following", is_following);
			getActivity().startActivity(intent);	
		}
	}
	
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
	 * The cast requires the hosting activity to be AccountProfile; any other host throws
	 * ClassCastException on click.
	 */
	View.OnClickListener favoritesclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((AccountProfile)getActivity()).CheckFavorites();
		}
	};
	
	/**
	 * ListedActivity receives the screen name, not the numeric id.
	 */
	View.OnClickListener listedclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ListedActivity.class);
			intent.putExtra("user_name", user.screen_name);
			getActivity().startActivity(intent);
		}
	};
	
	
	/**
	 * Fills every profile widget from user and re-attaches listeners on each call, so it can be
	 * called again when fresher user data arrives.
	 */
	void displayUser(TwitUser user) {
		// With no session account_id stays 0, so the interactions button below is shown only when
		// the displayed id equals the signed-in account's id.
		boolean have_session = Tweetcaster.kernel.getCurrentSession() != null;
		long account_id = 0;
		if (have_session) account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
		// The field is assigned before the null check, so passing null clears it for the listeners
		// while leaving the widgets as they were.
		this.user = user;
		if (user != null && getActivity() != null) {
			if (account_id == Long.parseLong(user.id)) {
				View button = getView().findViewById(R.id.interactions_button);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(interactionsClick);
			}
			ImageView iv = (ImageView)getView().findViewById(R.id.image_profile);
			Tweetcaster.displayUserImage(user.getLargePhoto(), iv);
			iv.setOnClickListener(avatarClickListener);
			TextView tv = (TextView)getView().findViewById(R.id.name);
			tv.setText(user.name);
			// verified_boolean is a Boolean; null is treated the same as false.
			if (user.verified_boolean != null && user.verified_boolean) {
				getView().findViewById(R.id.verified).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.verified).setVisibility(View.GONE);
			}
			// protected_ is a string flag; only "true" shows the lock.
			boolean protected_ = user.protected_ != null && user.protected_.equals("true");
			if (protected_) {
				getView().findViewById(R.id.locked).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.locked).setVisibility(View.GONE);
			}
			TextView tv1 = (TextView)getView().findViewById(R.id.member_since);
			// A null or zero timestamp hides the line; otherwise it reads e.g. "Member since: "
			// followed by the date in the default locale's long format.
			if (user.created_at_long != null && user.created_at_long != 0) {
				tv1.setText(getActivity().getString(R.string.member_since) + ": " + SimpleDateFormat.getDateInstance(DateFormat.LONG).format(user.created_at_long));
				tv1.setVisibility(View.VISIBLE);
			} else {
				tv1.setVisibility(View.GONE);
			}
			// Runs after the user is stored, because the button setup reads user.id,
			// user.following and the session.
			setupActionButtons();
			// Description entities, when present, let Linkify turn their ranges into link spans;
			// LinkMovementMethod makes those spans clickable.
			if (user.description != null && user.description.length() > 0) {
				TwitStatus.TwitEntities entity = null;
				if (user.entities != null && user.entities.description != null) {
					entity = user.entities.description;
				}
				((TextView)getView().findViewById(R.id.bio)).setText(Linkify.makeSpannable(user.description, entity));
				((TextView)getView().findViewById(R.id.bio)).setMovementMethod(LinkMovementMethod.getInstance());
				getView().findViewById(R.id.bio).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.bio).setVisibility(View.GONE);
			}
			
			if (user.location != null && user.location.length() > 0) {
				((TextView)getView().findViewById(R.id.location)).setText(user.location);
				getView().findViewById(R.id.location).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.location).setVisibility(View.GONE);
			}
			// A t.co address is rendered through the url entities so the link is built from them;
			// any other URL is shown as plain text.
			if (user.url != null && user.url.length() > 0) {
				// shortened t.co links are expanded through the url entities
				if (user.url.contains("t.co/") && user.entities != null && user.entities.url != null) {
					((TextView)getView().findViewById(R.id.web)).setText(Linkify.makeSpannable(user.url, user.entities.url));
				} else {
					((TextView)getView().findViewById(R.id.web)).setText(user.url);
				}
				getView().findViewById(R.id.web).setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.web).setVisibility(View.GONE);
			}
			
			((TextView)getView().findViewById(R.id.user_following_text)).setText(Helper.getNum(user.friends_count));
			((TextView)getView().findViewById(R.id.user_followers_text)).setText(Helper.getNum(user.followers_count));
			// For one's own profile the footer is set immediately; for anyone else it waits for
			// friendship_callback.
			if (Tweetcaster.kernel.getCurrentSession() != null) {
				if (user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id)) {
					footerText = getActivity().getString(R.string.title_that_is_you);
					 if (getView().getVisibility() == View.VISIBLE && following_text != null) {
						 following_text.setText(footerText);
					 }
				} else {
					Tweetcaster.kernel.getCurrentSession().showFriendship(user.id, Tweetcaster.kernel.getCurrentSession().user.id, getActivity(), friendship_callback);
				}
			}
			// Listeners are attached even when location or web is hidden; a hidden view cannot be
			// clicked.
			getView().findViewById(R.id.location).setOnClickListener(locationclicklistener);
			getView().findViewById(R.id.web).setOnClickListener(webclicklistener);
			ImageView bannerView = (ImageView)getView().findViewById(R.id.profile_banner);
			// The banner is shown only when profile_banner_url is non-null; the size passed to
			// getMobileBanner comes from a resource integer, so it can vary by device
			// configuration.
			if (user.profile_banner_url != null) {
				bannerView.setVisibility(View.VISIBLE);
				Tweetcaster.displayUserImage(user.getMobileBanner(getActivity().getResources().getInteger(R.integer.user_banner_modifier)), bannerView, true, false);
				bannerView.setOnClickListener(profileBannerClickListener);
			} else {
				bannerView.setVisibility(View.GONE);
			}
		}
	}

	View.OnClickListener myStatsClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getActivity(), MyStatsActivity.class);
			getActivity().startActivity(intent);
		}
	};

	/**
	 * The edit_profile button is reused: it becomes follow/unfollow for another user and My Stats
	 * for oneself; with no session both buttons are hidden.
	 */
	private void setupActionButtons() {
		View bEditProfile = getView().findViewById(R.id.edit_profile);
		View bMoreActions = getView().findViewById(R.id.more_actions);
		if (Tweetcaster.kernel.getCurrentSession() != null) {
			boolean me = false;
			me = user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id);
			if(!me) {
				setupFollowButton();
				setupMoreActionsForNotMe();
			} else {
				setupMyStatsButton();
				setupMoreActionsForMe();
			}
		} else {
			bMoreActions.setVisibility(View.GONE);
			bEditProfile.setVisibility(View.GONE);
		}
	}

	/**
	 * For one's own profile the more-actions arrow image is hidden and the click opens the
	 * own-account menu.
	 */
	private void setupMoreActionsForMe() {
		View bMoreActionsImage = getView().findViewById(R.id.more_actions_image);
		View bMoreActions = getView().findViewById(R.id.more_actions);
		bMoreActionsImage.setVisibility(View.GONE);
		bMoreActions.setOnClickListener(actionsClickForMe);
	}

	private void setupMoreActionsForNotMe() {
		View bMoreActionsImage = getView().findViewById(R.id.more_actions_image);
		View bMoreActions = getView().findViewById(R.id.more_actions);
		bMoreActionsImage.setVisibility(View.VISIBLE);
		bMoreActions.setOnClickListener(actionsClickForNotMe);
	}

	/**
	 * Relabels the shared button to My Stats and hides its icon, which setupFollowButton otherwise
	 * makes visible.
	 */
	private void setupMyStatsButton() {
		((TextView)getView().findViewById(R.id.edit_profile_text)).setText(R.string.my_stats);
		getView().findViewById(R.id.edit_profile_image).setVisibility(View.GONE);
		getView().findViewById(R.id.edit_profile).setOnClickListener(myStatsClick);
	}

	private View.OnClickListener interactionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(getActivity(), InteractionActivity.class);
			getActivity().startActivity(i);
		}
	};

	View.OnClickListener actionsClickForMe = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			displayOptionsMenuForMyProtectedAccount();
		}
	};

	/**
	 * A null user makes the click do nothing; the selected item's code is forwarded to
	 * AccountProfile.menuClick.
	 */
	private View.OnClickListener actionsClickForNotMe = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(user != null) {
				ArrayList<MenuItemDetails> items = createMenuItemsForNotMe();
				new MenuDialog.Builder(getActivity())
						.setTitle(user.name)
						.setIconUrl(user.getMediumPhoto())
						.setItems(items)
						.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
							@Override
							public void onItemSelected(MenuItemDetails item) {
								((AccountProfile) getActivity()).menuClick(item.code);
							}
						})
						.show();
			}
		}
	};

	/**
	 * Own-account menu: codes 1 (edit), 18 (blocked list) and 15 (similar users), plus 17
	 * (follower requests) only when the account's protected_ flag is "true".
	 */
	private void displayOptionsMenuForMyProtectedAccount() {
		ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		menuItems.add(new MenuItemDetails(R.string.title_edit_profile, R.drawable.dialog_icon_options, 1));
		if(user.protected_ != null && user.protected_.equals("true")) {
			menuItems.add(new MenuItemDetails(R.string.follower_requests, R.drawable.dialog_icon_follower_requests, 17));
		}
		menuItems.add(new MenuItemDetails(R.string.blocked_list, R.drawable.dialog_icon_block, 18));
		menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.dialog_icon_friends, 15));
		new MenuDialog.Builder(getActivity())
				.setTitle(user.name)
				.setIconUrl(user.getMediumPhoto())
				.setItems(menuItems)
				.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(MenuItemDetails item) {
						((AccountProfile) getActivity()).menuClick(item.code);
					}
				})
				.show();
	}

	/**
	 * following is read once here and captured as z, so a click sends followClick(!z), that is
	 * true to follow when not following; the label changes only when displayUser runs again.
	 */
	private void setupFollowButton() {
		boolean following = (user.following != null && user.following.equals("true"));
		getView().findViewById(R.id.edit_profile_image).setVisibility(View.VISIBLE);
		if(following) {
			((TextView) getView().findViewById(R.id.edit_profile_text)).setText(R.string.title_unfollow);
			((ImageView) getView().findViewById(R.id.edit_profile_image)).setImageResource(R.drawable.button_unfollow_1);
		} else {
			((TextView) getView().findViewById(R.id.edit_profile_text)).setText(R.string.title_follow);
			((ImageView) getView().findViewById(R.id.edit_profile_image)).setImageResource(R.drawable.button_follow_1);
		}
		final boolean z = following;
		getView().findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((AccountProfile) getActivity()).followClick(!z);
			}
		});
	}

	/**
	 * Nothing to release: this page registers no listeners that outlive its views.
	 */
	@Override
	protected void onDestroy() {
	}

	/**
	 * Reports that filtering does not apply to this page.
	 */
	@Override
	public boolean isFilterNotSupported() {
		return true;
	}

	/**
	 * Returns an empty list when there is no session. Toggle pairs pick one code by current state:
	 * bookmark 22/23, block 5/9, retweets 24/25, notifications 20/21.
	 */
	private ArrayList<MenuItemDetails> createMenuItemsForNotMe() {
		ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		if(Tweetcaster.isHaveSession()) {
			boolean is_bookmarked = Tweetcaster.bookmarks.isUserBookmarked(Long.parseLong(user.id));
			if (is_bookmarked) {
				menuItems.add(new MenuItemDetails(R.string.remove_bookmark, R.drawable.bookmark_icon, 23));
			} else {
				menuItems.add(new MenuItemDetails(R.string.add_bookmark, R.drawable.bookmark_icon, 22));
			}
			// Block and retweet items appear only once the session's blocks and hide_retweets
			// collections are non-null.
			if(Tweetcaster.kernel.getCurrentSession().blocks != null) {
				if(!Tweetcaster.kernel.getCurrentSession().blocks.contains(user.id)) {
					menuItems.add(new MenuItemDetails(R.string.title_block, R.drawable.dialog_icon_block, 5));
				} else {
					menuItems.add(new MenuItemDetails(R.string.title_unblock, R.drawable.dialog_icon_block, 9));
				}
			}
			if(Tweetcaster.kernel.getCurrentSession() != null && Tweetcaster.kernel.getCurrentSession().hide_retweets != null) {
				if(!Tweetcaster.kernel.getCurrentSession().hide_retweets.contains(user.id)) {
					menuItems.add(new MenuItemDetails(R.string.title_no_want_retweets, R.drawable.hide_rts, 24));
				} else {
					menuItems.add(new MenuItemDetails(R.string.title_want_retweets, R.drawable.dialog_icon_retwit, 25));
				}
			}
			menuItems.add(new MenuItemDetails(R.string.title_report_for_spam, R.drawable.dialog_icon_report_for_spam, 6));
			// Direct message is offered only after friendship_callback has set he_follows_me.
			if(he_follows_me) {
				menuItems.add(new MenuItemDetails(R.string.title_direct_message, R.drawable.dialog_icon_message, 7));
			}
			menuItems.add(new MenuItemDetails(R.string.mention, R.drawable.dialog_icon_mention, 2));
			menuItems.add(new MenuItemDetails(R.string.title_list_memberships, R.drawable.dialog_icon_lists, 11));
			menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.dialog_icon_friends, 15));
			menuItems.add(new MenuItemDetails(R.string.label_color_code_user, R.drawable.color_code_icon, 19));
			menuItems.add(new MenuItemDetails(R.string.stats, R.drawable.dialog_icon_stats, 16));
			if (CustomNotificationsHelper.hasUser(user.id)) {
				menuItems.add(new MenuItemDetails(R.string.options_label_disable_notifications, R.drawable.custom_notification, 21));
			} else {
				menuItems.add(new MenuItemDetails(R.string.options_label_enable_notifications, R.drawable.custom_notification, 20));
			}
			menuItems.add(new MenuItemDetails(R.string.view_in_favstar, R.drawable.dialog_icon_favorites, 26));
		}
		return menuItems;
	}
}
