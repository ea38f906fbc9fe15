package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.ActivitiesHelper;
import com.handmark.tweetcaster.FragmentFeatures;
import com.handmark.tweetcaster.NotificationManagerHelper;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionWithAdActivity;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.TweetcasterService;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnUnreadedCountChangedListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.SolnodorPrivacyHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

/**
 * Tablet main screen. The left panel shows the current account and the actions; the right
 * container switches between the timeline, mentions, messages, favorites, interactions, retweets
 * and lists fragments by hide/show, so each keeps its own state.
 */
public class FirstActivity extends SessionWithAdActivity implements OnResultListener, ExternalFilter.Viewer {

    private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
    private static final String EXTRA_TWEET_ID = "com.handmark.tweetcaster.tweet_id";

    private static final int REQUEST_ACCOUNTS = 1098;

    /**
     * An account id of 0 keeps the current account. A tweet id other than 0 is scrolled to in the
     * timeline.
     */
    public static Intent getOpenIntent(Context context, long accountId, long tweetId) {
        return getTemplateIntent(context, accountId).putExtra(EXTRA_TWEET_ID, tweetId);
    }

    /**
     * Template for the widget's rows. getFillInIntent adds the tweet of the row tapped.
     */
    public static Intent getTemplateIntent(Context context, long accountId) {
        return new Intent(context, FirstActivity.class).putExtra(EXTRA_ACCOUNT_ID, accountId);
    }

    public static Intent getFillInIntent(long tweetId) {
        return new Intent().putExtra(EXTRA_TWEET_ID, tweetId);
    }

    private TweetsFragment timelineFragment;
    private TweetsFragment mentionsFragment;
    private TweetsFragment favoritesFragment;
    private MessagesFragment messagesFragment;
    private InteractionsFragment interactionsFragment;
    private RetweetsFragment retweetsFragment;
    private ListsFragment listsFragment;
    private Fragment currentFragment;

    private TextView externalFilterTextView;
    private TextView profileName;
    private TextView profileLogin;
    private ImageView profileImage;
    private TextView timelineCount;
    private TextView mentionsCount;
    private TextView messagesCount;

    private final SparseArray<View> actionsViews = new SparseArray<>();
    private int currentActionId = -1;

    /**
     * Read from the intent and passed to the timeline once its fragment has resumed.
     */
    private long initialTweetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
        if (accountId > 0) {
            Sessions.setCurrent(accountId);
        }
        initialTweetId = getIntent().getLongExtra(EXTRA_TWEET_ID, 0);
        // The extras are read once; a recreated activity must not switch the account back.
        setIntent(new Intent(this, FirstActivity.class));

        setContentView(R.layout.tablet_first_activity);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.account_header:
                        startActivityForResult(new Intent(FirstActivity.this, DashboardActivity.class), REQUEST_ACCOUNTS);
                        break;
                    case R.id.compose:
                        startActivity(ActivitiesHelper.getOpenComposeIntent(FirstActivity.this));
                        break;
                    case R.id.search:
                        startActivity(ActivitiesHelper.getOpenSearchIntent(FirstActivity.this));
                        break;
                    case R.id.refresh:
                        if (currentFragment instanceof FragmentFeatures.Refresh)
                            ((FragmentFeatures.Refresh) currentFragment).refresh();
                        break;
                    case R.id.external_filter:
                        if (currentFragment instanceof ExternalFilter.Controller) {
                            final ExternalFilter.Controller controller = (ExternalFilter.Controller) currentFragment;
                            PopupMenu popupMenu = new PopupMenu(FirstActivity.this, v);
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
                    default:
                        onAction(v.getId());
                }
            }
        };

        View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only a long press on the active action does anything.
                return view.isActivated() && currentFragment instanceof FragmentFeatures.ShowAdditionalOptions
                        && ((FragmentFeatures.ShowAdditionalOptions) currentFragment).showAdditionalOptions(view);
            }
        };

        findViewById(R.id.account_header).setOnClickListener(clickListener);
        findViewById(R.id.compose).setOnClickListener(clickListener);
        findViewById(R.id.search).setOnClickListener(clickListener);
        findViewById(R.id.refresh).setOnClickListener(clickListener);
        externalFilterTextView = (TextView) findViewById(R.id.external_filter);
        externalFilterTextView.setOnClickListener(clickListener);

        profileName = (TextView) findViewById(R.id.profile_name);
        profileLogin = (TextView) findViewById(R.id.profile_login);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        timelineCount = (TextView) findViewById(R.id.timeline_new_twit_count);
        mentionsCount = (TextView) findViewById(R.id.mentions_new_twit_count);
        messagesCount = (TextView) findViewById(R.id.messages_new_twit_count);

        int[] actions = {R.id.action_timeline, R.id.action_mentions, R.id.action_messages, R.id.action_favorites,
                R.id.action_interactions, R.id.action_retweets, R.id.action_lists};
        for (int id : actions) {
            View actionView = findViewById(id);
            actionView.setOnClickListener(clickListener);
            actionView.setOnLongClickListener(actionLongClickListener);
            actionsViews.put(id, actionView);
        }

        // After recreation the manager already holds the fragments, so they are looked up by tag
        // and added only if missing.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        timelineFragment = (TweetsFragment) getSupportFragmentManager().findFragmentByTag("timeline");
        if (timelineFragment == null) {
            timelineFragment = TweetsFragment.create(TweetsFragment.SOURCE_TIMELINE);
            trans.add(R.id.right_fragment, timelineFragment, "timeline");
        }
        mentionsFragment = (TweetsFragment) getSupportFragmentManager().findFragmentByTag("mentions");
        if (mentionsFragment == null) {
            mentionsFragment = TweetsFragment.create(TweetsFragment.SOURCE_MENTIONS);
            trans.add(R.id.right_fragment, mentionsFragment, "mentions");
        }
        favoritesFragment = (TweetsFragment) getSupportFragmentManager().findFragmentByTag("favorites");
        if (favoritesFragment == null) {
            favoritesFragment = TweetsFragment.create(TweetsFragment.SOURCE_FAVORITES);
            trans.add(R.id.right_fragment, favoritesFragment, "favorites");
        }
        messagesFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("messages");
        if (messagesFragment == null) {
            messagesFragment = new MessagesFragment();
            trans.add(R.id.right_fragment, messagesFragment, "messages");
        }
        interactionsFragment = (InteractionsFragment) getSupportFragmentManager().findFragmentByTag("interactions");
        if (interactionsFragment == null) {
            interactionsFragment = new InteractionsFragment();
            trans.add(R.id.right_fragment, interactionsFragment, "interactions");
        }
        retweetsFragment = (RetweetsFragment) getSupportFragmentManager().findFragmentByTag("retweets");
        if (retweetsFragment == null) {
            retweetsFragment = new RetweetsFragment();
            trans.add(R.id.right_fragment, retweetsFragment, "retweets");
        }
        listsFragment = (ListsFragment) getSupportFragmentManager().findFragmentByTag("lists");
        if (listsFragment == null) {
            listsFragment = ListsFragment.createForCurrentSession();
            trans.add(R.id.right_fragment, listsFragment, "lists");
        }

        // Everything starts hidden; onAction shows exactly one.
        trans.hide(timelineFragment);
        trans.hide(mentionsFragment);
        trans.hide(favoritesFragment);
        trans.hide(messagesFragment);
        trans.hide(interactionsFragment);
        trans.hide(retweetsFragment);
        trans.hide(listsFragment);
        trans.commit();

        onAction(R.id.action_timeline);

        TimelineActivity.RateDialogFragment.onMainActivityCreate(this);
        SolnodorPrivacyHelper.onMainActivityCreate(this);
        showCCPADialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new account is picked up by the onResume that follows.
        long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, 0);
        if (accountId > 0 && !Sessions.isCurrent(accountId)) {
            Sessions.setCurrent(accountId);
        }
        initialTweetId = intent.getLongExtra(EXTRA_TWEET_ID, 0);
        if (initialTweetId != 0) {
            onAction(R.id.action_timeline);
        }
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        TweetCasterApplication.mainActivityInForeground = true;

        // The unread listener is detached from every session first, so that only the new current
        // session drives the counters.
        if (sessionChanged) {
            for (Session session : Sessions.getSessions()) {
                session.timeline.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
                session.mentions.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
                session.messages.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
            }
        }

        if (Sessions.hasCurrent()) {
            if (sessionChanged) {
                Sessions.getCurrent().updateInitialData();
                startService(new Intent(TweetcasterService.ACTION_LAUNCH_UPDATE, null, this, TweetcasterService.class));
                LongPoll.onAccountChanged();

                Sessions.getCurrent().timeline.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                Sessions.getCurrent().mentions.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                Sessions.getCurrent().messages.setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.TIMELINE);
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.MENTIONS);
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.MESSAGES);
            }

            NotificationManagerHelper.clearNotificationsForCurrentAccount();

            TwitUser accUser = Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId);
            if (accUser != null) {
                profileName.setText(accUser.name);
                profileLogin.setText("@" + accUser.screen_name);
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(accUser), profileImage);
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The timeline has its data list only after its own onResume, which runs in super.
        if (initialTweetId != 0) {
            timelineFragment.setInitialTweetId(initialTweetId);
            initialTweetId = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        TweetCasterApplication.mainActivityInForeground = false;

        if (Sessions.hasCurrent()) {
            Sessions.getCurrent().timeline.dropNotifCount();
            Sessions.getCurrent().mentions.dropNotifCount();
            Sessions.getCurrent().messages.dropNotifCount();
        }

        if (isFinishing()) {
            startService(new Intent(TweetcasterService.ACTION_CLEANUP_DATABASE, null, this, TweetcasterService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Session session : Sessions.getSessions()) {
            session.timeline.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
            session.mentions.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
            session.messages.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tablet dashboard returns the account shortcut the user picked as the result's
        // action.
        if (resultCode == RESULT_OK && data != null && data.getAction() != null) {
            switch (data.getAction()) {
                case "open timeline":
                    onAction(R.id.action_timeline);
                    break;
                case "open mentions":
                    onAction(R.id.action_mentions);
                    break;
                case "open messages":
                    onAction(R.id.action_messages);
                    break;
                case "open favorites":
                    onAction(R.id.action_favorites);
                    break;
                case "open lists":
                    onAction(R.id.action_lists);
                    break;
            }
        }
    }

    @Override
    protected Class<?> getRelaunchClass() {
        // When the tablet UI is off, the activity relaunches as the phone main screen.
        return AppPreferences.isTabletUI() ? null : TimelineActivity.class;
    }

    @Override
    public void showExternalFilterLabel(int labelId) {
        externalFilterTextView.setText(labelId);
    }

    @Override
    public void onResult(String tag, boolean result, Object... resultData) {
        if (currentFragment instanceof OnResultListener)
            ((OnResultListener) currentFragment).onResult(tag, result, resultData);
        SolnodorPrivacyHelper.onResult(this, tag, result);
    }

    /**
     * Shows the fragment of the action and moves the highlight to it. Picking the active action
     * again scrolls its fragment to the top.
     */
    private void onAction(int id) {
        if (id == currentActionId) {
            if (currentFragment instanceof FragmentFeatures.JumpToTop)
                ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
            return;
        }

        Fragment fragment = null;
        switch (id) {
            case R.id.action_timeline:
                fragment = timelineFragment;
                break;
            case R.id.action_mentions:
                fragment = mentionsFragment;
                break;
            case R.id.action_messages:
                fragment = messagesFragment;
                break;
            case R.id.action_favorites:
                fragment = favoritesFragment;
                break;
            case R.id.action_interactions:
                fragment = interactionsFragment;
                break;
            case R.id.action_retweets:
                fragment = retweetsFragment;
                break;
            case R.id.action_lists:
                fragment = listsFragment;
                break;
        }
        if (fragment == null)
            return;

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null)
            trans.hide(currentFragment);
        trans.show(fragment);
        trans.commit();
        currentFragment = fragment;

        View view = actionsViews.get(currentActionId);
        if (view != null)
            view.setActivated(false);
        currentActionId = id;
        actionsViews.get(currentActionId).setActivated(true);

        ViewHelper.setVisibleOrGone(externalFilterTextView, currentFragment instanceof ExternalFilter.Controller);
    }

    private final OnUnreadedCountChangedListener unreadedCountChangedListener = new OnUnreadedCountChangedListener() {
        @Override
        public void onUnreadedCountChanged(int source) {
            int count;
            TextView counter;
            switch (source) {
                case OnUnreadedCountChangedListener.TIMELINE:
                    count = Sessions.hasCurrent() ? Sessions.getCurrent().timeline.getUnreadedTweetsCount() : 0;
                    counter = timelineCount;
                    break;
                case OnUnreadedCountChangedListener.MENTIONS:
                    count = Sessions.hasCurrent() ? Sessions.getCurrent().mentions.getUnreadedTweetsCount() : 0;
                    counter = mentionsCount;
                    break;
                case OnUnreadedCountChangedListener.MESSAGES:
                    count = Sessions.hasCurrent() ? Sessions.getCurrent().messages.getUnreadedMessagesCount() : 0;
                    counter = messagesCount;
                    break;
                default:
                    return;
            }
            counter.setText(Helper.getFormattedNumber(count));
            ViewHelper.setVisibleOrGone(counter, count > 0);
        }
    };
}
