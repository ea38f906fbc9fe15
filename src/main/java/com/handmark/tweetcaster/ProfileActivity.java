/*
 * Shows a user's profile as a toolbar plus a five-page pager: profile details, tweets, retweets or
 * mentions, favorites and lists. On resume the user is taken from the session cache by screen name
 * or id, so the page can appear at once. When the session has changed, the user is then fetched
 * from the server, and for other users a relationship request fills in the muting and follows-me
 * state. The activity owns the filter state, the toolbar menu and the footer texts. Its nested
 * fragments read the filter through the provider getters and push footer texts back, but only the
 * current page's texts are shown. The pager is built only once a user is known, because
 * createTabFragment dereferences the user.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.listeners.TweetMediasListViewItemClickListener;
import com.handmark.tweetcaster.listeners.TweetsListViewItemClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.SearchTweetsDataList;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitRelationshipResponse;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.CustomNotificationsHelper;
import com.handmark.tweetcaster.utils.FilterHelper;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Ties the pieces together: FilterView changes land in this activity's filter fields, the current
 * tab fragment is notified, and it reads them back through the provider getters. Dialog results
 * arrive in onResult and are handed on to the current fragment. Pager callbacks keep
 * currentFragment, the footer and the toolbar menu in step with the visible tab.
 */
public class ProfileActivity extends SessionWithAdActivity implements
        FilterFeatures.Provider,
        FilterView.OnFilterChangedListener,
        FooterTexts.Viewer,
        OnResultListener,
        FragmentsViewPagerAndTabsHelper.Controller {

    /**
     * Request code for starting EditProfileActivity from menuClick, matched again in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_PROFILE = 145;

    /**
     * Tags given to confirmation and color dialogs. onResult switches on the tag that comes back,
     * so each tag must be unique among the tags that reach it.
     */
    private static final String CONFIRM_BLOCK = "confirm_block";
    private static final String CONFIRM_REPORT_SPAM = "confirm_report_spam";
    private static final String CONFIRM_NO_WANT_RETWEETS = "confirm_no_want_retweets";
    private static final String REQUEST_COLOR = "request_color";

    /**
     * Page indexes used in three places: the tab array order in initializeViewPager, the switch in
     * createTabFragment, and the start-page extra. Changing one order without the others opens the
     * wrong page.
     */
    public static final int PROFILE         = 0;
    public static final int TWEETS          = 1;
    public static final int RETWEETS        = 2;
    public static final int FAVORITES       = 3;
    public static final int LISTS           = 4;

    /**
     * Intent extra keys. The id and screen-name keys are read back in onResume, and the start page
     * in initializeViewPager.
     */
    private static final String EXTRA_ID = "com.handmark.tweetcaster.id";
    private static final String EXTRA_SCREEN_NAME = "com.handmark.tweetcaster.screen_name";
    private static final String EXTRA_START_PAGE = "com.handmark.tweetcaster.startPage";

    /**
     * Opens the profile details page of the user with this id.
     */
    public static Intent getOpenIntent(Context context, long id) {
        return getOpenIntent(context, id, PROFILE);
    }

    /**
     * startPage indexes the tab array in initializeViewPager, so it must lie from PROFILE to
     * LISTS.
     */
    public static Intent getOpenIntent(Context context, long id, int startPage) {
        return new Intent(context, ProfileActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_START_PAGE, startPage);
    }

    /**
     * Carries only a screen name. onResume prefers the screen name whenever it is present, and the
     * id then reads as 0.
     */
    public static Intent getOpenIntent(Context context, String screenname) {
        return new Intent(context, ProfileActivity.class)
                .putExtra(EXTRA_SCREEN_NAME, screenname)
                .putExtra(EXTRA_START_PAGE, PROFILE);
    }

    /**
     * Current content filter and text filter. Fragments read them through getContentFilter and
     * getStringFilter, and onFilterChanged replaces them. The defaults mean no content restriction
     * and an empty search text.
     */
    private int contentFilter = FilterView.ALL;
    private String stringFilter = "";

    private Toolbar toolbar;
    private FilterView filterView;
    private ProgressDialog progressDialog;
    /**
     * Page the pager reports as active. It stays null until the first onCurrentTabFragmentChanged,
     * so callers check it or rely on that call having happened.
     */
    private SessionedFragment currentFragment;
    private View hideRepliesIndicator;
    private TextView footerLeftTextView;
    private TextView footerRightTextView;
    /**
     * Profile being shown. It is null until the cache or a server reply supplies one, and every
     * later reply replaces it.
     */
    private TwitUser user;

    /**
     * Makes initializeViewPager run only once. Later user updates only notify the current
     * fragment.
     */
    private boolean isViewPagerInitialized = false;
    /**
     * Set from the relationship reply for other users. muting drives the unmute menu item, and
     * heFollowMe drives the direct-message item here and in the profile page's popup.
     */
    private boolean muting = false;
    private boolean heFollowMe = false;
    /**
     * Text the profile page pushes as its left footer. It reads "that is you" for the signed-in
     * user, or following status once the relationship reply arrives.
     */
    private String infoFragmentFooterText = "";

    /**
     * Builds the toolbar once. The smart-filter item's submenu is filled by inflating the
     * tweet-filter menu into it, so filter choices and profile actions share one toolbar menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.profile_activity);
        new SupportMenuInflater(this).inflate(R.menu.tweets_filters,
                toolbar.getMenu()
                        .findItem(R.id.menu_smart_filter)
                        .getSubMenu());
        // Every item goes both to the filter view and to menuClick. menuClick's switch has no
        // default, so ids it does not list pass through it harmlessly.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                filterView.onMenuItemClick(menuItem);
                menuClick(menuItem.getItemId());
                return true;
            }
        });

        // The filter view is built with this activity, and its changes come back through
        // onFilterChanged and onHideRetweetsChanged.
        filterView = new FilterView(this, findViewById(R.id.timeline_filter));
        hideRepliesIndicator = findViewById(R.id.hide_replies_indicator);
        footerLeftTextView = (TextView) findViewById(R.id.footer_left_text);
        footerRightTextView = (TextView) findViewById(R.id.footer_right_text);
    }

    /**
     * Runs on every resume with a flag from the session base class. A cached user is shown first.
     * The server is only asked again when sessionChanged is true, which keeps plain resumes from
     * refetching.
     */
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        final String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        // Defaults to 0 when only a screen name was given. That case never uses the id, because
        // the screen-name branch wins.
        final long userId = getIntent().getLongExtra(EXTRA_ID, 0);
        if (Sessions.hasCurrent()) {
            user = screenName != null ?
                    Sessions.getCurrent().getUserFromCache(screenName)
                    :
                    Sessions.getCurrent().getUserFromCache(userId);
        }
        // Showing the cached copy here builds the pager immediately, without waiting for the
        // network.
        if (user != null) {
            showUser();
        }

        if (sessionChanged && Sessions.hasCurrent()) {
            // A blocking progress dialog is shown only when nothing cached could be displayed.
            // With a cached user the refresh happens silently, and progressDialog is cleared to
            // null.
            progressDialog = user == null ?
                    ProgressDialog.show(this, null, getText(R.string.title_processing_long))
                    :
                    null;

            final OnReadyListener<TwitUser> readyListener = new OnReadyListener<TwitUser>() {
                @Override
                public void onReady(TwitUser result, TwitException error) {
                    // The reply can arrive after the user has left the screen. The finishing check
                    // keeps it from touching dismissed views or dialogs.
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            user = result;
                            showUser();

                            // The relationship call is made only for other users, so for the
                            // signed-in user muting and heFollowMe keep their defaults.
                            if (!UserHelper.isMe(user)) {
                                Sessions.getCurrent().getRelationshipUser(user.id, new OnReadyListener<TwitRelationshipResponse.TwitRelationship>() {
                                    @Override
                                    public void onReady(TwitRelationshipResponse.TwitRelationship result, TwitException error) {
                                        if (!isFinishing() && result != null) {
                                            // muting comes from the signed-in side of the
                                            // relationship, and heFollowMe from whether the target
                                            // follows back. Both feed the menu at once.
                                            muting = result.source.muting;
                                            heFollowMe = result.target.following;
                                            updateMenu();
                                            infoFragmentFooterText = getString(heFollowMe ? R.string.following_you : R.string.title_not_following);
                                            // Notifying the page makes the profile page re-push
                                            // infoFragmentFooterText, so the new following status
                                            // appears in the footer.
                                            if (currentFragment != null) {
                                                currentFragment.notifySessionOrDataChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        if (error != null) {
                            // The last argument passes whether there is still no user at all,
                            // meaning the failure left nothing on screen.
                            AlertDialogFragment.showError(ProfileActivity.this, error, user == null);
                        }
                    }
                }
            };

            // Same precedence as the cache lookup above: a screen name, when given, decides which
            // user is fetched.
            if (screenName != null) {
                Sessions.getCurrent().getUser(screenName, readyListener);
            } else {
                Sessions.getCurrent().getUser(userId, readyListener);
            }
        }
    }

    /**
     * After a successful profile edit, the UI is refreshed twice: once now from the cache, then
     * again after a fresh server fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK && user != null) {
            // The listener ignores its result and always re-reads the cache by the current user's
            // id. The immediate call and the delayed fetch therefore both show whatever the cache
            // holds at that moment.
            final OnReadyListener<TwitUser> readyListener = new OnReadyListener<TwitUser>() {
                @Override
                public void onReady(TwitUser result, TwitException error) {
                    if (!isFinishing()) {
                        user = Sessions.getCurrent().getUserFromCache(user.id);
                        toolbar.setTitle("@" + user.screen_name);
                        updateMenu();
                        currentFragment.notifySessionOrDataChanged();
                    }
                }
            };
            // Called directly with the current user, so the title and page update right away from
            // cached data.
            readyListener.onReady(user, null);
            // Asks the server again after 5000 ms, in time for the edit to show up, and the same
            // listener then re-reads the cache.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Sessions.getCurrent().getUser(user.id, readyListener);
                }
            }, 5000);
        }
    }

    // FragmentsViewPagerAndTabsHelper.Controller
    @Override
    public Fragment createTabFragment(int position) {
        // The fourth argument for tweets and favorites is true only for another user's protected
        // account that the signed-in user does not follow. A protected stranger gives true, while
        // one's own protected account gives false. The counts passed are the profile's
        // statuses_count and favourites_count.
        switch (position) {
            case TWEETS:
                return TweetsFragment.create(TweetsFragment.USER_TWEETS, user.id, user.screen_name,
                        !UserHelper.isMe(user) && !user.following && user.protected_, user.statuses_count);
            case RETWEETS:
                return RetweetsOrMentionsFragment.create(user.screen_name);
            case FAVORITES:
                return TweetsFragment.create(TweetsFragment.USER_FAVORITES, user.id, user.screen_name,
                        !UserHelper.isMe(user) && !user.following && user.protected_, user.favourites_count);
            case LISTS:
                return ListsFragment.create(user.id);
            case PROFILE:
            // Any position outside the listed constants falls back to the profile details page.
            default:
                return InfoFragment.create(user.id);
        }
    }

    // FragmentsViewPagerAndTabsHelper.Controller
    @Override
    public void onCurrentTabFragmentChanged(Fragment fragment) {
        // Called whenever the visible page changes. The open filter is cleared and closed when the
        // new page cannot filter, or when it is the signed-in user's retweets menu, which has no
        // tweets to filter. This matches the smart-filter visibility rule in updateMenu.
        currentFragment = (SessionedFragment) fragment;
        if (filterView.isVisible() &&
                (!(currentFragment instanceof FilterFeatures.Viewer) ||
                        (currentFragment instanceof RetweetsOrMentionsFragment) && UserHelper.isMe(user))) {
            filterView.clearAndCloseFilter();
        }
        // Pages that never push footer texts would otherwise leave the previous page's counts on
        // screen.
        if (!(currentFragment instanceof FooterTexts.Controller)) {
            footerLeftTextView.setText("");
            footerRightTextView.setText("");
        }
        // The menu depends on the current page's features, such as hide replies and hide retweets,
        // so it is rebuilt on every page change.
        updateMenu();
    }

    // FragmentsViewPagerAndTabsHelper.Controller
    @Override
    public void onActiveTabClicked(View tab) {
        // Tapping the already active tab scrolls its page to the top, when the page supports that.
        if (currentFragment instanceof FragmentFeatures.JumpToTop) {
            ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
        }
    }

    // FragmentsViewPagerAndTabsHelper.Controller
    @Override
    public boolean onActiveTabLongClicked(final View tab) {
        // Returns true only when a popup was opened. Long presses on the profile and lists tabs,
        // and on one's own retweets tab, fall through with false.
        boolean result = false;
        // Read before the switch so the filter popup can show the current hide-retweets state of
        // the visible page.
        boolean hideRetweets = currentFragment instanceof FilterFeatures.Retweets &&
                ((FilterFeatures.Retweets) currentFragment).getHideRetweets();

        switch (tab.getId()) {
            case R.id.profile_tab:
                break;
            case R.id.tweetline_tab:
                // The popup offers whichever of hide or show replies is not already in effect.
                final boolean hideReplies = currentFragment instanceof FilterFeatures.Replies &&
                        ((FilterFeatures.Replies) currentFragment).getHideReplies();
                CenteredPopupMenu popupMenu = new CenteredPopupMenu(this, tab);
                popupMenu.inflate(R.menu.profile_tweets_options);
                popupMenu.getMenu().findItem(R.id.menu_hide_replies).setVisible(!hideReplies);
                popupMenu.getMenu().findItem(R.id.menu_show_replies).setVisible(hideReplies);
                // Copy captured by the popup listener below.
                final boolean hideRetw = hideRetweets;
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_smart_filter:
                                filterView.openSelectFilterPopup(tab, hideRetw);
                                break;
                            case R.id.menu_hide_replies:
                                setHideReplies(true);
                                break;
                            case R.id.menu_show_replies:
                                setHideReplies(false);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                result = true;
                break;
            case R.id.retweets_tab:
                // For the signed-in user this tab is a static menu of retweet views, so no filter
                // popup is offered.
                if (!UserHelper.isMe(user)) {
                    filterView.openSelectFilterPopup(tab, hideRetweets);
                    result = true;
                }
                break;
            case R.id.favorite_tab:
                filterView.openSelectFilterPopup(tab, hideRetweets);
                result = true;
                break;
            case R.id.lists_tab:
                break;
        }
        return result;
    }

    @Override
    public void onFooterTextsChanges(FooterTexts.Controller controller, String leftText, String rightText) {
        if (currentFragment == controller) {
            footerLeftTextView.setText(leftText);
            footerRightTextView.setText(rightText);
        }
    }

    // FilterView.OnFilterChangedListener
    @Override
    public void onFilterChanged(int contentFilter, String stringFilter) {
        // The fragment re-reads these values through the provider getters when notified. Other
        // pages pick them up on their next notification.
        this.contentFilter = contentFilter;
        this.stringFilter = stringFilter;
        if (currentFragment != null) {
            currentFragment.notifySessionOrDataChanged();
        }
    }

    // FilterView.OnFilterChangedListener
    @Override
    public void onHideRetweetsChanged(boolean hideRetweets) {
        // Only pages that implement the retweets feature hold a hide-retweets flag. The menu is
        // refreshed afterwards so the hide and show retweets items swap.
        if (currentFragment instanceof FilterFeatures.Retweets) {
            ((FilterFeatures.Retweets) currentFragment).setHideRetweets(hideRetweets);
        }

        updateMenu();
    }

    // FilterFeatures.Provider
    @Override
    public int getContentFilter() {
        return contentFilter;
    }

    // FilterFeatures.Provider
    @Override
    public String getStringFilter() {
        return stringFilter;
    }

    // OnResultListener
    @Override
    public void onResult(String tag, boolean result, Object... data) {
        // Actions run only for a positive result, but the tag and data are passed on to the
        // current page either way. This lets tweet-action dialogs started by a page finish there.
        if (result) {
            switch (tag) {
                // Literal tag. It has to equal the tag used by whatever shows this confirmation.
                case "confirm_autoupdate_and_notifications_enabled":
                    CustomNotificationsHelper.addUserWithToastAfterEnableAutoupdateAndNitificationsConfirmed(this, user.id);
                    updateMenu();
                    break;
                case CONFIRM_NO_WANT_RETWEETS:
                    Sessions.getCurrent().setWantRetweetsUser(user.id, false);
                    updateMenu();
                    break;
                case CONFIRM_BLOCK:
                    // Blocking and reporting wait behind a progress dialog. onReadyListener
                    // dismisses it and applies the returned user.
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                    Sessions.getCurrent().setBlockUser(user.id, true, onReadyListener);
                    break;
                case CONFIRM_REPORT_SPAM:
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                    Sessions.getCurrent().reportSpamUser(user.id, onReadyListener);
                    break;
                case REQUEST_COLOR:
                    // The color dialog returns the chosen color as the first data element, and it
                    // must be an Integer for this cast.
                    ColorCodeHelper.setUserColor(user.id, (Integer) data[0]);
                    break;
            }
        }
        if (currentFragment instanceof OnResultListener) {
            ((OnResultListener) currentFragment).onResult(tag, result, data);
        }
    }

    /**
     * Shared by follow, block, unblock and report spam. It dismisses the progress dialog, adopts
     * the returned user so follow state is current, then refreshes the menu and the visible page.
     */
    private final OnReadyListener<TwitUser> onReadyListener = new OnReadyListener<TwitUser>() {
        @Override
        public void onReady(TwitUser result, TwitException error) {
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    user = result;
                    updateMenu();
                    currentFragment.notifySessionOrDataChanged();
                }
                if (error != null) {
                    AlertDialogFragment.showError(ProfileActivity.this, error);
                }
            }
        }
    };

    /**
     * Refreshes everything that depends on the user, and may be called repeatedly, first with
     * cached and then with fetched data.
     */
    private void showUser() {
        toolbar.setTitle("@" + user.screen_name);
        updateMenu();
        {
            // The retweets tab icon comes from the theme. The signed-in user's tab gets the
            // retweets icon and another user's tab gets the mentions icon. An unresolved attribute
            // yields 0, and setCompoundDrawablesWithIntrinsicBounds treats 0 as no top drawable.
            final int attr;
            if (UserHelper.isMe(user)) {
                attr = R.attr.navigationRetweetsDrawable;
            } else {
                attr = R.attr.navigationMentionsDrawable;
            }
            TypedArray attrValues = getTheme().obtainStyledAttributes(new int[] { attr });
            int drawableId = attrValues.getResourceId(0, 0);
            // Styled-attribute arrays must be recycled after use.
            attrValues.recycle();
            ((TextView) findViewById(R.id.retweets_tab)).setCompoundDrawablesWithIntrinsicBounds(
                    0, drawableId, 0, 0);
        }
        if (UserHelper.isMe(user)) {
            // Only set for the signed-in user here. For other users the relationship reply sets
            // it.
            infoFragmentFooterText = getString(R.string.title_that_is_you);
        }
        // The first call builds the pager; it has to wait for a user because createTabFragment
        // reads its fields. Later calls just tell the visible page to reload.
        if (!isViewPagerInitialized) {
            initializeViewPager();
        } else if (currentFragment != null) {
            currentFragment.notifySessionOrDataChanged();
        }
    }

    private void initializeViewPager() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Array order must match the PROFILE to LISTS constants, because the start-page extra
        // indexes it directly.
        RadioButton[] tabs = new RadioButton[] {
                (RadioButton) findViewById(R.id.profile_tab),
                (RadioButton) findViewById(R.id.tweetline_tab),
                (RadioButton) findViewById(R.id.retweets_tab),
                (RadioButton) findViewById(R.id.favorite_tab),
                (RadioButton) findViewById(R.id.lists_tab)
        };
        FragmentsViewPagerAndTabsHelper.initialize(this, viewPager, radioGroup, tabs);
        // Checks the radio button at the start-page index. A value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        tabs[getIntent().getIntExtra(EXTRA_START_PAGE, PROFILE)].setChecked(true);
        isViewPagerInitialized = true;
    }

    /**
     * Recomputes the visibility of every toolbar item from the user, the session's bookmark, block
     * and hide-retweets sets, custom notifications and the current page. It does nothing while
     * user is null. For another user, each add/remove, block/unblock and want/no-want pair shows
     * exactly one item. For the signed-in user all of those are hidden, and the edit, blocked-list
     * and follower-request items appear instead.
     */
    private void updateMenu() {
        if (user != null) {
            // Hide and show replies appear only for pages that say they support hiding replies,
            // and the two toggle on that page's current state.
            final boolean isReplies = currentFragment instanceof FilterFeatures.Replies && ((FilterFeatures.Replies) currentFragment).isHideRepliesSupport();
            final boolean hideReplies = isReplies && ((FilterFeatures.Replies) currentFragment).getHideReplies();
            final boolean isMe = UserHelper.isMe(user);
            final boolean isAddedToBookmarks = Sessions.getCurrent().containsUserInBookmarks(user.id);
            final boolean isBlocked = Sessions.getCurrent().blocksIds.contains(user.id);
            final boolean isHideRetweets = Sessions.getCurrent().hideRetweetsIds.contains(user.id);
            final boolean isAddedToCustomNotifications = CustomNotificationsHelper.hasUser(user.id);
            final boolean fragmentFilterMenu = currentFragment instanceof FilterFeatures.Retweets &&
                    ((FilterFeatures.Retweets) currentFragment).getHideRetweets();
            // Same rule as in onCurrentTabFragmentChanged: a filterable page, except the signed-in
            // user's retweets menu.
            final boolean smartFilterVisible = (currentFragment instanceof FilterFeatures.Viewer &&
                    !((currentFragment instanceof RetweetsOrMentionsFragment) && UserHelper.isMe(user)));

            toolbar.getMenu().findItem(R.id.menu_hide_replies).setVisible(isReplies && !hideReplies);
            toolbar.getMenu().findItem(R.id.menu_show_replies).setVisible(isReplies && hideReplies);
            toolbar.getMenu().findItem(R.id.menu_smart_filter).setVisible(smartFilterVisible);
            toolbar.getMenu().findItem(R.id.menu_edit_profile).setVisible(isMe);
            // Follower requests only make sense for a protected account, so the signed-in user
            // must be protected to see this item.
            toolbar.getMenu().findItem(R.id.menu_follower_requests).setVisible(isMe && (user.protected_));
            toolbar.getMenu().findItem(R.id.menu_blocked_list).setVisible(isMe);
            toolbar.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!isMe && !isAddedToBookmarks);
            toolbar.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(!isMe && isAddedToBookmarks);
            toolbar.getMenu().findItem(R.id.menu_block_user).setVisible(!isMe && !isBlocked);
            toolbar.getMenu().findItem(R.id.menu_unblock_user).setVisible(!isMe && isBlocked);
            toolbar.getMenu().findItem(R.id.menu_no_want_retweets).setVisible(!isMe && !isHideRetweets);
            toolbar.getMenu().findItem(R.id.menu_want_retweets).setVisible(!isMe && isHideRetweets);
            toolbar.getMenu().findItem(R.id.menu_report_spam).setVisible(!isMe);
            // A direct message is offered only when the other user follows the signed-in user, as
            // reported by the relationship reply.
            toolbar.getMenu().findItem(R.id.menu_direct_messsage).setVisible(!isMe && heFollowMe);
            toolbar.getMenu().findItem(R.id.menu_mention).setVisible(!isMe);
            toolbar.getMenu().findItem(R.id.menu_lists_memberships).setVisible(!isMe);
            toolbar.getMenu().findItem(R.id.menu_color_code).setVisible(!isMe);
            toolbar.getMenu().findItem(R.id.menu_stats).setVisible(!isMe);
            toolbar.getMenu().findItem(R.id.menu_enable_custom_notifications).setVisible(!isMe
                    && !isAddedToCustomNotifications);
            toolbar.getMenu().findItem(R.id.menu_disable_custom_notifications).setVisible(!isMe
                    && isAddedToCustomNotifications);
            toolbar.getMenu().findItem(R.id.menu_unmute_user).setVisible(!isMe && muting);
            // Retweet filter items inside the smart-filter submenu follow the visible page's
            // hide-retweets flag. With no such page, the flag reads false and "hide" is shown.
            toolbar.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets).setVisible(!fragmentFilterMenu);
            toolbar.getMenu().findItem(R.id.menu_tweets_filter_show_retweets).setVisible(fragmentFilterMenu);
        }
    }

    private void setHideReplies(boolean hideReplies) {
        // The indicator view is toggled even when the current page has no replies feature.
        ViewHelper.setVisibleOrGone(hideRepliesIndicator, hideReplies);
        if (currentFragment instanceof FilterFeatures.Replies) {
            ((FilterFeatures.Replies) currentFragment).setHideReplies(hideReplies);
        }
    }

    /**
     * Single handler for toolbar items and the profile page's buttons and popups. Follow toggles
     * against user.following at click time. Block, report spam and stop-retweets first ask for
     * confirmation and finish in onResult, while unblock and want-retweets act at once.
     */
    public void menuClick(int id) {
        switch (id) {
            case R.id.follow:
                progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                Sessions.getCurrent().setFollowingUser(user.id, !user.following, onReadyListener);
                break;
            case R.id.menu_create:
            // Both ids compose a tweet: a plain one on one's own profile, otherwise one that
            // mentions this user.
            case R.id.menu_mention:
                startActivity(UserHelper.isMe(user) ?
                        ActivitiesHelper.getOpenComposeIntent(this) :
                        ActivitiesHelper.getOpenComposeMentionIntent(this, user.screen_name));
                break;
            case R.id.menu_search:
                // On one's own profile search opens unscoped. For others the search activity is
                // opened for this user.
                startActivity(UserHelper.isMe(user) ?
                        new Intent(this, SearchActivity.class) :
                        SearchActivity.getOpenIntent(this, user));
                break;
            case R.id.menu_color_code:
                // The dialog starts at the user's current color and replies to onResult under
                // REQUEST_COLOR.
                ColorCodeHelper.SelectColorDialogFragment.show(this, REQUEST_COLOR,
                        ColorCodeHelper.getUserColor(user.id));
                break;
            case R.id.menu_add_bookmark:
                Sessions.getCurrent().addUserToBookmarks(user);
                // Bookmark changes are local and synchronous, so the menu is refreshed right away
                // to swap add and remove.
                updateMenu();
                break;
            case R.id.menu_remove_bookmark:
                Sessions.getCurrent().removeUserFromBookmarks(user.id);
                updateMenu();
                break;
            case R.id.menu_hide_replies:
                setHideReplies(true);
                break;
            case R.id.menu_show_replies:
                setHideReplies(false);
                break;
            case R.id.menu_edit_profile:
                startActivityForResult(new Intent(this, EditProfileActivity.class), REQUEST_EDIT_PROFILE);
                break;
            case R.id.menu_follower_requests:
                startActivity(new Intent(this, ManageRequestsActivity.class));
                break;
            case R.id.menu_blocked_list:
                startActivity(new Intent(this, BlockedUsersActivity.class));
                break;
            case R.id.menu_block_user:
                ConfirmDialogFragment.show(this, CONFIRM_BLOCK, getString(R.string.title_block),
                        getString(R.string.block_confirm, user.screen_name));
                break;
            case R.id.menu_unblock_user:
                progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                Sessions.getCurrent().setBlockUser(user.id, false, onReadyListener);
                break;
            case R.id.menu_no_want_retweets:
                ConfirmDialogFragment.showNoWantRetweets(this, CONFIRM_NO_WANT_RETWEETS, user.screen_name);
                break;
            case R.id.menu_want_retweets:
                Sessions.getCurrent().setWantRetweetsUser(user.id, true);
                updateMenu();
                break;
            case R.id.menu_report_spam:
                ConfirmDialogFragment.show(this, CONFIRM_REPORT_SPAM, getString(R.string.title_report_for_spam),
                        getString(R.string.spam_confirm, user.screen_name));
                break;
            case R.id.menu_direct_messsage:
                startActivity(MessagesThreadActivity.getOpenIntent(this, user));
                break;
            case R.id.menu_lists_memberships:
                startActivity(ListMembershipActivity.getOpenIntent(this, user.id));
                break;
            case R.id.menu_similar_users:
                startActivity(QuickFollowActivity.getSimularOpenIntent(this, user.id));
                break;
            case R.id.menu_stats:
                startActivity(MyStatsUserActivity.getOpenIntent(this, user.id));
                break;
            case R.id.menu_enable_custom_notifications:
                // Does not refresh the menu here. The confirmed path in onResult adds the user and
                // then calls updateMenu.
                CustomNotificationsHelper.checkAutoupdateAndNotificationsEnabledBeforeAddUser(this, user.id);
                break;
            case R.id.menu_disable_custom_notifications:
                CustomNotificationsHelper.removeUserWithToast(this, user.id);
                updateMenu();
                break;
            case R.id.menu_favstar:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://favstar.fm/users/" + user.screen_name)));
                break;
            case R.id.menu_unmute_user:
                // On success the local flag is cleared and the menu is refreshed, so the unmute
                // item disappears.
                Sessions.getCurrent().setMuteUser(user.id, false, new OnReadyListener<TwitUser>() {
                    @Override
                    public void onReady(TwitUser result, TwitException error) {
                        if (!isFinishing()) {
                            if (result != null) {
                                muting = false;
                                updateMenu();
                            }
                            if (error != null) {
                                AlertDialogFragment.showError(ProfileActivity.this, error);
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Profile details page. Its user is re-read from the session cache by the id in its arguments
     * on every update, so the activity only needs to notify it. All clicks are ignored until a
     * user is present, and its footer text comes from the activity.
     */
    public static final class InfoFragment extends SessionedFragment implements FooterTexts.Controller {

        /**
         * Argument key for the user id, set by create and read in onUpdateData.
         */
        private static final String ARG_ID = "com.handmark.tweetcaster.id";

        private TwitUser user;

        private View verifiedMark;
        private View protectedMark;
        private ImageView banner;
        private ImageView avatar;
        private ImageView followImage;
        private TextView name;
        private TextView description;
        private TextView location;
        private TextView web;
        private TextView memberSince;
        private TextView followingCount;
        private TextView followersCount;
        private TextView followText;
        private View buttonsForMe;
        private View buttonsForNotMe;

        public static InfoFragment create(long id) {
            InfoFragment result = new InfoFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_ID, id);
            result.setArguments(args);
            return result;
        }

        public InfoFragment() {
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Binds the views once per view creation and attaches a single click listener that
            // switches on the view id.
            final View root = inflater.inflate(R.layout.profile_info_fragment, container, false);

            banner = (ImageView) root.findViewById(R.id.profile_banner);
            avatar = (ImageView) root.findViewById(R.id.user_image);
            name = (TextView) root.findViewById(R.id.name);
            verifiedMark = root.findViewById(R.id.verified);
            protectedMark = root.findViewById(R.id.locked);
            description = (TextView) root.findViewById(R.id.bio);
            location = (TextView) root.findViewById(R.id.location);
            web = (TextView) root.findViewById(R.id.web);
            memberSince = (TextView) root.findViewById(R.id.member_since);
            buttonsForMe = root.findViewById(R.id.buttons_me);
            buttonsForNotMe = root.findViewById(R.id.buttons_not_me);
            followImage = (ImageView) root.findViewById(R.id.follow_image);
            followText = (TextView) root.findViewById(R.id.follow_text);
            followingCount = (TextView) root.findViewById(R.id.user_following_text);
            followersCount = (TextView) root.findViewById(R.id.user_followers_text);

            // Popup choices are forwarded to the activity's menuClick, so the profile page's
            // option popups behave exactly like the toolbar menu.
            final PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((ProfileActivity) getActivity()).menuClick(item.getItemId());
                    return true;
                }
            };

            final View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Views can be tapped before any user has been loaded, and every branch below
                    // dereferences user.
                    if (user != null) {
                        switch (v.getId()) {
                            case R.id.follow:
                                ((ProfileActivity) getActivity()).menuClick(v.getId());
                                break;
                            case R.id.profile_banner:
                                startActivity(ProfileImageActivity.getOpenBannerIntent(getActivity(), user));
                                break;
                            case R.id.user_image:
                                startActivity(ProfileImageActivity.getOpenAvatarIntent(getActivity(), user));
                                break;
                            case R.id.user_following_imv:
                                startActivity(UsersActivity.getOpenIntent(getActivity(), UsersActivity.FRIENDS, user.id));
                                break;
                            case R.id.user_followers_imv:
                                startActivity(UsersActivity.getOpenIntent(getActivity(), UsersActivity.FOLLOWERS, user.id));
                                break;
                            case R.id.location:
                                if (user.location != null && !user.location.equals("")) {
                                    try {
                                        // A geo URI centered at 0,0 with the location as an
                                        // encoded query asks a map app to search for it. When no
                                        // app can handle it, startActivity throws, and a toast is
                                        // shown instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(user.location))));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.title_map_is_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            case R.id.web:
                                // Only non-empty URLs are opened, because the web field stays
                                // tappable even while hidden.
                                if (user.url != null && !user.url.equals("")) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(user.url)));
                                }
                                break;
                            case R.id.options_me: {
                                CenteredPopupMenu mePopupMenu = new CenteredPopupMenu(getActivity(), v);
                                mePopupMenu.inflate(R.menu.profile_options_me);
                                mePopupMenu.setOnMenuItemClickListener(menuItemClickListener);
                                // Follower requests are listed only for a protected account.
                                mePopupMenu.getMenu().findItem(R.id.menu_follower_requests).setVisible(user.protected_);
                                mePopupMenu.show();
                                break;
                            }
                            case R.id.options_not_me: {
                                CenteredPopupMenu notmePopupMenu = new CenteredPopupMenu(getActivity(), v);
                                notmePopupMenu.inflate(R.menu.profile_options_not_me);
                                notmePopupMenu.setOnMenuItemClickListener(menuItemClickListener);
                                // Each add/remove style pair shows one item, based on the
                                // session's current sets, just as updateMenu does for the toolbar.
                                boolean isAddedToBookmarks = Sessions.getCurrent().containsUserInBookmarks(user.id);
                                boolean isBlocked = Sessions.getCurrent().blocksIds.contains(user.id);
                                boolean isHideRetweets = Sessions.getCurrent().hideRetweetsIds.contains(user.id);
                                boolean isAddedToCustomNotification = CustomNotificationsHelper.hasUser(user.id);
                                notmePopupMenu.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!isAddedToBookmarks);
                                notmePopupMenu.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(isAddedToBookmarks);
                                notmePopupMenu.getMenu().findItem(R.id.menu_block_user).setVisible(!isBlocked);
                                notmePopupMenu.getMenu().findItem(R.id.menu_unblock_user).setVisible(isBlocked);
                                notmePopupMenu.getMenu().findItem(R.id.menu_no_want_retweets).setVisible(!isHideRetweets);
                                notmePopupMenu.getMenu().findItem(R.id.menu_want_retweets).setVisible(isHideRetweets);
                                notmePopupMenu.getMenu().findItem(R.id.menu_enable_custom_notifications).setVisible(!isAddedToCustomNotification);
                                notmePopupMenu.getMenu().findItem(R.id.menu_disable_custom_notifications).setVisible(isAddedToCustomNotification);
                                // Reads the follows-me flag straight from the hosting activity.
                                notmePopupMenu.getMenu().findItem(R.id.menu_direct_messsage).setVisible(((ProfileActivity)getActivity()).heFollowMe);
                                notmePopupMenu.show();
                                break;
                            }
                            case R.id.interactions:
                                startActivity(new Intent(getActivity(), InteractionsActivity.class));
                                break;
                            case R.id.stats:
                                startActivity(new Intent(getActivity(), MyStatsActivity.class));
                                break;
                            case R.id.go_twitter_icon:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + user.screen_name)));
                                break;
                        }
                    }
                }
            };

            banner.setOnClickListener(click);
            avatar.setOnClickListener(click);
            location.setOnClickListener(click);
            web.setOnClickListener(click);
            root.findViewById(R.id.options_me).setOnClickListener(click);
            root.findViewById(R.id.interactions).setOnClickListener(click);
            root.findViewById(R.id.stats).setOnClickListener(click);
            root.findViewById(R.id.options_not_me).setOnClickListener(click);
            root.findViewById(R.id.follow).setOnClickListener(click);
            root.findViewById(R.id.user_following_imv).setOnClickListener(click);
            root.findViewById(R.id.user_followers_imv).setOnClickListener(click);
            root.findViewById(R.id.go_twitter_icon).setOnClickListener(click);
            // scroll most of the banner out of view once it is laid out
            root.post(new Runnable() {
                @Override
                public void run() {
                    View banner = root.findViewById(R.id.profile_banner);
                    int bannerHeight = banner.getHeight();
                    // With a banner 400 px high this scrolls to y = 340, leaving 60 px of it
                    // visible.
                    root.scrollTo(0, (int)(bannerHeight * 0.85));
                }
            });
            // Covers view recreation when onUpdateData already loaded a user. On first creation
            // the user is still null and onUpdateData fills it in later.
            if (user != null) {
                showUser();
            }
            return root;
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            // Clears the user when there is no session, and showUser then stays unused.
            user = Sessions.hasCurrent() ? Sessions.getCurrent().getUserFromCache(getArguments().getLong(ARG_ID)) : null;
            // When the view does not exist yet, drawing is left to onCreateView.
            if (user != null && getView() != null) {
                showUser();
            }
            ((ProfileActivity) getActivity()).onFooterTextsChanges(this, ((ProfileActivity) getActivity()).infoFragmentFooterText, "");
        }

        /**
         * Each optional field is hidden when its value is missing or empty, so leftovers from a
         * previous user never stay visible.
         */
        private void showUser() {
            ViewHelper.setVisibleOrGone(banner, user.profile_banner_url != null);
            if(user.profile_banner_url != null) {
                MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), banner);
            }
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), avatar);
            name.setText(user.name);
            ViewHelper.setVisibleOrGone(verifiedMark, user.verified);
            ViewHelper.setVisibleOrGone(protectedMark, user.protected_);
            boolean hasDescription = !(user.description == null || user.description.length() <= 0);
            ViewHelper.setVisibleOrGone(description, hasDescription );
            if (hasDescription) {
                // Entity data, when present, lets the helper turn the bio into spans, and the link
                // movement method makes any links in them tappable.
                boolean useEntities = (user.entities != null && user.entities.description != null);
                description.setText(useEntities ? SpannableHelper.make(user.description, user.entities.description) : user.description);
                description.setMovementMethod(LinkMovementMethod.getInstance());
            }
            boolean hasLocation = !(user.location == null || user.location.length() <= 0);
            ViewHelper.setVisibleOrGone(location, hasLocation);
            if (hasLocation) {
                location.setText(user.location);
            }
            boolean hasWeb = !(user.url == null || user.url.length() <= 0);
            ViewHelper.setVisibleOrGone(web, hasWeb);
            if (hasWeb) {
                // Entity data is used for the URL only when it is a short "t.co/" link and URL
                // entities exist. Otherwise the raw URL is shown.
                boolean useEntities = (user.url.contains("t.co/") && user.entities != null && user.entities.url != null);
                web.setText(useEntities ? SpannableHelper.make(user.url, user.entities.url) : user.url);
            }
            // created_at of 0 or less is treated as unknown and hides the line. A positive value
            // is formatted as a long-style date in the default locale, boxed because
            // DateFormat.format takes an Object.
            ViewHelper.setVisibleOrGone(memberSince, user.created_at > 0);
            if (user.created_at > 0) {
                memberSince.setText(getString(R.string.member_since, SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(Long.valueOf(user.created_at))));
            }

            ViewHelper.setVisibleOrGone(buttonsForMe, UserHelper.isMe(user));
            ViewHelper.setVisibleOrGone(buttonsForNotMe, !UserHelper.isMe(user));
            // Icon and label show the action a tap will perform: unfollow when already following,
            // otherwise follow.
            followImage.setImageResource(user.following ? R.drawable.info_profile_unfollow : R.drawable.info_profile_follow);
            followText.setText(user.following ? R.string.title_unfollow : R.string.title_follow);

            followingCount.setText(Helper.getFormattedNumber(user.friends_count));
            followersCount.setText(Helper.getFormattedNumber(user.followers_count));
        }
    }

    /**
     * Third page with two modes chosen on each session change. On the signed-in user's own profile
     * it is a static menu of three retweet views. For anyone else it shows that user's mentions
     * from a search data list, filtered by the activity's filters, as a list or a media gallery.
     */
    public static final class RetweetsOrMentionsFragment extends SessionedFragment
            implements FilterFeatures.Retweets, FilterFeatures.Viewer,
            FooterTexts.Controller, FragmentFeatures.JumpToTop,
            FragmentFeatures.Refresh, OnResultListener {

        private static final String ARG_SCREEN_NAME = "com.handmark.tweetcaster.screen_name";

        /**
         * Three entries whose positions match the cases in retweetsMenuClickListener.
         */
        private ArrayAdapter<String> retweetsMenuAdapter;
        private AdapterView.OnItemClickListener tweetsClickListener;
        private TweetsAdapter tweetsAdapter;
        private TweetMediasAdapter mediasAdapter;
        private ListView listView;
        private GridView gallery;
        private SearchTweetsDataList dataList;
        /**
         * Stays false until the first session-changed update, so a view built before then starts
         * with the tweets adapter.
         */
        private boolean isMe = false;

        /**
         * Reused rule object: each change sets its flags from the current filters before
         * filtering. Mentions written by the profile's own screen name are the zip exclusion.
         */
        private FilterHelper.FilterAndZipTweetsRules filterAndZipTweetsRules = new FilterHelper.FilterAndZipTweetsRules();

        public static RetweetsOrMentionsFragment create(String screenName) {
            final RetweetsOrMentionsFragment result = new RetweetsOrMentionsFragment();

            final Bundle args = new Bundle();
            args.putString(ARG_SCREEN_NAME, screenName);
            result.setArguments(args);

            return result;
        }

        public RetweetsOrMentionsFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            retweetsMenuAdapter = new ArrayAdapter<>(getActivity(), R.layout.listview_as_menu_item, R.id.text);
            retweetsMenuAdapter.add(getActivity().getString(R.string.retweets_my_long));
            retweetsMenuAdapter.add(getActivity().getString(R.string.retweets_by_others_long));
            retweetsMenuAdapter.add(getActivity().getString(R.string.retweets_of_me_long));

            tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.PHONE);
            tweetsClickListener = new TweetsListViewItemClickListener(getActivity());

            // The excluded screen name comes from the argument set by create.
            filterAndZipTweetsRules.zipExcludeScreenName = getArguments().getString(ARG_SCREEN_NAME);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.twitter_search_fragment, container, false);

            // PullToActionLayout
            PullToActionLayout pullToActionLayout = (PullToActionLayout) root.findViewById(R.id.pull_to_action);
            pullToActionLayout.setActionController(new PullToActionLayout.ActionController() {
                @Override
                public boolean isShowInfoMessage() {
                    return false;
                }

                @Override
                public boolean isEnabled() {
                    // Pull to refresh works only when the preference is on and the data list is in
                    // a state that allows loading.
                    return AppPreferences.isUsePullToRefresh() && dataList != null && dataList.getRefreshState() == DataList.HAS_DATA_TO_LOADING;
                }

                @Override
                public void onActionRelease() {
                    if (dataList != null) {
                        dataList.refresh();
                    }
                }
            });

            listView = (ListView) root.findViewById(R.id.list);
            // Same adapter choice as in onUpdateData, since either may run first.
            listView.setAdapter(isMe ? retweetsMenuAdapter : tweetsAdapter);
            listView.setOnItemClickListener(isMe ? retweetsMenuClickListener : tweetsClickListener);

            gallery = (GridView) root.findViewById(R.id.gallery);
            TweetMediasListViewItemClickListener mediasListViewItemClickListener =
                    new TweetMediasListViewItemClickListener(getActivity(), new TweetMediasListViewItemClickListener.DataListItemsProvider() {
                        @Override
                        public ArrayList<DataListItem> getDataListItems() {
                            // Fetches afresh at tap time so the media viewer sees the current
                            // items.
                            return dataList.fetch();
                        }
                    });
            gallery.setOnItemClickListener(mediasListViewItemClickListener);
            gallery.setOnItemLongClickListener(mediasListViewItemClickListener);
            mediasAdapter = new TweetMediasAdapter(getActivity(), TweetMediasAdapter.PHONE);
            gallery.setAdapter(mediasAdapter);

            // GALLERY shows the gallery; every other value shows the list.
            int filter = ((FilterFeatures.Provider) getActivity()).getContentFilter();
            // Visibility is set here as well as in changeListener, so a new view matches the
            // filter before the first change arrives.
            ViewHelper.setVisibleOrGone(listView, filter != FilterView.GALLERY);
            ViewHelper.setVisibleOrGone(gallery, filter == FilterView.GALLERY);

            return root;
        }

        @Override
        public void onDestroy() {
            // Detaching the listener stops the shared data list from calling back into a destroyed
            // fragment.
            super.onDestroy();
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            // Mode and data source change only with the session. Otherwise the existing list is
            // just redrawn.
            if (sessionChanged) {
                final String screenName = getArguments().getString(ARG_SCREEN_NAME);
                isMe = Sessions.isCurrent(screenName);

                if (dataList != null) {
                    // The old list loses this listener before a new one is taken, so a list from a
                    // previous session no longer calls back here.
                    dataList.removeOnChangeListener(changeListener);
                }
                // The signed-in user's own page has no data list, because it shows the static
                // menu.
                dataList = !isMe ? Sessions.getCurrent().getUserMentionsDataList(screenName) : null;
                if (dataList != null) {
                    dataList.addOnChangeListener(changeListener);
                }

                if (listView != null) {
                    // Swaps adapter and click handler for an existing view when the mode flips.
                    listView.setAdapter(isMe ? retweetsMenuAdapter : tweetsAdapter);
                    listView.setOnItemClickListener(isMe ? retweetsMenuClickListener : tweetsClickListener);
                }
                if (isMe) {
                    FlurryAgent.onEvent("RETWEETS_OPEN");
                }
            }
            // Always redraws once, so filter changes reach the page through notification.
            changeListener.onChange(false);
        }

        /**
         * Rebuilds the page from the data list and the activity's filters. It only runs while the
         * page is resumed and visible; skipped changes are picked up on the next onUpdateData.
         */
        private final OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean isAfterStreaming) {
                if (isResumed() && getUserVisibleHint()) {
                    // In menu mode the gallery is never used and the footer is cleared.
                    if (isMe) {
                        if (listView != null)
                            ViewHelper.setVisibleOrGone(listView, true);
                        if (gallery != null)
                            ViewHelper.setVisibleOrGone(gallery, false);
                        ((ProfileActivity) getActivity()).onFooterTextsChanges(RetweetsOrMentionsFragment.this, "", "");
                    } else {
                        int filter = ((FilterFeatures.Provider) getActivity()).getContentFilter();
                        if (listView != null)
                            ViewHelper.setVisibleOrGone(listView, filter != FilterView.GALLERY);
                        if(gallery != null)
                            ViewHelper.setVisibleOrGone(gallery, filter == FilterView.GALLERY);

                        // Without a data list a null list is passed on, and the footer count stays
                        // 0.
                        ArrayList<DataListItem> dataListItems = (dataList != null) ? dataList.fetch() : null;
                        // Content filter codes as used here: MEDIA keeps media tweets and forces
                        // large thumbnails, LINKS keeps tweets with links, GALLERY switches to the
                        // gallery, and any other value shows the plain list.
                        filterAndZipTweetsRules.removeNotMedia = (filter == FilterView.MEDIA);
                        filterAndZipTweetsRules.removeNotLinks = (filter == FilterView.LINKS);
                        filterAndZipTweetsRules.filterString = ((FilterFeatures.Provider) getActivity()).getStringFilter();
                        // The fetched list is handed to the helper with the rules, and the same
                        // list is then given to whichever adapter is visible.
                        FilterHelper.filterAndZipTweets(dataListItems, filterAndZipTweetsRules);
                        if (filter == FilterView.GALLERY) {
                            mediasAdapter.setData(dataListItems);
                        } else {
                            tweetsAdapter.setDataAndForceShowLargeThumbnails(dataListItems, filter == FilterView.MEDIA);
                        }

                        int tweetsCount = 0;
                        if (dataListItems != null) {
                            tweetsCount = DataListItem.getTweetsCountInList(dataListItems);
                        }
                        // A count of 0 leaves the right footer empty. Otherwise the plural
                        // resource picks the singular or plural wording for the count, with the
                        // number formatted by the helper.
                        String tweetsCountString = tweetsCount > 0 ? getActivity().getResources().getQuantityString(R.plurals.number_of_tweets, tweetsCount, Helper.getFormattedNumber(tweetsCount)) : "";
                        ((ProfileActivity) getActivity()).onFooterTextsChanges(RetweetsOrMentionsFragment.this, "", tweetsCountString);
                    }
                }
            }
        };

        /**
         * Positions follow the order the three labels were added in onCreate.
         */
        private final AdapterView.OnItemClickListener retweetsMenuClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActivity(RetweetsActivity.getOpenIntent(getActivity(), RetweetsActivity.MY));
                        break;
                    case 1:
                        startActivity(RetweetsActivity.getOpenIntent(getActivity(), RetweetsActivity.OTHERS));
                        break;
                    case 2:
                        startActivity(RetweetsActivity.getOpenIntent(getActivity(), RetweetsActivity.OF_ME));
                        break;
                }
            }
        };

        // FilterFeatures.Retweets
        @Override
        public boolean getHideRetweets() {
            // The hide-retweets state lives in the shared filtering rules.
            return filterAndZipTweetsRules.removeRetweets;
        }

        // FilterFeatures.Retweets
        @Override
        public void setHideRetweets(boolean hideRetweets) {
            // Setting the flag redraws at once, so the activity's menu toggle takes effect without
            // waiting for new data.
            filterAndZipTweetsRules.removeRetweets = hideRetweets;
            changeListener.onChange(false);
        }

        // FragmentFeatures.JumpToTop
        @Override
        public void jumpToTop() {
            // Only the list scrolls. The gallery keeps its position.
            if (listView != null) {
                listView.setSelection(0);
            }
        }

        // FragmentFeatures.Refresh
        @Override
        public void refresh() {
            if (dataList != null) {
                dataList.refresh();
            }
        }

        // OnResultListener
        @Override
        public void onResult(String tag, boolean result, Object... data) {
            // Tweet actions are finished by the shared helper. A changed tweet triggers a redraw
            // so the list shows its new state.
            TweetActionsHelper.onResult(getActivity(), tag, result, data);
            if (result && tag.equals("tweet_changed")) {
                changeListener.onChange(false);
            }
        }
    }

    /**
     * Lists page: a three-entry menu whose labels depend on whether the profile is the signed-in
     * user's. Each entry opens the lists screen for the user id in the arguments, with the
     * matching list type.
     */
    public static final class ListsFragment extends SessionedFragment {

        private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

        private ArrayAdapter<String> adapter;

        public static ListsFragment create(long userId) {
            final ListsFragment result = new ListsFragment();

            final Bundle args = new Bundle();
            args.putLong(ARG_USER_ID, userId);
            result.setArguments(args);

            return result;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter starts empty; its labels come in onUpdateData after a session change.
            adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_as_menu_item, R.id.text);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list view is built in code rather than inflated, and uses the adapter created in
            // onCreate.
            ListView listView = new ListView(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions 1 and 2 pass their own index. Position 0 and any other position
                    // open SUBSCRIPTIONS.
                    switch (position) {
                        case 1:
                            startActivity(ListsOfListsActivity.getOpenIntent(getActivity(), getArguments().getLong(ARG_USER_ID), ListsOfListsActivity.OWNERSHIPS));
                            break;
                        case 2:
                            startActivity(ListsOfListsActivity.getOpenIntent(getActivity(), getArguments().getLong(ARG_USER_ID), ListsOfListsActivity.MEMBERSHIPS));
                            break;
                        default:
                            startActivity(ListsOfListsActivity.getOpenIntent(getActivity(), getArguments().getLong(ARG_USER_ID), ListsOfListsActivity.SUBSCRIPTIONS));
                            break;
                    }
                }
            });
            return listView;
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            // Labels are rebuilt only when the session changes. Clearing first keeps the entry
            // count at three.
            if (sessionChanged) {
                final boolean isMe = Sessions.isCurrent(getArguments().getLong(ARG_USER_ID));
                adapter.clear();
                // Label order must match the click cases: subscriptions, then ownerships, then
                // memberships.
                adapter.add(getActivity().getString(isMe ? R.string.lists_i_follow : R.string.they_follow));
                adapter.add(getActivity().getString(isMe ? R.string.my_lists : R.string.theirs));
                adapter.add(getActivity().getString(isMe ? R.string.lists_following_me : R.string.follow_them));
            }
        }
    }
}
