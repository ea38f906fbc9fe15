/*
 * Runs a tablet profile screen for one user, chosen by the id or screen name in the launching
 * intent. A left panel shows the user's name, counts, avatar, banner and a row of action views,
 * and a right area stacks seven content fragments that are hidden at start and shown one at a
 * time. onResume draws a cached copy of the user at once and, when the session has changed,
 * fetches a fresh copy and the relationship, then showUser pushes the user's id or screen name
 * into every fragment. actionClick is the single place where the visible fragment and the
 * highlighted action change, tracked in currentFragment and currentActionId. Menu choices and
 * confirmation dialogs lead to session calls whose replies come back through shared listeners and
 * onResult.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.ProfileImageActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitRelationshipResponse;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.CustomNotificationsHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

/**
 * Implements OnResultListener so the confirmation and color dialogs opened here report back to
 * onResult, and ExternalFilter.Viewer so a content fragment can set the filter label through
 * showExternalFilterLabel.
 */
public class ProfileActivity extends SessionedActivity implements OnResultListener, ExternalFilter.Viewer {

    /**
     * Values for EXTRA_CONTENT, read once in onCreate to choose the first panel; CONTENT_PROFILE
     * is used when the extra is absent.
     */
    public final static int CONTENT_TIMELINE = 0;
    public final static int CONTENT_FAVORITES = 1;
    public final static int CONTENT_FOLLOWING = 2;
    public final static int CONTENT_FOLLOWERS = 3;
    public final static int CONTENT_MENTIONS = 4;
    public final static int CONTENT_LISTED = 5;
    public final static int CONTENT_PROFILE = 6;

    /**
     * Intent extra keys; onResume prefers the screen name when it is present and falls back to the
     * id, which reads as 0 when absent.
     */
    private final static String EXTRA_ID = "com.handmark.tweetcaster.user_id";
    private final static String EXTRA_SCREEN_NAME = "com.handmark.tweetcaster.screen_name";
    private final static String EXTRA_CONTENT = "com.handmark.tweetcaster.content";

    /**
     * Tags handed to ConfirmDialogFragment and matched again in onResult to tell which
     * confirmation the user accepted.
     */
    private final static String CONFIRM_BLOCK = "confirm_block";
    private final static String CONFIRM_REPORT_SPAM = "confirm_report_spam";
    private final static String CONFIRM_NO_WANT_RETWEETS = "confirm_no_want_retweets";

    /**
     * Tag for the color picker; its positive result carries the chosen color as an Integer in
     * resultData[0].
     */
    private final static String REQUEST_COLOR = "request_color";

    /**
     * Opens the profile by numeric id; the screen opens on the profile panel because no content
     * extra is set.
     */
    public static Intent getOpenIntent(Context context, long userId) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_ID, userId);
    }

    public static Intent getOpenIntent(Context context, String screenName) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_SCREEN_NAME, screenName);
    }

    /**
     * Same as the screen name variant, but also sets which panel opens first, using one of the
     * CONTENT_ values.
     */
    public static Intent getOpenIntent(Context context, String screenName, int content) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_SCREEN_NAME, screenName).putExtra(EXTRA_CONTENT, content);
    }

    /**
     * Shared by every async call started here; each listener dismisses it only if it is still
     * showing, so a reply that arrives after the dialog is gone is harmless.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until a cached or fetched copy arrives; the menu is built only when it is non-null, and
     * the follow, block and edit replies replace it.
     */
    private TwitUser user;

    private TextView profileName;
    private TextView profileLogin;
    private View verified;
    private ImageView profileBanner;
    private ImageView profileImage;
    private TextView profileFollowers;
    private TextView profileFollowing;
    private TextView profileListed;

    /**
     * Looked up once, then emptied and refilled by defineLeftView on every rebuild of the left
     * panel.
     */
    private ViewGroup leftViewContainer;

    private TweetsFragment tweetsFragment;
    private TweetsFragment favoritesFragment;
    private SearchResultTweetsFragment mentionsFragment;
    private UsersFragment friendsFragment;
    private UsersFragment followersFragment;
    private ProfileInfoFragment profileInfoFragment;
    private ListsFragment listsFragment;

    /**
     * The single fragment currently shown in right_fragment; null until the first successful
     * actionClick, and the target for jump to top, long-click options, filter menus and forwarded
     * results.
     */
    private Fragment currentFragment;

    /**
     * Both labels are optional in the layout, so every use is null-checked.
     */
    private TextView externalFilterTextView;
    private TextView externalFriendsTextView;
    /**
     * Remembers whether followers or following was chosen last, so that tapping action_friends
     * reopens that list; set to followers in onCreate only when the friends label exists.
     */
    private int externalFriendsCurrentActionId;

    /**
     * Shared reply handler for follow, block, unblock and spam report: it hides the progress
     * dialog, replaces user with the returned copy and redraws everything, then shows any error.
     */
    private final OnReadyListener<TwitUser> onReadyListener = new OnReadyListener<TwitUser>() {
        @Override
        public void onReady(TwitUser result, TwitException error) {
            // Skips all UI work once the activity is finishing, since the reply can arrive after
            // the screen was closed.
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result != null) {
                    user = result;
                    showUser();
                }
                if (error != null) {
                    AlertDialogFragment.showError(ProfileActivity.this, error);
                }
            }
        }
    };

    /**
     * Both flags come from the relationship reply in onResume and stay false until it arrives, so
     * the unmute and direct message menu items stay hidden until then.
     */
    private boolean muting = false;
    private boolean heFollowMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablet_profile_activity);

        // The filter and friends labels exist only in some layouts; listeners are attached only
        // where the view was found.
        externalFilterTextView = (TextView) findViewById(R.id.external_filter);
        if (externalFilterTextView != null) {
            externalFilterTextView.setOnClickListener(clickListener);
        }
        externalFriendsTextView = (TextView) findViewById(R.id.external_friends);
        if (externalFriendsTextView != null) {
            externalFriendsTextView.setOnClickListener(clickListener);
            externalFriendsCurrentActionId = R.id.profile_followers;
        }

        // Search and menu are expected in every layout, so they are bound without a null check.
        findViewById(R.id.search).setOnClickListener(clickListener);
        findViewById(R.id.menu).setOnClickListener(clickListener);

        // One transaction adds any fragment the fragment manager does not already hold under its
        // tag and then hides all seven. After a recreation the tagged fragments are restored, so
        // findFragmentByTag returns them and nothing is added twice.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // Each fragment is found or created under a fixed tag; the tags must stay stable across
        // recreations, or duplicate fragments would pile up in right_fragment.
        profileInfoFragment = (ProfileInfoFragment) getSupportFragmentManager().findFragmentByTag("profileInfo");
        if (profileInfoFragment == null) {
            profileInfoFragment = ProfileInfoFragment.create();
            trans.add(R.id.right_fragment, profileInfoFragment, "profileInfo");
        }

        tweetsFragment = (TweetsFragment) getSupportFragmentManager().findFragmentByTag("tweets");
        if (tweetsFragment == null) {
            tweetsFragment = TweetsFragment.create(TweetsFragment.SOURCE_USER_TWEETS);
            trans.add(R.id.right_fragment, tweetsFragment, "tweets");
        }

        mentionsFragment = (SearchResultTweetsFragment) getSupportFragmentManager().findFragmentByTag("mentions");
        if (mentionsFragment == null) {
            mentionsFragment = SearchResultTweetsFragment.create(SearchResultTweetsFragment.TYPE_ONLY_TYPED);
            trans.add(R.id.right_fragment, mentionsFragment, "mentions");
        }

        favoritesFragment = (TweetsFragment) getSupportFragmentManager().findFragmentByTag("favorites");
        if (favoritesFragment == null) {
            favoritesFragment = TweetsFragment.create(TweetsFragment.SOURCE_USER_FAVORITES);
            trans.add(R.id.right_fragment, favoritesFragment, "favorites");
        }

        followersFragment = (UsersFragment) getSupportFragmentManager().findFragmentByTag("followers");
        if (followersFragment == null) {
            followersFragment = UsersFragment.create(UsersFragment.SOURCE_USER_FOLLOWERS);
            trans.add(R.id.right_fragment, followersFragment, "followers");
        }

        friendsFragment = (UsersFragment) getSupportFragmentManager().findFragmentByTag("friends");
        if (friendsFragment == null) {
            friendsFragment = UsersFragment.create(UsersFragment.SOURCE_USER_FRIENDS);
            trans.add(R.id.right_fragment, friendsFragment, "friends");
        }

        listsFragment = (ListsFragment) getSupportFragmentManager().findFragmentByTag("lists");
        if (listsFragment == null) {
            listsFragment = ListsFragment.createForUser();
            trans.add(R.id.right_fragment, listsFragment, "lists");
        }

        // All fragments start hidden; the actionClick call below shows exactly one of them.
        trans.hide(profileInfoFragment);
        trans.hide(tweetsFragment);
        trans.hide(mentionsFragment);
        trans.hide(favoritesFragment);
        trans.hide(followersFragment);
        trans.hide(friendsFragment);
        trans.hide(listsFragment);
        trans.commit();

        // Must run before actionClick, because actionClick reads actionsViews to move the
        // activated highlight.
        defineLeftView();

        // Maps the requested content to an action id. For example, CONTENT_LISTED calls
        // actionClick(profile_listed), which actionClick rewrites to action_lists and switches the
        // lists fragment to memberships. A value outside 0 to 6 matches no case and leaves every
        // fragment hidden.
        int content = getIntent().getIntExtra(EXTRA_CONTENT, CONTENT_PROFILE);

        switch (content) {
            case CONTENT_FAVORITES:
                actionClick(R.id.action_favorites);
                break;
            case CONTENT_FOLLOWERS:
                actionClick(R.id.profile_followers);
                break;
            case CONTENT_TIMELINE:
                actionClick(R.id.action_timeline);
                break;
            case CONTENT_FOLLOWING:
                actionClick(R.id.profile_following);
                break;
            case CONTENT_MENTIONS:
                actionClick(R.id.action_mentions);
                break;
            case CONTENT_PROFILE:
                actionClick(R.id.action_profile);
                break;
            case CONTENT_LISTED:
                actionClick(R.id.profile_listed);
                break;
        }
    }

    /**
     * One listener serves the avatar, banner, search, menu, filter and friends views and
     * dispatches on the view id.
     */
    final private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The full-size avatar or banner viewer opens only when the user and the matching
                // URL are loaded; otherwise the tap does nothing.
                case (R.id.profile_image): {
                    if (user != null && user.profile_image_url != null) {
                        startActivity(ProfileImageActivity.getOpenAvatarIntent(ProfileActivity.this, user));
                    }
                    break;
                }
                case (R.id.profile_banner): {
                    if (user != null && user.profile_banner_url != null) {
                        startActivity(ProfileImageActivity.getOpenBannerIntent(ProfileActivity.this, user));
                    }
                    break;
                }
                case (R.id.search): {
                    startActivity(ExploreActivity.getOpenUserSearchIntent(ProfileActivity.this, user));
                    break;
                }
                // The profile menu is built only with a current session and a loaded user. Item
                // visibility depends on whether the profile is the account's own, and items with
                // no case of their own fall through to doUserAction.
                case (R.id.menu): {
                    if (Sessions.hasCurrent() && user != null) {
                        final boolean me = UserHelper.isMe(user);
                        // These flags come from the session's id sets and helpers. For another
                        // user they make exactly one item of each pair visible: block or unblock,
                        // the two retweet items, enable or disable notifications, add or remove
                        // bookmark.
                        final boolean blocked = Sessions.getCurrent().blocksIds.contains(user.id);
                        final boolean wantRetweets = Sessions.getCurrent().hideRetweetsIds.contains(user.id);
                        final boolean hasCustomNotifications = CustomNotificationsHelper.hasUser(user.id);
                        boolean isBookmarked = Sessions.getCurrent().containsUserInBookmarks(user.id);
                        // A new popup is created on every tap, so visibility always reflects the
                        // current session state.
                        PopupMenu pMenu = new PopupMenu(ProfileActivity.this, v);
                        pMenu.inflate(R.menu.tablet_profile_activity);
                        pMenu.getMenu().findItem(R.id.menu_blocked_list).setVisible(me);
                        pMenu.getMenu().findItem(R.id.menu_follower_requests).setVisible(me && user.protected_);
                        pMenu.getMenu().findItem(R.id.menu_edit_profile).setVisible(me);
                        pMenu.getMenu().findItem(R.id.menu_direct_messsage).setVisible(!me && heFollowMe);
                        pMenu.getMenu().findItem(R.id.menu_block_user).setVisible(!me && !blocked);
                        pMenu.getMenu().findItem(R.id.menu_unblock_user).setVisible(!me && blocked);
                        pMenu.getMenu().findItem(R.id.menu_report_spam).setVisible(!me);
                        pMenu.getMenu().findItem(R.id.menu_want_retweets).setVisible(!me && wantRetweets);
                        pMenu.getMenu().findItem(R.id.menu_no_want_retweets).setVisible(!me && !wantRetweets);
                        pMenu.getMenu().findItem(R.id.menu_lists_memberships).setVisible(!me);
                        pMenu.getMenu().findItem(R.id.menu_color_code).setVisible(!me);
                        pMenu.getMenu().findItem(R.id.menu_enable_custom_notifications).setVisible(!me && !hasCustomNotifications);
                        pMenu.getMenu().findItem(R.id.menu_disable_custom_notifications).setVisible(!me && hasCustomNotifications);
                        pMenu.getMenu().findItem(R.id.menu_add_bookmark).setVisible(!me && !isBookmarked);
                        pMenu.getMenu().findItem(R.id.menu_remove_bookmark).setVisible(!me && isBookmarked);
                        pMenu.getMenu().findItem(R.id.menu_favstar).setVisible(!me);
                        pMenu.getMenu().findItem(R.id.menu_unmute_user).setVisible(!me && muting);
                        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_edit_profile:
                                        EditProfileDialogFragment.show(ProfileActivity.this);
                                        break;
                                    case R.id.menu_follower_requests:
                                        new FollowerRequestsDialogFragment().show(getSupportFragmentManager(), "foll_req");
                                        break;
                                    case R.id.menu_blocked_list:
                                        new BlockedUsersDialogFragment().show(getSupportFragmentManager(), "blocked");
                                        break;
                                    // Blocking and spam reports first ask for confirmation, and
                                    // the action runs in onResult under the matching tag;
                                    // unblocking runs at once behind a progress dialog.
                                    case R.id.menu_block_user:
                                        ConfirmDialogFragment.show(ProfileActivity.this, CONFIRM_BLOCK, getString(R.string.title_block), getString(R.string.block_confirm, user.screen_name));
                                        break;
                                    case R.id.menu_unblock_user:
                                        progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.title_processing_long));
                                        Sessions.getCurrent().setBlockUser(user.id, false, onReadyListener);
                                        break;
                                    // Turning retweets off is confirmed first and finished in
                                    // onResult; turning them back on is applied at once with no
                                    // reply handler.
                                    case R.id.menu_no_want_retweets:
                                        ConfirmDialogFragment.showNoWantRetweets(ProfileActivity.this, CONFIRM_NO_WANT_RETWEETS, user.screen_name);
                                        break;
                                    case R.id.menu_want_retweets:
                                        Sessions.getCurrent().setWantRetweetsUser(user.id, true);
                                        break;
                                    case R.id.menu_report_spam:
                                        ConfirmDialogFragment.show(ProfileActivity.this, CONFIRM_REPORT_SPAM, getString(R.string.title_report_for_spam), getString(R.string.spam_confirm, user.screen_name));
                                        break;
                                    // Visible only when the relationship reply reported that this
                                    // user follows the account.
                                    case R.id.menu_direct_messsage:
                                        startActivity(MessagesThreadActivity.getOpenIntent(ProfileActivity.this, user));
                                        break;
                                    case R.id.menu_lists_memberships:
                                        MembershipsDialogFragment.show(getSupportFragmentManager(), user.id);
                                        break;
                                    case R.id.menu_favstar:
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://favstar.fm/users/" + user.screen_name)));
                                        break;
                                    case R.id.menu_unmute_user:
                                        // muting is cleared only on success. An error leaves it
                                        // set and is shown.
                                        Sessions.getCurrent().setMuteUser(user.id, false, new OnReadyListener<TwitUser>() {
                                            @Override
                                            public void onReady(TwitUser result, TwitException error) {
                                                if (!isFinishing()) {
                                                    if (result != null) {
                                                        muting = false;
                                                    }
                                                    if (error != null) {
                                                        AlertDialogFragment.showError(ProfileActivity.this, error);
                                                    }
                                                }
                                            }
                                        });
                                        break;
                                    // Follow, reply, color, bookmark and notification items share
                                    // their handling with doUserAction, which ignores ids it does
                                    // not know.
                                    default:
                                        doUserAction(item.getItemId());
                                }
                                return true;
                            }
                        });
                        pMenu.show();
                    }
                    break;
                }
                // The current fragment fills the filter menu and handles the chosen item; when the
                // fragment is not a filter controller the tap does nothing.
                case (R.id.external_filter): {
                    if (currentFragment instanceof ExternalFilter.Controller) {
                        final ExternalFilter.Controller controller = (ExternalFilter.Controller) currentFragment;
                        PopupMenu popupMenu = new PopupMenu(ProfileActivity.this, v);
                        controller.configureExternalFilterMenu(popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                controller.onExternalFilterMenuClicked(item);
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                    break;
                }
                // Offers followers and following; the chosen id goes through actionClick, which
                // also updates the label and the remembered choice.
                case (R.id.external_friends): {
                    PopupMenu pMenu = new PopupMenu(ProfileActivity.this, v);
                    pMenu.getMenu().add(0, R.id.profile_followers, 0, R.string.title_followers);
                    pMenu.getMenu().add(0, R.id.profile_following, 0, R.string.title_following);
                    pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            actionClick(item.getItemId());
                            return true;
                        }
                    });
                    pMenu.show();
                }
            }
        }
    };

    /**
     * A cache lookup happens on every resume, but the network fetch runs only when the session has
     * changed, such as on the first resume.
     */
    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        final String screenName = getIntent().getStringExtra(EXTRA_SCREEN_NAME);
        final long userId = getIntent().getLongExtra(EXTRA_ID, 0);

        // user takes whatever the cache returns for the screen name or the id, so a stale object
        // from another session is replaced.
        if (Sessions.hasCurrent()) {
            user = screenName != null
                    ? Sessions.getCurrent().getUserFromCache(screenName)
                    : Sessions.getCurrent().getUserFromCache(userId);
        }

        // Draws the cached copy at once so the screen is filled before any network reply.
        if (user != null) {
            showUser();
        }

        // The progress dialog appears only when nothing cached could be drawn. When the fetch
        // succeeds, a second request loads the relationship to set muting and heFollowMe and to
        // refresh the follows-me state in the info fragment.
        if (sessionChanged && Sessions.hasCurrent()) {
            if (user == null) {
                progressDialog = ProgressDialog.show(this, null, this.getText(R.string.title_processing_long));
            }
            OnReadyListener<TwitUser> readyListener = new OnReadyListener<TwitUser>() {
                @Override
                public void onReady(TwitUser result, TwitException error) {
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result != null) {
                            user = result;
                            showUser();
                            // Chained inside the user reply because it needs user.id from the
                            // fetched copy.
                            Sessions.getCurrent().getRelationshipUser(user.id, new OnReadyListener<TwitRelationshipResponse.TwitRelationship>() {
                                @Override
                                public void onReady(TwitRelationshipResponse.TwitRelationship result, TwitException error) {
                                    if (!isFinishing()) {
                                        if (result != null) {
                                            muting = result.source.muting;
                                            heFollowMe = result.target.following;
                                            profileInfoFragment.updateFollowingMe(heFollowMe);
                                        }
                                    }
                                }
                            });
                        }
                        if (error != null) {
                            // The third argument is true only when neither the cache nor the fetch
                            // produced a user.
                            AlertDialogFragment.showError(ProfileActivity.this, error, user == null);
                        }
                    }
                }
            };
            // Screen name takes priority over id, matching the cache lookup above.
            if (screenName != null) {
                Sessions.getCurrent().getUser(screenName, readyListener);
            } else {
                Sessions.getCurrent().getUser(userId, readyListener);
            }
        }
    }

    /**
     * On screens that are not large, the left panel is inflated again for the new configuration
     * and redrawn when a user is loaded; defineLeftView also restores the active highlight.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!AppPreferences.isLargeScreen()) {
            defineLeftView();
            if (user != null) {
                showUserInLeftView();
            }
        }
    }

    /**
     * Only accepted results act here. Every result, accepted or not, is then forwarded to the
     * current fragment if it listens, so fragments can handle tags of their own.
     */
    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        if (result) {
            switch (tag) {
                case CONFIRM_BLOCK: {
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                    Sessions.getCurrent().setBlockUser(user.id, true, onReadyListener);
                    break;
                }
                case CONFIRM_REPORT_SPAM: {
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                    Sessions.getCurrent().reportSpamUser(user.id, onReadyListener);
                    break;
                }
                case CONFIRM_NO_WANT_RETWEETS: {
                    Sessions.getCurrent().setWantRetweetsUser(user.id, false);
                    break;
                }
                // Saves the chosen color for this user, updates the info fragment's button and
                // asks the visible fragment to redraw with the new color.
                case REQUEST_COLOR: {
                    ColorCodeHelper.setUserColor(user.id, (Integer) resultData[0]);
                    profileInfoFragment.updateColorButton();
                    if (currentFragment instanceof SessionedFragment) {
                        ((SessionedFragment) currentFragment).notifySessionOrDataChanged();
                    }
                    break;
                }
                case "confirm_autoupdate_and_notifications_enabled": {
                    CustomNotificationsHelper.addUserWithToastAfterEnableAutoupdateAndNitificationsConfirmed(this, user.id);
                    break;
                }
                // After a profile edit the screen is redrawn from the cache at once. After 5000 ms
                // the account user is fetched again and the screen is redrawn from the cache, not
                // from the reply; the edit item is shown only on the own profile, so user.id is
                // the account's id here.
                case "edit_profile_profile_changed": {
                    user = Sessions.getCurrent().getUserFromCache(user.id);
                    showUser();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Sessions.getCurrent().getUser(Sessions.getCurrent().accountUserId, new OnReadyListener<TwitUser>() {
                                @Override
                                public void onReady(TwitUser result, TwitException error) {
                                    if (!isFinishing()) {
                                        user = Sessions.getCurrent().getUserFromCache(user.id);
                                        showUser();
                                    }
                                }
                            });
                        }
                    }, 5000);
                    break;
                }
            }
        }
        // Runs after the switch, so the fragment sees the result even when the activity also
        // handled the tag.
        if (currentFragment instanceof OnResultListener) {
            ((OnResultListener) currentFragment).onResult(tag, result, resultData);
        }
    }

    /**
     * Called by content fragments; ignored in layouts without a filter label.
     */
    @Override
    public void showExternalFilterLabel(int labelId) {
        if (externalFilterTextView != null) {
            externalFilterTextView.setText(labelId);
        }
    }

    /**
     * Rebuilds the left panel: it inflates the profile layout into the container, rebinds every
     * view field and rebuilds the actionsViews map. It runs from onCreate and after configuration
     * changes.
     */
    private void defineLeftView() {
        if (leftViewContainer == null) {
            leftViewContainer = (ViewGroup) findViewById(R.id.profile_info_fragment_container);
        }
        // Clearing the container first keeps repeated calls from stacking copies of the panel.
        leftViewContainer.removeAllViews();
        getLayoutInflater().inflate(R.layout.tablet_profile_fragment, leftViewContainer, true);
        profileName = (TextView) findViewById(R.id.profile_name);
        profileLogin = (TextView) findViewById(R.id.profile_login);
        profileFollowers = (TextView) findViewById(R.id.profile_followers_count);
        profileFollowing = (TextView) findViewById(R.id.profile_following_count);
        profileListed = (TextView) findViewById(R.id.profile_listed_count);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        profileImage.setOnClickListener(clickListener);
        profileBanner = (ImageView) findViewById(R.id.profile_banner);
        if (profileBanner != null) {
            profileBanner.setOnClickListener(clickListener);
        }
        verified = findViewById(R.id.verified);
        // The map is cleared because the old views were removed; followers, following, listed and
        // friends are added only when the current layout has them.
        actionsViews.clear();
        View v = findViewById(R.id.profile_followers);
        if (v != null) {
            actionsViews.put(R.id.profile_followers, v);
        }
        v = findViewById(R.id.profile_following);
        if (v != null) {
            actionsViews.put(R.id.profile_following, v);
        }
        v = findViewById(R.id.profile_listed);
        if (v != null) {
            actionsViews.put(R.id.profile_listed, v);
        }
        v = findViewById(R.id.action_friends);
        if (v != null) {
            actionsViews.put(R.id.action_friends, v);
        }
        // The five action_ views are put without checks, so the loop below sets listeners on each
        // of them; the layout must contain them.
        actionsViews.put(R.id.action_profile, findViewById(R.id.action_profile));
        actionsViews.put(R.id.action_timeline, findViewById(R.id.action_timeline));
        actionsViews.put(R.id.action_mentions, findViewById(R.id.action_mentions));
        actionsViews.put(R.id.action_favorites, findViewById(R.id.action_favorites));
        actionsViews.put(R.id.action_lists, findViewById(R.id.action_lists));
        // Every action view routes through actionClick using its own view id as the action id.
        final View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClick(v.getId());
            }
        };
        // A long press acts only on the highlighted action view, and only when the current
        // fragment supports extra options; otherwise it returns false and is not consumed.
        final View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return v.isActivated() && currentFragment != null && currentFragment instanceof FragmentFeatures.ShowAdditionalOptions && ((FragmentFeatures.ShowAdditionalOptions) currentFragment).showAdditionalOptions(v);
            }
        };
        // SparseArray is walked by index with valueAt because the keys are resource ids, not
        // positions.
        for (int i = 0; i < actionsViews.size(); i++) {
            View actionView = actionsViews.valueAt(i);
            actionView.setOnClickListener(actionClickListener);
            actionView.setOnLongClickListener(actionLongClickListener);
        }
        // Restores the highlight on freshly inflated views; -1 means no action has been chosen
        // yet.
        if (currentActionId != -1) {
            View actionView = actionsViews.get(currentActionId);
            if (actionView != null) {
                actionView.setActivated(true);
            }
        }
    }

    /**
     * Requires a non-null user. It fills the left panel and hands the user to every fragment,
     * whether it is visible or hidden, so switching panels later needs no further loading.
     */
    private void showUser() {
        // True only for another user's protected account that the account does not follow. For
        // example, with protected_ true and following false on someone else's profile, the tweets
        // and favorites fragments receive true.
        final boolean protectedUser = !UserHelper.isMe(user) && !user.following && user.protected_;
        showUserInLeftView();
        friendsFragment.setUserId(user.id);
        followersFragment.setUserId(user.id);
        profileInfoFragment.setUserId(user.id);
        tweetsFragment.setUser(user.id, user.screen_name, protectedUser);
        // Mentions are a search query built from the screen name, such as "@name".
        mentionsFragment.setQuery("@" + user.screen_name);
        favoritesFragment.setUser(user.id, user.screen_name, protectedUser);
        listsFragment.setUserId(user.id);
    }

    /**
     * Each view is null-checked because the layout in use may lack it; counts are formatted by
     * Helper before display.
     */
    private void showUserInLeftView() {
        if (profileName != null) {
            profileName.setText(user.name);
        }
        if (profileLogin != null) {
            profileLogin.setText("@" + user.screen_name);
        }
        if (profileFollowers != null) {
            profileFollowers.setText(Helper.getFormattedNumber(user.followers_count));
        }
        if (profileFollowing != null) {
            profileFollowing.setText(Helper.getFormattedNumber(user.friends_count));
        }
        if (profileListed != null) {
            profileListed.setText(Helper.getFormattedNumber(user.listed_count));
        }
        if (profileImage != null) {
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), profileImage);
        }
        // The banner view is hidden when the user has no banner URL, and an image is loaded only
        // when there is one.
        if (profileBanner != null) {
            ViewHelper.setVisibleOrGone(profileBanner, user.profile_banner_url != null);
            if (user.profile_banner_url != null) {
                MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), profileBanner);
            }
        }
        if (verified != null) {
            ViewHelper.setVisibleOrGone(verified, user.verified);
        }
    }

    /**
     * Maps action ids to their views in the left panel; used to move the activated highlight and
     * to bind listeners.
     */
    private final SparseArray<View> actionsViews = new SparseArray<View>();
    /**
     * -1 means nothing is selected. It can hold action_friends in place of followers or following
     * when the combined friends label exists.
     */
    private int currentActionId = -1;

    /**
     * Central switch. It first normalises the id, then either jumps to top when the id matches the
     * active action, or swaps the visible fragment and moves the highlight. Finally it shows the
     * filter label only for filter-capable fragments and the friends label only while
     * action_friends is active.
     */
    private void actionClick(int id) {
        // Listed opens the lists panel in memberships mode; if lists is already active, the
        // rewritten id matches and the panel also jumps to top.
        if (id == R.id.profile_listed) {
            id = R.id.action_lists;
            listsFragment.switchToMemberships();
        }
        // Tapping friends from another panel reopens the remembered followers or following choice;
        // tapping it while it is active keeps action_friends, which matches currentActionId and
        // jumps to top.
        if (id == R.id.action_friends && currentActionId != R.id.action_friends) {
            id = externalFriendsCurrentActionId;
        }
        // A repeat tap on the active action scrolls the fragment to top when it supports that, and
        // leaves the panel in place.
        if (id == currentActionId) {
            if (currentFragment != null && currentFragment instanceof FragmentFeatures.JumpToTop) {
                ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
            }
        } else {
            // An id with no case leaves fragment null, and the visible fragment stays unchanged.
            Fragment fragment = null;
            switch (id) {
                case R.id.action_timeline:
                    fragment = tweetsFragment;
                    break;
                case R.id.action_mentions:
                    fragment = mentionsFragment;
                    break;
                case R.id.action_favorites:
                    fragment = favoritesFragment;
                    break;
                case R.id.action_lists:
                    fragment = listsFragment;
                    break;
                case R.id.profile_followers:
                    fragment = followersFragment;
                    break;
                case R.id.profile_following:
                    fragment = friendsFragment;
                    break;
                case R.id.action_profile:
                    fragment = profileInfoFragment;
                    break;
            }
            // Only the outgoing fragment is hidden and the new one shown; the others keep their
            // hidden state and loaded data.
            if (fragment != null && fragment != currentFragment) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                if (currentFragment != null) {
                    trans.hide(currentFragment);
                }
                trans.show(fragment);
                trans.commit();
                currentFragment = fragment;
            }
            // With the combined friends label present, followers and following are shown under
            // action_friends. For example, choosing following sets the label to Following,
            // remembers profile_following and stores action_friends as the current id.
            if (externalFriendsTextView != null && (id == R.id.profile_followers || id == R.id.profile_following)) {
                externalFriendsTextView.setText(id == R.id.profile_followers ? R.string.title_followers : R.string.title_following);
                externalFriendsCurrentActionId = id;
                id = R.id.action_friends;
            }
            // Clears the old highlight before storing the new id; ids without a view in the map
            // are skipped on either side.
            View activeView = actionsViews.get(currentActionId);
            if (activeView != null) {
                activeView.setActivated(false);
            }
            currentActionId = id;
            activeView = actionsViews.get(currentActionId);
            if (activeView != null) {
                activeView.setActivated(true);
            }
            if (externalFilterTextView != null) {
                ViewHelper.setVisibleOrGone(externalFilterTextView, currentFragment instanceof ExternalFilter.Controller);
            }
            if (externalFriendsTextView != null) {
                ViewHelper.setVisibleOrGone(externalFriendsTextView, currentActionId == R.id.action_friends);
            }
        }
    }

    /**
     * Handles the user actions that the profile menu does not cover itself; unknown ids return
     * with no effect.
     */
    public void doUserAction(int actionId) {
        switch (actionId) {
            // Toggles following based on the current user.following; the reply replaces user
            // through onReadyListener, so the next tap sends the opposite value.
            case R.id.follow: {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.title_processing_long));
                Sessions.getCurrent().setFollowingUser(user.id, !user.following, onReadyListener);
                break;
            }
            case R.id.reply: {
                startActivity(ActivitiesHelper.getOpenComposeMentionIntent(this, user.screen_name));
                break;
            }
            // Opens the color picker preset to the user's current color; the choice is applied in
            // onResult under REQUEST_COLOR.
            case R.id.menu_color_code: {
                ColorCodeHelper.SelectColorDialogFragment.show(this, REQUEST_COLOR, ColorCodeHelper.getUserColor(user.id));
                break;
            }
            // Bookmark changes are applied through the session at once, and the info fragment's
            // icon is refreshed to match.
            case R.id.menu_add_bookmark: {
                Sessions.getCurrent().addUserToBookmarks(user);
                profileInfoFragment.updateBookmarkIcon();
                break;
            }
            case R.id.menu_remove_bookmark: {
                Sessions.getCurrent().removeUserFromBookmarks(user.id);
                profileInfoFragment.updateBookmarkIcon();
                break;
            }
            // Enabling checks app settings through the helper first; onResult adds the user when a
            // positive confirm_autoupdate_and_notifications_enabled result arrives.
            case R.id.menu_enable_custom_notifications: {
                CustomNotificationsHelper.checkAutoupdateAndNotificationsEnabledBeforeAddUser(this, user.id);
                break;
            }
            case R.id.menu_disable_custom_notifications: {
                CustomNotificationsHelper.removeUserWithToast(this, user.id);
                break;
            }
            // Ids not listed above are ignored, so callers can pass any menu id here.
            default: {
                return;
            }
        }
    }

}
