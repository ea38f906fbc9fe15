/*
 * Shows one user's profile as five swipeable pages: info, tweets, a retweets page for the
 * signed-in account's own profile or a mentions page for anyone else, favorites, and lists. The
 * pages live in a ViewPager that is kept in step with a RadioGroup of tabs. create reads the
 * screen name from the intent and shows a cached user from the database at once. It then asks the
 * session for a fresh copy through res, and DisplayData builds the pages only once, guarded by
 * IsUIReady. The shared fields pages, tab_ids and user tie everything together: page positions are
 * fixed, so casts such as pages.get(1) to TimelineProfile depend on the order DisplayData adds
 * them. The options menu is rebuilt for the current page and for whether the profile is the
 * account's own, and menuClick sends each code to a session call, an activity or a dialog.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.tweetcaster.db.ListsDataList;
import com.handmark.tweetcaster.dialogs.ColorPickerDialog;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.dialogs.MultiChoiceDialog;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.GoHomeHelper;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public class AccountProfile extends BaseActivity {
	/**
	 * Filled once by DisplayData in a fixed order: 0 info, 1 timeline, 2 retweets or mentions, 3
	 * favorites, 4 lists. Index i always pairs with tab_ids[i], and every cast by position relies
	 * on this order.
	 */
	ArrayList<BasePage> pages = new ArrayList<BasePage>();
	/**
	 * Radio button ids parallel to pages; DisplayData fills them, and both tab listeners look up a
	 * page index by searching this array for a view id.
	 */
	int[] tab_ids = new int[5];
    private FilterView filterView;
	private TextView footerLeftView;
	private TextView footerRightView;

	@Override
	protected void onDestroy() {
		// Each non-null page is destroyed before the base class tears down the activity.
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i) != null) {
				pages.get(i).destroy();
			}
		}
		super.onDestroy();
	}

	public AccountProfile() {
		// Clears the base-class sessionRequired flag, so the profile can open with no signed-in
		// session; create then leaves account_id at 0 and skips the network request.
		sessionRequired = false;
	}


	private ViewPager pager;

	RadioGroup radio_group; 

    /**
     * Set true at the end of DisplayData. res checks it so pages are built once, whether
     * DisplayData first ran from create with a cached user or from res after the network reply.
     */
    private boolean IsUIReady = false;
	/**
	 * Stays 0 when there is no session; together with screen_name it is the key for every database
	 * lookup of the user.
	 */
	long account_id = 0;
	String screen_name;
	TwitUser user;
    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.account_profile_layout);
        footerLeftView = (TextView) findViewById(R.id.footer_left_text);
        footerRightView = (TextView) findViewById(R.id.footer_right_text);

        filterView = new FilterView(this, findViewById(R.id.timeline_filter));
        filterView.setOnFilterChangedListener(new FilterView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(FilterHelper.ContentFilter contentFilter, String filterString) {
                for (BasePage page : pages) {
                    page.setFilter(contentFilter, filterString);
                }
            }

            @Override
            public void onPhotoGallerySelected() {
                pages.get(pager.getCurrentItem()).onPhotoGallerySelected();
            }
        });
    }

    @Override
	protected void create(Bundle savedInstanceState) {

        // The screen name from the intent is the only thing that identifies whose profile this is.
        screen_name = getIntent().getStringExtra("com.handmark.tweetcaster.screen_name");
        boolean have_session = (Tweetcaster.kernel.getCurrentSession() != null);

        initHeader();

        if (have_session) {
			account_id = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
        }

		// A cached copy lets the pages appear before the network reply; with no cached copy,
		// DisplayData waits for res.
		user = Tweetcaster.kernel.db.fetchUser(account_id, screen_name);
		if (user != null) {
			DisplayData();
		}
		// The fourth argument, user == null, tells getUser whether a cached copy was missing; the
		// reply arrives in res.
		if (Tweetcaster.kernel.getCurrentSession() != null)
			Tweetcaster.kernel.getCurrentSession().getUser(screen_name, this, res, user == null, false);

		// is_premium comes from the base class; premium users get no ad view.
		if (is_premium) {
			findViewById(R.id.ad).setVisibility(View.GONE);
		}

	}

    /**
     * Home and compose buttons appear only with a session; search is always visible.
     */
    private void initHeader() {
        if (Tweetcaster.isHaveSession()) {

            findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new GoHomeHelper(AccountProfile.this).goHome();
                    finish();
                }
            });

            findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCompose();
                }
            });

            findViewById(R.id.sep).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.home).setVisibility(View.GONE);
            findViewById(R.id.create).setVisibility(View.GONE);
        }


        findViewById(R.id.search).setVisibility(View.VISIBLE);

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(AccountProfile.this, SearchActivity.class);
                // On the account's own profile, search is scoped by account_id; for another user,
                // by user_name. If user has not loaded yet, the intent carries no extra.
                if (user != null) {
                    if (Tweetcaster.isHaveSession() && user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id))
                        intent.putExtra("account_id", user.id);
                    else
                        intent.putExtra("user_name", user.screen_name);
                }
                startActivity(intent);
			}
		});
    }

	/**
	 * Used both for the initial getUser and for the spam report. On success it stores the user,
	 * builds the pages the first time, and then refreshes them. It returns early once the activity
	 * is finishing.
	 */
	final SessionBase.TwitSerivceCallbackResultData<TwitUser> res = new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
		public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
			if (isFinishing()) return;
			if (result.success) {
				user = result.data;
				if(!IsUIReady)
					DisplayData();
				displayUser();
			}
		}
	};


    /**
     * Re-reads the user from the database instead of using the callback result, then pushes it to
     * pages 0, 1 and 3. That needs DisplayData to have built the pages. Any failure, including an
     * index error when pages is empty, is reported and swallowed.
     */
    private void displayUser() {
        try {
            user = Tweetcaster.kernel.db.fetchUser(account_id, screen_name);

            if (!isFinishing() && user != null) {
                ((InfoProfile)pages.get(0)).displayUser(user);
                ((TimelineProfile)pages.get(1)).onUserUpdate(user);
                ((FavoritesProfile)pages.get(3)).onUserUpdate(user);
            }
        } catch (Throwable th) {
            Helper.reportError(th, null);
            th.printStackTrace();
        }
    }

    /**
     * Returns an empty list with no session or before the pager exists. Example, own profile on
     * the timeline tab with replies shown: hide replies, smart filter, edit profile, follower
     * requests only if protected_ is "true", blocked list, similar users, then the final view
     * item, so six or seven items.
     */
    ArrayList<MenuItemDetails> createMenuItems() {
		ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		if (Tweetcaster.kernel.getCurrentSession() != null && pager != null) {
			if (pager.getCurrentItem() == 1) {
				if (!((TimelineProfile)pages.get(1)).getHideReplies())
                    menuItems.add(new MenuItemDetails(R.string.label_hide_replies, R.drawable.hide_replies_grai_icon, HIDE_REPLIES_COMMAND));
				else
					menuItems.add(new MenuItemDetails(R.string.label_show_replies, R.drawable.hide_replies_grai_icon, SHOW_REPLIES_COMMAND));
			}

            // Smart filter is offered only on the timeline, favorites and mentions pages.
            BasePage currentPage = pages.get(pager.getCurrentItem());
            if (currentPage instanceof TimelineProfile || currentPage instanceof FavoritesProfile || currentPage instanceof MentionsProfile) {
                menuItems.add(new MenuItemDetails(R.string.smart_filter, R.drawable.ic_menu_filter, FILTER_COMMAND));
            }

			// user must be non-null here; onPrepareOptionsMenu checks that before calling.
			boolean is_me = user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id);
			if (!is_me) {
                boolean is_bookmarked = Tweetcaster.bookmarks.isUserBookmarked(Long.parseLong(user.id));
                if (is_bookmarked)
                    menuItems.add(new MenuItemDetails(R.string.remove_bookmark, R.drawable.bookmark_menu_icon, REMOVE_BOOKMARK_COMMAND));
                else
                    menuItems.add(new MenuItemDetails(R.string.add_bookmark, R.drawable.bookmark_menu_icon, ADD_BOOKMARK_COMMAND));

				// Block or unblock is offered only once the session has loaded its blocks set, and
				// likewise the retweet toggle below needs hide_retweets.
				if (Tweetcaster.kernel.getCurrentSession() != null && Tweetcaster.kernel.getCurrentSession().blocks != null) {
					if (!Tweetcaster.kernel.getCurrentSession().blocks.contains(user.id))
						menuItems.add(new MenuItemDetails(R.string.title_block, R.drawable.block_gray_icon, BLOCK_COMMAND));
					else
						menuItems.add(new MenuItemDetails(R.string.title_unblock, R.drawable.block_gray_icon, UNBLOCK_COMMAND));
				}
				if (Tweetcaster.kernel.getCurrentSession() != null && Tweetcaster.kernel.getCurrentSession().hide_retweets != null) {
					if (!Tweetcaster.kernel.getCurrentSession().hide_retweets.contains(user.id))
						menuItems.add(new MenuItemDetails(R.string.title_no_want_retweets, R.drawable.hide_rts, HIDE_RTS_COMMAND));
					else
						menuItems.add(new MenuItemDetails(R.string.title_want_retweets, R.drawable.dialog_icon_retwit, UNHIDE_RTS_COMMAND));
				}
				menuItems.add(new MenuItemDetails(R.string.title_report_for_spam, R.drawable.report_for_spam_gray_icon, SPAM_COMMAND));
				// Direct message appears only when the info page has found that this user follows
				// the account.
				if (((InfoProfile)pages.get(0)).he_follows_me)
					menuItems.add(new MenuItemDetails(R.string.title_direct_message, R.drawable.message_menu_icon, DM_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.mention, R.drawable.mention_gray_icon, MENTION_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.title_list_memberships, R.drawable.lists_menu_icon, MEMBERSHIPS_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.friends_gray_icon, SIMILAR_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.label_color_code_user, 0, COLOR_CODE_USER_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.stats, R.drawable.ic_menu_my_stats, STATS_COMMAND));
				if (CustomNotificationsHelper.hasUser(user.id))
					menuItems.add(new MenuItemDetails(R.string.options_label_disable_notifications, 0, DISABLE_NOTIFICATIONS_COMMAND));
				else
					menuItems.add(new MenuItemDetails(R.string.options_label_enable_notifications, 0, ENABLE_NOTIFICATIONS_COMMAND));
			} else {
				menuItems.add(new MenuItemDetails(R.string.title_edit_profile, R.drawable.options_gray_icon, EDIT_PROFILE_COMMAND));
				if ((user.protected_ != null) && (user.protected_.equals("true")))
					menuItems.add(new MenuItemDetails(R.string.follower_requests, R.drawable.follower_requests_gray_icon, FOLLOW_REQUESTS_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.blocked_list, R.drawable.block_gray_icon, BLOCKED_LIST_COMMAND));
				menuItems.add(new MenuItemDetails(R.string.similar_users, R.drawable.friends_gray_icon, SIMILAR_COMMAND));
			}
			menuItems.add(new MenuItemDetails(R.string.view_in_favstar, 0, FAVSTAR_COMMAND));
		}
		return menuItems;
	}



	/**
	 * Maps the checked radio id to its page index and moves the pager only if needed. When
	 * onPageSelected checks a radio, the pager is already on that index, so the two listeners do
	 * not loop.
	 */
	RadioGroup.OnCheckedChangeListener button_tabListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for (int i = 0; i < tab_ids.length; i++) {
				if (pages.get(i) != null) {
					if (tab_ids[i] == checkedId) {
						if (pager.getCurrentItem() != i)
							pager.setCurrentItem(i);
					}
				}
			}
			// The analytics event fires only for the retweets tab on the account's own profile.
			if (Tweetcaster.kernel.getCurrentSession() != null && user != null && user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id) && checkedId == R.id.retweets_tab)
				FlurryAgent.onEvent("RETWEETS_OPEN");
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		// Runs on each swipe or setCurrentItem. It checks the matching radio, updates the footer
		// for that page, closes an open filter the page cannot use, and notifies pages that
		// implement IPageActivated.
		public void onPageSelected(int arg0) {
			((RadioButton)findViewById(tab_ids[arg0])).setChecked(true);
			pages.get(arg0).setFooterText(footerLeftView, footerRightView, user);

            if (pages.get(arg0).isFilterNotSupported() && filterView.isVisible()) {
                filterView.closeFilter();
            }

            if (pages.get(arg0) instanceof IPageActivated)
                ((IPageActivated)pages.get(arg0)).onActivated();
		}
	};

	/**
	 * Saves the tab's checked state before the tap as its tag; tabClickListener reads it to tell a
	 * tap on the tab already shown from a switch.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			v.setTag(Boolean.valueOf(((RadioButton)v).isChecked()));
			return false;
		}
	};

	/**
	 * Trace: tapping an unchecked tab sets the tag to false, and after the click it is checked but
	 * the tag is false, so it returns. Tapping the tab already shown leaves the tag true, so that
	 * page jumps to top.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(!(((RadioButton)v).isChecked()))
				return;
			if((v.getTag()!=null) && !(Boolean)v.getTag())
				return;
			for (int i = 0; i < tab_ids.length; i++) {
				if (tab_ids[i] == v.getId()) {
					pages.get(i).jumpToTop();
					break;
				}
			}
		}
	};

	/**
	 * Parallel arrays for the list-membership dialog, one slot per list owned by the account:
	 * lists holds full names for display, list_names holds slugs for the API calls, and before and
	 * after hold the checks before and after editing.
	 */
	String[] lists;
	String[] list_names;
	boolean[] before_checkeds;
	boolean[] after_checkeds;

	/**
	 * Must run once only, since it appends to pages. Order: tab ids and listeners, pages in fixed
	 * order, pager and adapter, displayNewData on every page, footer text, then the first tab
	 * checked.
	 */
	public void DisplayData() {

		TextView tv = (TextView)findViewById(R.id.title);
		
		tv.setText("@"+user.screen_name);
		radio_group = (RadioGroup)findViewById(R.id.radio_group_id);

		tab_ids[0] = R.id.profile_tab;
		tab_ids[1] = R.id.tweetline_tab;
		tab_ids[2] = R.id.retweets_tab;
		tab_ids[3] = R.id.favorite_tab;
		tab_ids[4] = R.id.lists_tab;

		for (int i = 0; i < tab_ids.length; i++) {
			findViewById(tab_ids[i]).setOnTouchListener(tabTouchListener);
			findViewById(tab_ids[i]).setOnClickListener(tabClickListener);
		}

		radio_group.setOnCheckedChangeListener(button_tabListener);
		
		// isMe decides whether page 2 is a retweets menu or a mentions timeline, and how the lists
		// labels read.
		boolean isMe = (Tweetcaster.kernel.getCurrentSession() != null && user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id));

        InfoProfile infoProfile = new InfoProfile(this);
        pages.add(infoProfile);

        TimelineProfile timelineProfile = new TimelineProfile(this, Long.parseLong(user.id));
        pages.add(timelineProfile);

        RadioButton button = (RadioButton) findViewById(R.id.retweets_tab);
        if (isMe) {
            // Retweets tab
            button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.retweet_drawable_icon, 0, 0);
            ArrayList<String> items = new ArrayList<String>();
            items.add(getString(R.string.retweets_my_long));
            items.add(getString(R.string.retweets_by_others_long));
            items.add(getString(R.string.retweets_of_me_long));

            SimpleListPage page = new SimpleListPage(this, items, new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Intent intent = new Intent(AccountProfile.this, RetweetsTimeline.class);
                    intent.putExtra("id", user.id);
                    // The tapped row, 0 to 2, tells RetweetsTimeline which of the three retweet
                    // lists to open.
                    intent.putExtra("page", arg2);
                    startActivity(intent);
                }
            });
            pages.add(page);

        } else {
            // Mentions tab
            button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.replies_drawable_icon, 0, 0);
            MentionsProfile mentionsProfile = new MentionsProfile(this, user);
            pages.add(mentionsProfile);
        }

        FavoritesProfile favoritesProfile = new FavoritesProfile(this, Long.parseLong(user.id));
        pages.add(favoritesProfile);

        ArrayList<String> items = new ArrayList<String>();
        if (isMe) {
            items.add(getString(R.string.lists_i_follow));
            items.add(getString(R.string.my_lists));
            items.add(getString(R.string.lists_following_me));
        } else {
            // The string resources hold the placeholder USER, replaced here by @ and the screen
            // name.
            items.add(getString(R.string.lists_user_follow).replace("USER", "@"+user.screen_name));
            items.add(getString(R.string.user_lists).replace("USER", "@"+user.screen_name));
            items.add(getString(R.string.lists_following_user).replace("USER", "@"+user.screen_name));
        }

        SimpleListPage page = new SimpleListPage(this, items, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(AccountProfile.this, ListsChooser.class);
                intent.putExtra("id", user.id);
                intent.putExtra("page", arg2);

                startActivity(intent);
            }
        });
        pages.add(page);

        // The lists page gets displayData before the loop below calls displayNewData on every
        // page.
        pages.get(4).displayData();

        // Set before displayUser so that a later res reply only refreshes, even if the code below
        // fails.
        IsUIReady = true;

        displayUser();

        // A long press on the timeline tab opens the options dialog; on the retweets or mentions
        // tab and the favorites tab it goes straight to the filter.
        findViewById(tab_ids[1]).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                showTimelineOptionsDialog();
                return true;
            }
        });
        View.OnLongClickListener onlong_click_listener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                showTimelineOptionsDialog2();
                return true;
            }
        };
        findViewById(tab_ids[2]).setOnLongClickListener(onlong_click_listener);
        findViewById(tab_ids[3]).setOnLongClickListener(onlong_click_listener);

        pager = (ViewPager)findViewById(R.id.viewPager);
        pager.setAdapter(new PagesPagerAdapter(pages));
        pager.setOnPageChangeListener(pageChangeListener);
        // Keeps up to two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        for (BasePage page1 : pages) {
            page1.displayNewData();
        }

        // onPageSelected does not fire for the initial page, so its footer is set here.
        pages.get(pager.getCurrentItem()).setFooterText(footerLeftView, footerRightView, user);

		((RadioButton)radio_group.getChildAt(0)).setChecked(true);

	}


	/**
	 * Checking the button fires button_tabListener, which moves the pager to the matching page.
	 */
	void CheckFavorites() {
		((RadioButton)radio_group.getChildAt(6)).setChecked(true);
	}

	void CheckLists() {
		((RadioButton)radio_group.getChildAt(8)).setChecked(true);
	}


	@Override
	void mainMenuClick(int id) {
		menuClick(id);
	}

	/**
	 * Codes for options-menu items, used as the menu item ids in onPrepareOptionsMenu.
	 */
	public static final int NEW_TWIT_COMMAND = 0;
	public static final int EDIT_PROFILE_COMMAND = 1;
	public static final int MENTION_COMMAND = 2;
	public static final int BLOCK_COMMAND = 5;
	public static final int SPAM_COMMAND = 6;
	public static final int DM_COMMAND = 7;
	public static final int UNBLOCK_COMMAND = 9;
	public static final int MEMBERSHIPS_COMMAND = 11;
	public static final int HIDE_REPLIES_COMMAND = 12;
	public static final int SHOW_REPLIES_COMMAND = 13;
    public static final int FILTER_COMMAND = 14;
	public static final int SIMILAR_COMMAND = 15;
	public static final int STATS_COMMAND = 16;
    public static final int FOLLOW_REQUESTS_COMMAND = 17;
    public static final int BLOCKED_LIST_COMMAND = 18;
	public static final int COLOR_CODE_USER_COMMAND = 19;
	public static final int ENABLE_NOTIFICATIONS_COMMAND = 20;
	public static final int DISABLE_NOTIFICATIONS_COMMAND = 21;
	public static final int ADD_BOOKMARK_COMMAND = 22;
    public static final int REMOVE_BOOKMARK_COMMAND = 23;
	public static final int HIDE_RTS_COMMAND = 24;
	public static final int UNHIDE_RTS_COMMAND = 25;
	public static final int FAVSTAR_COMMAND = 26;
	
	/**
	 * Separate codes used only inside the timeline options dialog; their values overlap the codes
	 * above, so the two sets must not be mixed.
	 */
	static final int COMMAND_HIDE_REPLIES = 0;
	static final int COMMAND_SHOW_REPLIES = 1;
	static final int COMMAND_FILTER = 2;
	static final int COMMAND_HIDE_RTS = 3;
	static final int COMMAND_SHOW_RTS = 4;

	/**
	 * Most branches read user, so this needs the profile loaded, which onPrepareOptionsMenu
	 * ensures before offering any item. Unknown codes return false.
	 */
	public boolean menuClick(int code) {
		switch(code) {
		case FAVSTAR_COMMAND:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://favstar.fm/users/"+user.screen_name)));
			return true;
		case EDIT_PROFILE_COMMAND:
			editProfileClick();
			return false;
		case MENTION_COMMAND:
			openCompose();
			return true;
		case BLOCK_COMMAND:
			blockClick();
			return true;
		case UNBLOCK_COMMAND:
			unblockClick();
			return true;
		case SPAM_COMMAND:
			spamClick();
			return true;
		case DM_COMMAND:
			messageClick();
			return true;
		case MEMBERSHIPS_COMMAND:
			membershipsClick();
			return true;
		case SHOW_REPLIES_COMMAND:
			showReplies();
			return true;
		case HIDE_REPLIES_COMMAND:
			hideReplies();
			return true;
        case FILTER_COMMAND:
            OnTwitFilter();
            return true;
        case SIMILAR_COMMAND:
			similarClick(this, user.id);
            return true;
		case COLOR_CODE_USER_COMMAND:
			colorCodeUserClick(this, user.id, null);
			return false;
		case STATS_COMMAND:
			Intent intent = new Intent(this, MyStatsActivity.class);
			intent.putExtra("user_id", user.id);
			startActivity(intent);
			return true;
		case FOLLOW_REQUESTS_COMMAND:
			showFollowRequests();
			return false;
		case BLOCKED_LIST_COMMAND:
			showBlockedUsers();
			return false;
		case ENABLE_NOTIFICATIONS_COMMAND:
			enableNotificationsForUser(this, user.id);
			return false;
		case DISABLE_NOTIFICATIONS_COMMAND:
			disableNotificationsForUser(this, user.id);
			return false;
		case ADD_BOOKMARK_COMMAND:
			{
				// Adding a bookmark goes through the client with the current account; removing one
				// uses the numeric form of the user id.
				Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
				Tweetcaster.tweetVisionClient.createPinUser(account, user.id, user.name, user.screen_name, user.description, user.profile_image_url, null);
			}
			return false;
        case REMOVE_BOOKMARK_COMMAND:
            Tweetcaster.bookmarks.removeUser(Long.parseLong(user.id), null);
            return false;
        case HIDE_RTS_COMMAND:
            hideRtsClick();
            return true;
        case UNHIDE_RTS_COMMAND:
            unhideRtsClick();
            return true;
		default:
			return false;
		}
	}

	private void showFollowRequests() {
		startActivity(new Intent(this, ManageRequests.class));
	}

	private void showBlockedUsers() {
		Intent intent = new Intent(this, BlockedUsersActivity.class);
		startActivity(intent);
	}

	void newTwitClick() {
		Intent intent = new Intent();
		intent.setClass(this, NewTwitActivity.class);
		startActivity(intent);
	}

	/**
	 * The request code that lets onActivityResult2 recognise a return from profile editing.
	 */
	private final int REQUEST_EDIT_PROFILE = 1;
	Handler handler = new Handler();
	public void editProfileClick() {
		Intent intent = new Intent();
		intent.setClass(this, EditProfileActivity.class);
		startActivityForResult(intent, REQUEST_EDIT_PROFILE);
	}

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_EDIT_PROFILE:
                if (resultCode == RESULT_OK) {
                    displayUser();

                    Runnable r = new Runnable() {
                        public void run() {
                            if (Tweetcaster.isHaveSession())
                                Tweetcaster.kernel.getCurrentSession().getUser(user.screen_name, AccountProfile.this, displayUserCallback, false, true);
                        }
                    };
                    handler.postDelayed(r, 5000);
                }
                break;
			case 4545:
				// For this request code, an OK result reloads every page, provided the kernel
				// exists.
				if (Tweetcaster.kernel != null && resultCode == Activity.RESULT_OK) {
					for (BasePage p: pages) {
						p.displayNewData();
					}
				}
        }
    }


	/**
	 * Refresh after follow, block, unblock or a delayed reload; displayUser itself skips the
	 * update when finishing.
	 */
	private final SessionBase.TwitSerivceCallbackResultData<TwitUser> displayUserCallback
		= new SessionBase.TwitSerivceCallbackResultData<TwitUser>() {
		public void ready(SessionBase.TwitSerivceResultData<TwitUser> result) {
			if (result.success) {
				displayUser();
			}
		}
	};

	/**
	 * doFollow false ends the friendship and true creates it; either way the profile refreshes on
	 * success. Nothing happens before user loads.
	 */
	public void followClick(boolean doFollow) {
		if (user != null) {
			if (!doFollow)
				Tweetcaster.kernel.getCurrentSession().destroyFriendship(user.id, null, this, displayUserCallback);
			else
				Tweetcaster.kernel.getCurrentSession().createFriendship(user.id, null, true, this, displayUserCallback);
		}
    	
    }

	/**
	 * Blocking asks for confirmation first; unblocking below runs at once.
	 */
	private void blockClick() {
    	new ConfirmDialog.Builder(this)
		.setMessage(getString(R.string.block_confirm, user.screen_name))
		.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            public void onConfirm() {
                Tweetcaster.kernel.getCurrentSession().blockUser(user.id, true, AccountProfile.this, displayUserCallback);
            }
        })
		.setTitle(R.string.title_block)
		.setIcon(R.drawable.dialog_icon_block)
		.show();
	}

	void unblockClick() {
        Tweetcaster.kernel.getCurrentSession().unblockUser(user.id, true, AccountProfile.this, displayUserCallback);
	}

	
	private void spamClick() {
    	new ConfirmDialog.Builder(this)
		.setMessage(getString(R.string.spam_confirm, user.screen_name))
		.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            public void onConfirm() {
                // Uses res, so a successful report refreshes the profile the same way the first
                // load did.
                Tweetcaster.kernel.getCurrentSession().reportSpam(user.id, true, AccountProfile.this, res);
            }
        })
		.setTitle(R.string.title_report_for_spam)
		.setIcon(R.drawable.dialog_icon_report_for_spam)
		.show();
	}

	void messageClick() {
		Intent intent = new Intent();
		intent.setClass(this, ThreadActivity.class);
        intent.putExtra("com.handmark.tweetcaster.user_id", user.id);
        intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
		startActivity(intent);
	}

	
	void membershipsClick() {
		// Loads the lists owned by the signed-in account, keyed by account_id and its screen name,
		// not this profile's user.
		ListsDataList x = ListsDataList.Factory.getUserLists(account_id, Tweetcaster.kernel.getCurrentSession().user.screen_name, new DbTweetStorage(Tweetcaster.kernel.db), Tweetcaster.kernel.getCurrentSession());
		
		// When the status is AVAILABLE, the next batch is loaded first and the dialog is shown on
		// the UI thread once loading completes; otherwise the dialog opens straight away.
		if(x.getStatus()==ListsDataList.Status.AVAILABLE)
		{
			ListsDataList.ListsDataListCallback twitEventListener = new ListsDataList.ListsDataListCallback() {
				
				@Override
				public void updateComplete() {
					
					if(isFinishing())
						return;
					
					runOnUiThread(new Runnable() {
							
						@Override
						public void run() {
							displayMembershipMenu(x);
						}
					});
				}
			};
			x.fireLoadNextData(this,twitEventListener);    				
		}
		else
			displayMembershipMenu(x);				
	}
	
	/**
	 * Saving replaces after_checkeds with the dialog's result and applies the difference.
	 */
	MultiChoiceDialog.OnConfirmListener save_listener = new MultiChoiceDialog.OnConfirmListener() {
        public void onConfirm(boolean[] new_checks) {
            after_checkeds = new_checks;
            CheckMemberships();
        }
    };
	
	/**
	 * The dialog's negative button is labelled to create a new list, so cancelling opens ListEdit
	 * with this user to be added.
	 */
	MultiChoiceDialog.OnCancelListener new_list_listener = new MultiChoiceDialog.OnCancelListener() {
		public void onCancel() {
			
			Intent intent = new Intent();
			intent.setClass(AccountProfile.this, ListEdit.class);
			intent.putExtra("com.handmark.tweetcaster.is_new_list", "true");
			intent.putExtra("com.handmark.tweetcaster.added_user_id", user.id);
			startActivity(intent);
			
		}
	};
	
	/**
	 * With no lists, only a toast is shown. Otherwise the arrays are sized to the list count and
	 * filled, the lists this user belongs to are fetched, and the dialog opens when they arrive.
	 */
	private void displayMembershipMenu(ListsDataList x) {
		
		ArrayList<TwitList> xx = x.getAllTwitLists();
		int count = xx.size();
		if (count == 0) {
			runOnUiThread(new Runnable() {

				public void run() {
					Toast.makeText(getApplicationContext(), R.string.toast_no_lists, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
		
    		lists = new String[count];
    		list_names = new String[count];
    		before_checkeds = new boolean[count];
    		after_checkeds = new boolean[count];
    		for (int i = 0; i < count; i++) {
    			TwitList list = xx.get(i);
    			lists[i] = list.full_name;
    			list_names[i] = list.slug;
    		}
    		
            SessionBase.TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> lists_res = new SessionBase.TwitSerivceCallbackResultData2<ArrayList<TwitList>, String>() {
                public void ready(SessionBase.TwitSerivceResultData2<ArrayList<TwitList>, String> result) {
                    if (result.success) {
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Example: owned slugs [a, b, c] with the user a member of b gives
                                // before and after as [false, true, false].
                                for (int i = 0; i < list_names.length; i++) {
                                    boolean check = false;
                                    for (TwitList twl: result.data1)
                                        if (twl.slug.equals(list_names[i])) {
                                            check = true;
                                            break;
                                        }
                                    before_checkeds[i] = check;
                                    after_checkeds[i] = check;
                                }
                                new MultiChoiceDialog.Builder(AccountProfile.this)
                                        .setTitle(R.string.title_list_memberships)
                                        .setMultiChoiceItems(lists, after_checkeds)
                                        .setOnConfirmListener(save_listener)
                                        .setOnCancelListener(new_list_listener)
                                        .setPositiveButtonLabel(R.string.label_save)
                                        .setNegativeButtonLabel(R.string.label_create_new_list)
										.show();

                            }
                        });
                    }
                }
            };    		
			Tweetcaster.kernel.getCurrentSession().getUserListMemberships(user.screen_name, null, true, true, this, lists_res);
		}
	}

    /**
     * Only entries whose check changed produce a call. Example: before [F, T, F], after [T, T, F]
     * sends one addListMember for index 0. The owner is the signed-in account.
     */
    void CheckMemberships() {
		String owner_name = Tweetcaster.kernel.getCurrentSession().user.screen_name;
		for (int i = 0; i < before_checkeds.length; i++) {
			if (before_checkeds[i] != after_checkeds[i]) {
				if (after_checkeds[i])
					Tweetcaster.kernel.getCurrentSession().addListMember(owner_name, list_names[i], null, user.id, true, this, null);
				else
					Tweetcaster.kernel.getCurrentSession().deleteListMember(owner_name, list_names[i], user.id, true, this, null);
			}
		}
	}



	/**
	 * Rebuilt every time the menu is prepared; it stays empty until the user and the pages exist.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (user == null || pages.isEmpty())
			return super.onPrepareOptionsMenu(menu);
		ArrayList<MenuItemDetails> items = createMenuItems();
		for (MenuItemDetails item : items) {
			menu.add(0, item.code, 0, item.textId).setIcon(item.icon);
		}
		return super.onPrepareOptionsMenu(menu);
	}		

	/**
	 * For another user, compose is prefilled as a reply to them; on the account's own profile it
	 * opens blank. With user loaded this needs a current session.
	 */
	private void openCompose() {
        Intent intent = new Intent(this, NewTwitActivity.class);
        if (user != null && !user.id.equals(Tweetcaster.kernel.getCurrentSession().user.id)) {
            intent.putExtra("com.handmark.tweetcaster.to", user.screen_name);
            intent.putExtra("com.handmark.tweetcaster.type", "reply");
        }
        startActivity(intent);
	}

    /**
     * Each toggle label reflects the timeline page's current state, so picking it flips that
     * state.
     */
    private void showTimelineOptionsDialog() {

        ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		if (!((TimelineProfile)pages.get(1)).getHideReplies())
            menuItems.add(new MenuItemDetails(R.string.label_hide_replies, R.drawable.dialog_icon_options, COMMAND_HIDE_REPLIES));
		else
			menuItems.add(new MenuItemDetails(R.string.label_show_replies, R.drawable.dialog_icon_options, COMMAND_SHOW_REPLIES));
		if (!((TimelineProfile)pages.get(1)).getHideRetweets())
			menuItems.add(new MenuItemDetails(R.string.label_hide_rts, R.drawable.hide_rts, COMMAND_HIDE_RTS));
		else
			menuItems.add(new MenuItemDetails(R.string.label_show_rts, R.drawable.dialog_icon_retwit, COMMAND_SHOW_RTS));

        menuItems.add(new MenuItemDetails(R.string.smart_filter, R.drawable.dialog_icon_filter, COMMAND_FILTER));

        new MenuDialog.Builder(this)
			.setTitle(R.string.title_timeline_options)
			.setItems(menuItems)
			.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
				public void onItemSelected(MenuItemDetails item) {
					switch(item.code) {
						case COMMAND_HIDE_REPLIES:
							hideReplies();
							break;
						case COMMAND_SHOW_REPLIES:
							showReplies();
							break;
						case COMMAND_FILTER:
							OnTwitFilter();
							break;
						case COMMAND_HIDE_RTS:
							((TimelineProfile)pages.get(1)).setHideRetweets(true);
							break;
						case COMMAND_SHOW_RTS:
							((TimelineProfile)pages.get(1)).setHideRetweets(false);
							break;
					}
				}
			}).show();

    }

    private void showTimelineOptionsDialog2() {
        OnTwitFilter();
    }

	/**
	 * The indicator view shows whether replies are hidden on the timeline page.
	 */
	private void hideReplies() {
		findViewById(R.id.hide_replies_indicator).setVisibility(View.VISIBLE);
		((TimelineProfile)pages.get(1)).setHideReplies(true);
	}

	private void showReplies() {
		findViewById(R.id.hide_replies_indicator).setVisibility(View.GONE);
		((TimelineProfile)pages.get(1)).setHideReplies(false);
	}

    private void OnTwitFilter() {
        filterView.openFilter();
    }

    /**
     * This dialog id returns the filter view's dialog; all others go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 455799
                ? filterView.createDialog()
                : super.onCreateDialog(id);
    }

	/**
	 * Static so other activities can reuse it with their own user id.
	 */
	public static void similarClick(Activity activity, String user_id) {
		Intent intent = new Intent(activity, QuickFollowActivity.class);
		intent.setAction("view_similar");
		intent.putExtra("user_id", user_id);
		activity.startActivity(intent);
	}

	/**
	 * Choosing the default colour removes the user's code colour, and any other colour stores it;
	 * the callback is optional.
	 */
	public static void colorCodeUserClick(final Activity activity, final String user_id, final ColorPickerDialog.ColorChangedCallback callback) {
		Integer old_color = CodeColorUserHelper.getCodeColorByUserId(user_id);
		new ColorPickerDialog.Builder(activity)
				.setTitle(R.string.label_select_code_color)
				.setOnConfirmListener(new ColorPickerDialog.OnConfirmListener() {
					public void onConfirm(int new_color) {
						if (new_color == ColorPickerDialog.default_color)
							CodeColorUserHelper.removeCodeColor(activity, user_id);
						else
							CodeColorUserHelper.addCodeColor(activity, user_id, new_color);
						if (callback != null)
							callback.onChanged(new_color);
					}
				})
				.setColor(old_color != null ? old_color : ColorPickerDialog.default_color)
				.show();
	}

	/**
	 * Adds the user to custom notifications and confirms with a toast; disabling below mirrors it.
	 */
	public static void enableNotificationsForUser(Activity activity,  String user_id) {
		CustomNotificationsHelper.addUser(activity, user_id);
		Toast.makeText(activity, R.string.toast_enabled_custom_notifications, Toast.LENGTH_SHORT).show();
	}

	public static void disableNotificationsForUser(Activity activity,  String user_id) {
		CustomNotificationsHelper.removeUser(activity, user_id);
		Toast.makeText(activity, R.string.toast_disabled_custom_notifications, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks for confirmation before turning off this user's retweets; turning them back on below
	 * runs at once. Neither passes a callback, so the menu label follows whatever the session's
	 * hide_retweets set holds.
	 */
	private void hideRtsClick() {
		new ConfirmDialog.Builder(this)
			.setTitle(R.string.title_no_want_retweets)
			.setIcon(R.drawable.hide_rts)
			.setMessage(getString(R.string.no_want_retweets_confirm, user.screen_name))
			.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
	            public void onConfirm() {
	                Tweetcaster.kernel.getCurrentSession().updateWantRetweets(user.id, false, AccountProfile.this, null);
	            }
	        })
		.show();
	}
	
	private void unhideRtsClick() {
        Tweetcaster.kernel.getCurrentSession().updateWantRetweets(user.id, true, AccountProfile.this, null);
	}
}
