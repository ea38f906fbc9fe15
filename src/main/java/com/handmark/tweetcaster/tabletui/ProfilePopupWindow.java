/*
 * Shows a user's profile in a popup anchored under a view. It is filled first from the session's
 * user cache and then from a fresh lookup. The constructor inflates the layout, keeps its child
 * views, wires one click listener to every action and creates the popup. readyListener fills those
 * views and handles both the fetch result and the result of a follow toggle. The user field is set
 * only by readyListener and is what the click handler acts on, so clicks do nothing until a user
 * has arrived. show() sizes the popup to its measured content, and later results resize it while
 * it is visible.
 */
package com.handmark.tweetcaster.tabletui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.ProfileImageActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class ProfilePopupWindow {

    /**
     * Tag sent to a host activity that implements OnResultListener each time a follow toggle is
     * requested from this popup.
     */
    public static final String FOLLOW_CHANGED = "profile_popup_follow_changed";

    /**
     * Latest profile delivered to readyListener; stays null until the cache or the fetch yields
     * one.
     */
    private TwitUser user;

    private ProgressBar progress;
    private TextView name;
    private TextView login;
    private TextView followersCount;
    private TextView followingCount;
    private TextView listedCount;
    private ImageView avatar;
    private ImageView actionButton;
    private ImageView verified;
    private ImageView protected_;
    private TextView description;
    private TextView web;
    private TextView location;

    private PopupWindow popupWindow;
    private final FragmentActivity activity;
    private final View anchor;

    public ProfilePopupWindow(final FragmentActivity activity, final View anchor, final String userName) {
        this.activity = activity;
        this.anchor = anchor;

        // Inflated without a parent because the view is handed to the PopupWindow as its content
        // below.
        View content = activity.getLayoutInflater().inflate(R.layout.tablet_profile_popup, null);

        progress = (ProgressBar)content.findViewById(R.id.progress);
        name = (TextView)content.findViewById(R.id.profile_name);
        login = (TextView)content.findViewById(R.id.profile_login);
        followersCount = (TextView)content.findViewById(R.id.profile_followers_count);
        followingCount = (TextView)content.findViewById(R.id.profile_following_count);
        listedCount = (TextView)content.findViewById(R.id.profile_listed_count);
        avatar = (ImageView)content.findViewById(R.id.profile_image);
        actionButton = (ImageView)content.findViewById(R.id.button_follow);
        verified = (ImageView)content.findViewById(R.id.verified);
        protected_ = (ImageView)content.findViewById(R.id.user_protected);
        description = (TextView)content.findViewById(R.id.profile_description);
        web = (TextView)content.findViewById(R.id.profile_web);
        location = (TextView)content.findViewById(R.id.profile_location);

        // One listener serves all clickable views and branches on view id; each navigation case
        // opens ProfileActivity on the matching section for the shown screen name and then closes
        // the popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) return;
                switch (view.getId()) {
                    case R.id.action_profile:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_PROFILE));
                        popupWindow.dismiss();
                        break;
                    case R.id.action_timeline:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_TIMELINE));
                        popupWindow.dismiss();
                        break;
                    case R.id.action_mentions:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_MENTIONS));
                        popupWindow.dismiss();
                        break;
                    case R.id.profile_following:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_FOLLOWING));
                        popupWindow.dismiss();
                        break;
                    case R.id.profile_followers:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_FOLLOWERS));
                        popupWindow.dismiss();
                        break;
                    case R.id.profile_listed:
                        activity.startActivity(ProfileActivity.getOpenIntent(activity, user.screen_name, ProfileActivity.CONTENT_LISTED));
                        popupWindow.dismiss();
                        break;
                    // Opening the avatar image is the only action that leaves the popup open.
                    case R.id.profile_image:
                        activity.startActivity(ProfileImageActivity.getOpenAvatarIntent(activity, user));
                        break;
                    case R.id.button_follow:
                        // The same button edits the profile when the popup shows the signed-in
                        // account, and otherwise toggles following.
                        if (UserHelper.isMe(user)) {
                            EditProfileDialogFragment.show(activity);
                            popupWindow.dismiss();
                        }
                        else {
                            ViewHelper.setVisibleOrInvisible(progress, true);
                            // Requests the opposite of the current following flag. The updated
                            // user comes back through readyListener, which hides the progress bar
                            // and redraws the follow icon.
                            Sessions.getCurrent().setFollowingUser(user.id, !user.following, readyListener);
                            // The host is notified with true right after the request is sent,
                            // without waiting for its outcome.
                            if (activity instanceof OnResultListener) {
                                ((OnResultListener)activity).onResult(FOLLOW_CHANGED, true);
                            }
                        }
                        break;
                }
            }
        };
        content.findViewById(R.id.action_profile).setOnClickListener(listener);
        content.findViewById(R.id.action_timeline).setOnClickListener(listener);
        content.findViewById(R.id.action_mentions).setOnClickListener(listener);
        content.findViewById(R.id.profile_following).setOnClickListener(listener);
        content.findViewById(R.id.profile_followers).setOnClickListener(listener);
        content.findViewById(R.id.profile_listed).setOnClickListener(listener);
        avatar.setOnClickListener(listener);
        actionButton.setOnClickListener(listener);

        // Touchable, focusable and outside-touchable, so the popup takes input and also reacts to
        // touches outside it.
        popupWindow = new PopupWindow(activity);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(content);

        // Cached data, possibly null, goes through readyListener first so the popup can show
        // something at once. That call hides the progress bar, so the bar is shown again
        // afterwards for the lookup, whose result comes back through the same listener.
        readyListener.onReady(Sessions.getCurrent().getUserFromCache(userName), null);
        ViewHelper.setVisibleOrInvisible(progress, true);
        Sessions.getCurrent().getUser(userName, readyListener);
    }

    /**
     * Handles every user result. A null result leaves the views as they are, and a non-null one
     * replaces user and redraws everything. An error is shown as a dialog whether or not a result
     * also arrived.
     */
    private final OnReadyListener<TwitUser> readyListener = new OnReadyListener<TwitUser>() {
        @Override
        public void onReady(TwitUser result, TwitException error) {
            ViewHelper.setVisibleOrInvisible(progress, false);
            if (result != null) {
                user = result;

                name.setText(user.name);
                login.setText("@" + user.screen_name);
                followersCount.setText(Helper.getFormattedNumber(user.followers_count));
                followingCount.setText(Helper.getFormattedNumber(user.friends_count));
                listedCount.setText(Helper.getFormattedNumber(user.listed_count));
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), avatar);
                // Icon choice: settings for the signed-in account, unfollow when already
                // following, and follow otherwise.
                actionButton.setImageResource(UserHelper.isMe(user) ? R.drawable.tablet_header_settings : (user.following ? R.drawable.popap_icon_unfollow : R.drawable.popap_icon_follow));

                ViewHelper.setVisibleOrGone(verified, user.verified);
                ViewHelper.setVisibleOrGone(protected_, user.protected_);

                if (user.description != null && user.description.length() > 0) {
                    // Each carriage return and each line feed is replaced by its own space, so a
                    // CRLF pair becomes two spaces.
                    String html = user.description.replaceAll("\\r|\\n", " ");
                    // When entity data is present, SpannableHelper turns ranges of the text into
                    // spans; LinkMovementMethod below lets clickable spans respond to taps.
                    if (user.entities != null && user.entities.description != null) {
                        description.setText(SpannableHelper.make(html, user.entities.description));
                    } else {
                        description.setText(html);
                    }
                    description.setMovementMethod(LinkMovementMethod.getInstance());
                }

                // The web and location rows are made invisible, keeping their space, when empty;
                // their text is set only when there is some.
                ViewHelper.setVisibleOrInvisible(web, user.url != null && user.url.length() > 0);
                if (user.url != null && user.url.length() > 0) {
                    // Only a t.co shortened URL is expanded through the url entities; any other
                    // URL is shown as it is.
                    if (user.url.contains("t.co/") && user.entities != null && user.entities.url != null) {
                        web.setText(SpannableHelper.make(user.url, user.entities.url));
                    } else {
                        web.setText(user.url);
                    }
                }
                ViewHelper.setVisibleOrInvisible(location, user.location != null && user.location.length() > 0);
                if (user.location != null && user.location.length() > 0) {
                    location.setText(user.location);
                }

                // New text can change the content size, so a popup that is already visible is
                // remeasured and repositioned under the anchor.
                if (popupWindow.isShowing()) {
                    Pair<Integer, Integer> size = getContentViewSize();
                    popupWindow.update(anchor, size.first, size.second);
                }
            }
            if (error != null) {
                AlertDialogFragment.showError(activity, error);
            }
        }
    };

    /**
     * Width and height are set from a fresh measurement before the popup is shown as a drop-down
     * under the anchor.
     */
    public void show() {
        Pair<Integer, Integer> size = getContentViewSize();
        popupWindow.setWidth(size.first);
        popupWindow.setHeight(size.second);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Measures the content at exactly 400 dp wide with unbounded height, so text wraps at that
     * width and the height grows to fit.
     */
    private Pair<Integer, Integer> getContentViewSize() {
        popupWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(DensityHelper.dipsToPixels(activity, 400.0F), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The returned height adds the content's top padding to its measured height; the width is
        // the measured width.
        return new Pair<Integer, Integer>(popupWindow.getContentView().getMeasuredWidth(), popupWindow.getContentView().getMeasuredHeight() + popupWindow.getContentView().getPaddingTop());
    }
}
