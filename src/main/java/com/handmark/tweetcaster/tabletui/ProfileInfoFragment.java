/*
 * Shows a user's profile on tablets: a header with avatar, name, bio, links and action buttons,
 * and under it one list that joins a "recent tweets" heading, the user's recent tweets and their
 * stats rows. setUserId stores a new id and asks for a refresh. onUpdateData sees that the id
 * differs from the one saved in the arguments, builds a fresh UserTweetsStats and starts loadMore.
 * The load callback triggers another refresh, which fills the three adapters from the stats. The
 * fields userId, user, userTweetsStats, isLoading and followingMeFlag hold state between these
 * calls. View fields can be null before onCreateView, and the header views are rebuilt on each
 * configuration change, so most view updates check for null first.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MergeAdapter;
import com.handmark.tweetcaster.MyStatsAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.ProfileImageActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.TweetsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.media.MediaHelper;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.stats.StatsListViewDataItem;
import com.handmark.tweetcaster.stats.UserTweetsStats;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.DensityHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SpannableHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProfileInfoFragment extends SessionedFragment implements OnResultListener {

    /**
     * Argument key for the user id that onUpdateData last committed; comparing it with the userId
     * field is how a newly selected user is detected.
     */
    private static final String ARG_USER_ID = "com.handmark.tweetcaster.user_id";

    /**
     * The arguments bundle starts empty but is always present, because onCreate and onUpdateData
     * call getArguments() without checking for null.
     */
    public static ProfileInfoFragment create() {
        ProfileInfoFragment result = new ProfileInfoFragment();
        Bundle args = new Bundle();
        result.setArguments(args);
        return result;
    }

    /**
     * Zero means no user is selected; setUserId writes here first and onUpdateData copies the
     * value into the arguments later.
     */
    private long userId = 0;
    private boolean isLoading = false;
    /**
     * Null means the following-me state is not known yet; the value is kept so it can be applied
     * again whenever the header is re-inflated.
     */
    private Boolean followingMeFlag = null;
    private TwitUser user;
    private UserTweetsStats userTweetsStats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the committed id when the fragment is recreated with its saved arguments.
        if (getArguments().containsKey(ARG_USER_ID))
            userId = getArguments().getLong(ARG_USER_ID, 0);

        // The adapters are created here rather than in onCreateView, so they outlive view
        // recreation; their order in the MergeAdapter gives the list order: heading, tweets,
        // stats.
        recentTweetsHeaderAdapter = new MyStatsAdapter(getActivity(), MyStatsAdapter.TABLET);
        tweetsAdapter = new TweetsAdapter(getActivity(), TweetsAdapter.TABLET);
        statsAdapter = new MyStatsAdapter(getActivity(), MyStatsAdapter.TABLET);
        adapter = new MergeAdapter(recentTweetsHeaderAdapter, tweetsAdapter, statsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_profile_info_fragment, container, false);

        footerText = (TextView) result.findViewById(R.id.footer_left_text);
        progressIndicator = result.findViewById(R.id.progress);
        loadMoreButton = result.findViewById(R.id.load_more);
        loadMoreButton.setOnClickListener(clickListener);

        // The header is a holder frame whose children defineTopView replaces, so the list header
        // never has to be removed and added again.
        listViewHeaderView = new FrameLayout(getActivity());

        listView = (ListView) result.findViewById(R.id.list);
        // addHeaderView comes before setAdapter, which older ListView versions require.
        listView.addHeaderView(listViewHeaderView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the header views, so the header count is subtracted to
                // index the merge adapter; with one header, a click at position 3 reads adapter
                // item 2.
                if (adapter.getItem(position - listView.getHeaderViewsCount()) instanceof StatsListViewDataItem) {
                    StatsListViewDataItem v = (StatsListViewDataItem)adapter.getItem(position - listView.getHeaderViewsCount());
                    // Section ids of the expandable stats items
                    switch (v.sectionIdFullView) {
                        case StatsListViewDataItem.MOST_RETWEETED:
                            // UserHelper.isMe picks between the "you" and "user" wording of the
                            // dialog title.
                            MyStatsDetailsDialogFragment.openUsers(getActivity(), getString(UserHelper.isMe(user) ? R.string.who_you_retweet_the_most : R.string.who_user_retweet_the_most), v.users, true, false);
                            break;
                        case StatsListViewDataItem.MOST_FAVORITED:
                            MyStatsDetailsDialogFragment.openUsers(getActivity(), getString(UserHelper.isMe(user) ? R.string.who_you_favorite_the_most : R.string.who_user_favorite_the_most), v.users, true, false);
                            break;
                        case StatsListViewDataItem.TOP_MENTIONS:
                            MyStatsDetailsDialogFragment.openUsers(getActivity(), getString(R.string.top_mentions), v.users, true, false);
                            break;
                        case StatsListViewDataItem.TIMES:
                            MyStatsDetailsDialogFragment.openTimes(getActivity(), getString(UserHelper.isMe(user) ? R.string.how_often_you_tweet : R.string.how_often_user_tweets), v.fullData);
                            break;
                        case StatsListViewDataItem.SIMULAR:
                            MyStatsDetailsDialogFragment.openUsers(getActivity(), getString(R.string.similar_users), v.users, false, false);
                            break;
                    }                   
                }
            }
        });

        listView.setAdapter(adapter);

        // After view recreation, restores the progress indicator, footer and button from the
        // fields, because a load may still be running.
        ViewHelper.setVisibleOrGone(progressIndicator, isLoading);
        footerText.setText(userTweetsStats != null ? getString(R.string.based_on_tweets, userTweetsStats.count) : "");
        // The button is enabled only while idle and when the stats report that more tweets or more
        // favorites can be loaded.
        loadMoreButton.setEnabled(!isLoading && userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore));

        defineTopView();
        
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating lets the header use the layout for the new configuration; the new views
        // start empty, so the user data and thumbnails are filled in again.
        defineTopView();
        if (user != null) {
            showUserInTopView();
        }

        if (userTweetsStats != null)
            showRecentImages();
    }

    /**
     * Update data after session or data changed.
     */
    @Override
    public void onUpdateData(boolean sessionChanged) {

        // setUserId changes only the field, so a mismatch means a new user; for example, with 5 in
        // the arguments, setUserId(7) gives true here, and once 7 is committed below the next call
        // gives false.
        boolean dataChanged = userId != getArguments().getLong(ARG_USER_ID, 0);


        // A user is loaded only with an active session and a non-zero id.
        boolean hasSessionAndUserIdCorrect = Sessions.hasCurrent() && userId != 0;

        if (hasSessionAndUserIdCorrect)
            getArguments().putLong(ARG_USER_ID, userId);

        // The user comes from the session cache; if it is not cached the header is left unchanged.
        user = hasSessionAndUserIdCorrect ? Sessions.getCurrent().getUserFromCache(userId) : null;

        if (user != null)
            showUserInTopView();


        if (sessionChanged || dataChanged) {
            // A fresh stats object discards the previous user's data; loadMore does nothing when
            // it is null or reports nothing more to load.
            userTweetsStats = hasSessionAndUserIdCorrect ? new UserTweetsStats(userId) : null;
            loadMore();
        }

        // The heading list always has its title; a no-data row is added only when there are no
        // recent tweets.
        ArrayList<StatsListViewDataItem> dataList1 = new ArrayList<StatsListViewDataItem>();
        dataList1.add(StatsListViewDataItem.createHeaderItem(getString(R.string.recent_tweets)));
        ArrayList<DataListItem> dataList2 = new ArrayList<DataListItem>();
        if (userTweetsStats != null) {
            for (TwitStatus item : userTweetsStats.recentTweets)
                dataList2.add(new DataListItem.Tweet(item));
        }
        if (dataList2.size() == 0)
            dataList1.add(StatsListViewDataItem.createNoDataItem());
        recentTweetsHeaderAdapter.setData(dataList1);
        tweetsAdapter.setData(dataList2);
        // Passing null when there are no stats empties the stats part of the list.
        statsAdapter.setData(userTweetsStats != null ? userTweetsStats.getDataForAdapterInProfile(getActivity()) : null);
        adapter.notifyDataSetChanged();

        // recentImages stays null until defineTopView has run, so thumbnails are drawn only once a
        // header exists.
        if (recentImages != null)
            showRecentImages();

        // These null checks cover calls that come before onCreateView has created the footer
        // views.
        if (footerText != null)
            footerText.setText(userTweetsStats != null ? getString(R.string.based_on_tweets, userTweetsStats.count) : "");

        if (loadMoreButton != null)
            loadMoreButton.setEnabled(!isLoading && userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore));
    }

    /**
     * Called when an operation returns its result.
     * @param callerTag String. Unique tag by which operation started.
     * @param success Boolean. Specifies whether operation succeeded or not.
     * @param data Object[]. Array of objects, specific to the operation.
     */
    @Override
    public void onResult(String callerTag, boolean success, Object... data) {
        // Shared tweet actions are handled first; only a successful "tweet_changed" result also
        // refreshes the lists.
        TweetActionsHelper.onResult(getActivity(), callerTag, success, data);

        if (success && callerTag.equals("tweet_changed")) {
            tweetsAdapter.notifyDataSetChanged();
            // The inner tweets adapter and the merge adapter are both notified so the change
            // reaches the ListView.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One listener serves the header buttons, the load-more button and the media thumbnails;
     * thumbnails match no case and reach the default branch through their ContentMedia tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         * @param view View. A view has been clicked.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_action_button:
                    // On your own profile the main button opens the stats screen; on anyone else's
                    // it follows or unfollows. The casts below expect the host activity to be a
                    // ProfileActivity.
                    if (UserHelper.isMe(user)) {
                        Intent intent = new Intent(getActivity(), MyStatsActivity.class);
                        startActivity(intent);
                    } else {
                        ((ProfileActivity)getActivity()).doUserAction(R.id.follow);
                    }
                    break;
                case R.id.reply_button:
                    ((ProfileActivity)getActivity()).doUserAction(R.id.reply);
                    break;
                case R.id.bookmark_icon:
                    ((ProfileActivity)getActivity()).doUserAction(Sessions.getCurrent().containsUserInBookmarks(userId) ? R.id.menu_remove_bookmark : R.id.menu_add_bookmark);
                    break;
                case R.id.color_button:
                    ((ProfileActivity)getActivity()).doUserAction(R.id.menu_color_code);
                    break;
                case R.id.notification_button:
                    ((ProfileActivity)getActivity()).doUserAction(R.id.menu_enable_custom_notifications);
                    break;
                case R.id.profile_image:
                    if (user != null)  
                        startActivity(ProfileImageActivity.getOpenAvatarIntent(getActivity(), user));
                    break;
                case R.id.load_more:
                    if (userTweetsStats != null)
                        loadMore();
                    break;
                default:
                    // A view with no tag gives null here and the click is ignored.
                    MediaHelper.ContentMedia media = (MediaHelper.ContentMedia)view.getTag();
                    if (media != null)
                        media.openMedia(getActivity());
            }
        }
    };

    private void loadMore() {
        // Only one request runs at a time: isLoading is set and the button disabled until the
        // callback clears them.
        if (userTweetsStats != null && (userTweetsStats.tweetsCanLoadMore || userTweetsStats.favoritesCanLoadMore)) {
            isLoading = true;

            if (progressIndicator != null)
                ViewHelper.setVisibleOrGone(progressIndicator, true);

            if (loadMoreButton != null)
                loadMoreButton.setEnabled(false);

            // The callback clears the loading state and requests a refresh, which rebuilds the
            // lists from the updated stats; the error argument is not read, so the same refresh
            // runs either way.
            Sessions.getCurrent().updateUserTweetsStats(userTweetsStats, new OnReadyListener<Void>() {
                
                @Override
                public void onReady(Void data, TwitException error) {
                    isLoading = false;

                    if (progressIndicator != null)
                        ViewHelper.setVisibleOrGone(progressIndicator, false);

                    notifySessionOrDataChanged();
                }
            });
        }
    }

    /**
     * The header view fields are reassigned on each defineTopView call, so they always refer to
     * the header currently on screen.
     */
    private FrameLayout listViewHeaderView;
    private ImageView image;
    private TextView login, name;
    private TextView description;
    private View descriptionContainer;
    private TextView web;
    private View webContainer;
    private TextView location;
    private View locationContainer;
    private View verifiedMark;
    private View protectedMark;
    private TextView memberSince;
    private Button mainActionButton;
    private View replyButton;
    private ImageButton bookmarkIcon;
    private ImageButton colorButton;
    private View notificationButton;
    private TextView followingText;

    private ViewGroup recentImages;
    private TextView recentImagesTitle;

    private TextView footerText;

    private View progressIndicator;

    private View loadMoreButton;

    private ListView listView;

    private MyStatsAdapter recentTweetsHeaderAdapter;
    private TweetsAdapter tweetsAdapter;
    private MyStatsAdapter statsAdapter;
    private MergeAdapter adapter;

    private void defineTopView() {

        // Old children are removed first; otherwise a second inflate would stack another header
        // inside the frame.
        listViewHeaderView.removeAllViews();
        getActivity().getLayoutInflater().inflate(R.layout.tablet_profile_info_top, listViewHeaderView, true);

        name = (TextView) listViewHeaderView.findViewById(R.id.profile_name);
        login = (TextView) listViewHeaderView.findViewById(R.id.profile_login);
        image = (ImageView) listViewHeaderView.findViewById(R.id.profile_image);
        verifiedMark = listViewHeaderView.findViewById(R.id.verified);
        protectedMark = listViewHeaderView.findViewById(R.id.user_protected);
        description = (TextView) listViewHeaderView.findViewById(R.id.profile_description);
        // LinkMovementMethod makes links in the description text clickable.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        web = (TextView) listViewHeaderView.findViewById(R.id.profile_web);
        location = (TextView) listViewHeaderView.findViewById(R.id.profile_location);
        descriptionContainer = listViewHeaderView.findViewById(R.id.ll_profile_description);
        webContainer = listViewHeaderView.findViewById(R.id.ll_profile_web);
        locationContainer = listViewHeaderView.findViewById(R.id.ll_profile_location);
        memberSince = (TextView) listViewHeaderView.findViewById(R.id.profile_member_since);
        mainActionButton = (Button) listViewHeaderView.findViewById(R.id.main_action_button);
        replyButton = listViewHeaderView.findViewById(R.id.reply_button);
        bookmarkIcon = (ImageButton) listViewHeaderView.findViewById(R.id.bookmark_icon);
        colorButton = (ImageButton) listViewHeaderView.findViewById(R.id.color_button);
        notificationButton = listViewHeaderView.findViewById(R.id.notification_button);
        followingText = (TextView) listViewHeaderView.findViewById(R.id.following_me);
        recentImages = (LinearLayout) listViewHeaderView.findViewById(R.id.recent_images);
        recentImagesTitle = (TextView) listViewHeaderView.findViewById(R.id.recent_images_title);

        // Tapping the avatar opens the full profile image through the shared click listener.
        image.setOnClickListener(clickListener);

        mainActionButton.setOnClickListener(clickListener);
        replyButton.setOnClickListener(clickListener);
        bookmarkIcon.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        notificationButton.setOnClickListener(clickListener);
    }

    private void showUserInTopView() {
        name.setText(user.name);
        login.setText("@" + user.screen_name);
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), image);
        ViewHelper.setVisibleOrGone(verifiedMark, user.verified);
        ViewHelper.setVisibleOrGone(protectedMark, user.protected_);

        boolean haveDescription = user.description != null && user.description.length() > 0;
        // If the layout has no description container, the description view itself is hidden or
        // shown instead.
        ViewHelper.setVisibleOrGone(descriptionContainer != null ? descriptionContainer : description, haveDescription);
        if (haveDescription) {
            // With description entities, SpannableHelper builds the text, but toString drops its
            // spans; every CR or LF is then replaced by a space, so "a\nb" becomes "a b" and
            // "a\r\nb" becomes "a  b".
            String s = user.entities != null && user.entities.description != null ? SpannableHelper.make(user.description, user.entities.description).toString() : user.description;
            description.setText(s.replaceAll("\\r|\\n", " "));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        boolean haveWeb = user.url != null && user.url.length() > 0;
        ViewHelper.setVisibleOrGone(webContainer, haveWeb);
        if (haveWeb) {
            // The entity-based text is used only for t.co links with url entities; any other URL
            // is shown as it is.
            web.setText(user.url.contains("t.co/") && user.entities != null && user.entities.url != null ? SpannableHelper.make(user.url, user.entities.url) : user.url);
        }

        boolean haveLocation = user.location != null && user.location.length() > 0;
        ViewHelper.setVisibleOrGone(locationContainer, haveLocation);
        if (haveLocation) {
            location.setText(user.location);
        }

        // The join date uses the LONG date style of the default locale.
        memberSince.setText(getString(R.string.member_since, SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(user.created_at)));

        // The label is "my stats" on your own profile, and otherwise unfollow or follow depending
        // on whether you already follow the user.
        mainActionButton.setText(UserHelper.isMe(user) ? R.string.my_stats : user.following ? R.string.title_unfollow : R.string.title_follow);
        ViewHelper.setVisibleOrGone(replyButton, !UserHelper.isMe(user));
        ViewHelper.setVisibleOrGone(bookmarkIcon, !UserHelper.isMe(user));
        ViewHelper.setVisibleOrGone(colorButton, !UserHelper.isMe(user));
        ViewHelper.setVisibleOrGone(notificationButton, !UserHelper.isMe(user));
        // The remembered following-me state is applied again because the header views may have
        // just been re-inflated.
        if (followingMeFlag != null)
            updateFollowingMe(followingMeFlag);

        updateBookmarkIcon();
        updateColorButton();
    }

    private void showRecentImages() {
        // The thumbnail strip is cleared and rebuilt from the stats on each call, so repeated
        // calls never add duplicates.
        recentImages.removeAllViews();
        if (userTweetsStats != null) {
            for (MediaHelper.ContentMedia media : userTweetsStats.recentMedias) {
                ImageView v = (ImageView)getActivity().getLayoutInflater().inflate(R.layout.item_media, recentImages, false);
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                v.setOnClickListener(clickListener);
                v.setTag(media);
                MediaDisplayer.displayThumbnailLarge(media, false, v);
                // Each thumbnail is an 80dp square with a 10dp right margin, converted to pixels
                // for the current screen.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityHelper.dipsToPixels(getActivity(), 80),
                        DensityHelper.dipsToPixels(getActivity(), 80));
                lp.setMargins(0, 0, DensityHelper.dipsToPixels(getActivity(), 10), 0);
                recentImages.addView(v, lp);            
            }
        }
        // The title reflects whether any thumbnail was actually added, not just whether stats
        // exist.
        recentImagesTitle.setText(recentImages.getChildCount() > 0 ? R.string.recent_images : R.string.no_recent_images);
    }

    /**
     * Only the field changes here; onUpdateData detects the new id against the arguments and
     * reloads.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        notifySessionOrDataChanged();
    }

    public void updateBookmarkIcon() {
        // The green icon marks a bookmarked user; the header may not exist yet, hence the null
        // check.
        if (bookmarkIcon != null)
            bookmarkIcon.setImageResource(Sessions.getCurrent().containsUserInBookmarks(userId) ? R.drawable.tablet_profile_bookmark_icon_green : R.drawable.tablet_profile_bookmark_icon);
    }

    public void updateColorButton() {
        if (colorButton != null) {
            int color = ColorCodeHelper.getUserColor(userId);
            // A color of 0 means the user has no color code, so the default button background is
            // used.
            if (color != 0) {

                // The pressed state gets a darker gray fill than the normal state, and both have a
                // 2dp stroke in the user's color; pressed is added first because a
                // StateListDrawable uses the first state that matches, and the wildcard matches
                // every state.
                GradientDrawable pressedDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xffbfbfbf, 0xffbfbfbf });
                pressedDrawable.setStroke(DensityHelper.dipsToPixels(getActivity(), 2), color);

                StateListDrawable d = new StateListDrawable();
                d.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);

                GradientDrawable normalDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xffefefef, 0xffefefef });
                normalDrawable.setStroke(DensityHelper.dipsToPixels(getActivity(), 2), color);

                d.addState(StateSet.WILD_CARD, normalDrawable);

                Helper.setBackgroundDrawable(colorButton, d);
            } else {
                colorButton.setBackgroundResource(R.drawable.ds_full_profile_qv_btn_bg);
            }
        }
    }

    public void updateFollowingMe(boolean followingMe) {
        // The flag is stored even if the views are not ready, so showUserInTopView can apply it
        // later.
        followingMeFlag = followingMe;
        if (isAdded() && followingText != null && user != null) {
            boolean show = !UserHelper.isMe(user) && followingMeFlag != null;
            // INVISIBLE rather than GONE keeps the text's space in the layout; the text is hidden
            // on your own profile.
            ViewHelper.setVisibleOrInvisible(followingText, show);
            if (!UserHelper.isMe(user) && followingMeFlag != null)
                followingText.setText(user.name + " " + getString(followingMeFlag ? R.string.following_you_2 : R.string.not_following_you_2));
        }
    }
}
