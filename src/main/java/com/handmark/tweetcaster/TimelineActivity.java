package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.activityhelpers.OmsHelper;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.MergedDataList;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseToolbarMenuItemOnClickListener;
import com.handmark.tweetcaster.listeners.ListsListViewItemClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.PrefsActivity;
import com.handmark.tweetcaster.sessions.MessagesDataList;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.OnUnreadedCountChangedListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.AdInterstitialHelper;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.FragmentsViewPagerAndTabsHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MarketIntentHelper;
import com.handmark.tweetcaster.utils.SolnodorPrivacyHelper;
import com.handmark.tweetcaster.utils.TweetcasterLinks;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;
import com.cysario.adlib.AdInterstitial;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineActivity extends SessionWithAdActivity implements
        FilterFeatures.Provider,
        FilterView.OnFilterChangedListener,
        FooterTexts.Viewer,
        OnResultListener,
        FragmentsViewPagerAndTabsHelper.Controller {

    private static final String EXTRA_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
    private static final String EXTRA_INITIAL_TWEET_ID = "com.handmark.tweetcaster.tweet_id";
    private static final int REQUEST_ACCOUNTS = 1098;
    private static final int REQUEST_SELECT_USER_FOR_DM = 10456;
    private final OmsHelper omsHelper = new OmsHelper(this);
    private final Timer lastUpdateTimer = new Timer();
    private SessionedFragment currentFragment;
    private TextView timelineCounterView;
    private TextView mentionsCounterView;
    private TextView messagesCounterView;
    private TextView footerLeftTextView;
    private TextView footerRightTextView;
    private FilterView filterView;
    /**
     * Detects a shake from accelerometer readings and refreshes the current tab when that tab
     * supports it. It is registered in onResume and unregistered in onPause, and only when the
     * shake preference is on.
     */
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        private static final int TIME_THRESHOLD = 100; //ms
        private static final int SHAKE_TIMEOUT = 500; //ms

        private static final int SHAKE_DURATION = 1500; // ms
        private static final int SHAKE_COUNT = 4;
        private static final int FORCE_THRESHOLD = 550;

        private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
        private long lastTime = 0;
        private int shakesCount = 0;
        private long lastShakeTime = 0;
        private long lastForceTime = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            long nowTime = System.currentTimeMillis();

            // A run of strong samples must keep each gap under SHAKE_TIMEOUT. A pause longer than
            // 500 ms since the last strong sample starts the count again from zero.
            if ((nowTime - lastForceTime) > SHAKE_TIMEOUT) {
                shakesCount = 0;
            }
            long diffTime = nowTime - lastTime;

            // Samples closer than TIME_THRESHOLD are dropped without updating the stored values,
            // so each speed is measured over more than 100 ms. On the first sample lastTime is 0,
            // so diffTime is huge and the speed is near zero; that sample only seeds lastX, lastY
            // and lastZ.
            if (diffTime > TIME_THRESHOLD) {
                // Speed is the change in the summed x+y+z reading since the last sample, scaled by
                // 10000 per millisecond. For example, a summed change of 6 over 101 ms gives about
                // 594, which passes FORCE_THRESHOLD of 550. The same change over 110 ms gives
                // about 545 and does not count.
                float speed = Math.abs(event.values[0] + event.values[1]
                        + event.values[2] - lastX - lastY - lastZ) / diffTime * 10000;
                if (speed > FORCE_THRESHOLD) {
                    // A refresh needs SHAKE_COUNT strong samples in a row, and more than
                    // SHAKE_DURATION since the last shake refresh. This keeps one long shake from
                    // refreshing over and over.
                    if ((++shakesCount >= SHAKE_COUNT)
                            && (nowTime - lastShakeTime > SHAKE_DURATION)) {
                        lastShakeTime = nowTime;
                        shakesCount = 0;
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        v.vibrate(50);
                        Toast.makeText(getApplicationContext(), R.string.refreshing, Toast.LENGTH_SHORT).show();
                        if (currentFragment instanceof FragmentFeatures.Refresh) {
                            ((FragmentFeatures.Refresh) currentFragment).refresh();
                        }
                    }
                    // This is updated for every strong sample, even when no refresh fires, so a
                    // steady shake keeps the count alive.
                    lastForceTime = nowTime;
                }
                lastTime = nowTime;
                lastX = event.values[0];
                lastY = event.values[1];
                lastZ = event.values[2];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private Toolbar toolbar;
    private int contentFilter = FilterView.ALL;
    private String stringFilter = "";
    private long initialTweetId = 0;
    private final OnUnreadedCountChangedListener unreadedCountChangedListener
            = new OnUnreadedCountChangedListener() {
        @Override
        public void onUnreadedCountChanged(int source) {
            switch (source) {
                case OnUnreadedCountChangedListener.TIMELINE: {
                    int count = Sessions.hasCurrent() ? Sessions.getCurrent().timeline.getUnreadedTweetsCount() : 0;
                    timelineCounterView.setText(Helper.getFormattedNumber(count));
                    ViewHelper.setVisibleOrGone(timelineCounterView, count > 0);
                }
                break;
                case OnUnreadedCountChangedListener.MENTIONS: {
                    int count = Sessions.hasCurrent() ? Sessions.getCurrent().mentions.getUnreadedTweetsCount() : 0;
                    mentionsCounterView.setText(Helper.getFormattedNumber(count));
                    ViewHelper.setVisibleOrGone(mentionsCounterView, count > 0);
                }
                break;
                case OnUnreadedCountChangedListener.MESSAGES: {
                    int messagesCount = Sessions.hasCurrent() ? Sessions.getCurrent().messages.getUnreadedMessagesCount() : 0;
                    messagesCounterView.setText(Helper.getFormattedNumber(messagesCount));
                    ViewHelper.setVisibleOrGone(messagesCounterView, messagesCount > 0);
                }
                break;
            }
        }
    };

    public static Intent getOpenIntent(Context context, long accountId, long tweetId) {
        Intent intent = new Intent(context, TimelineActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_INITIAL_TWEET_ID, tweetId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long intentAccountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
        if (intentAccountId > 0) {
            Sessions.setCurrent(intentAccountId);
        }
        // Must be set before the tab helper is initialized, because createTabFragment passes it to
        // the timeline fragment it creates.
        initialTweetId = getIntent().getLongExtra(EXTRA_INITIAL_TWEET_ID, 0);
        // Replaces the launch intent so that later getIntent() calls no longer carry the account
        // and tweet extras. Those extras are read once, just above.
        setIntent(new Intent(this, TimelineActivity.class));

        setContentView(R.layout.timeline_activity);

        omsHelper.onActivityCreate();

        // TimerTask runs on the timer's own thread. The work is posted to the main looper because
        // it touches fragments and views. It fires once a minute, and only a resumed activity
        // passes the tick on to its fragment.
        lastUpdateTimer.scheduleAtFixedRate(
                new TimerTask() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void run() {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isResumedd() && currentFragment != null) {
                                            currentFragment.notifySessionOrDataChanged();
                                        }
                                    }
                                });
                    }
                },
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS);

        View.OnClickListener headerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The toolbar body has the id header_toolbar and opens the profile popup. Any
                // other view, such as the navigation button set below, opens the account dashboard
                // for a result.
                if (v.getId() == R.id.header_toolbar) {
                    PopupMenu pMenu = new PopupMenu(TimelineActivity.this, v);
                    pMenu.inflate(R.menu.header_timeline_activity);
                    pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_my_profile:
                                    startActivity(ProfileActivity.getOpenIntent(TimelineActivity.this,
                                            Sessions.getCurrent().accountUserId, ProfileActivity.PROFILE));
                                    break;
                                case R.id.menu_my_tweets:
                                    startActivity(ProfileActivity.getOpenIntent(TimelineActivity.this,
                                            Sessions.getCurrent().accountUserId, ProfileActivity.TWEETS));
                                    break;
                                case R.id.menu_my_retweets:
                                    startActivity(ProfileActivity.getOpenIntent(TimelineActivity.this,
                                            Sessions.getCurrent().accountUserId, ProfileActivity.RETWEETS));
                                    break;
                                case R.id.menu_my_favorites:
                                    startActivity(ProfileActivity.getOpenIntent(TimelineActivity.this,
                                            Sessions.getCurrent().accountUserId, ProfileActivity.FAVORITES));
                                    break;
                                case R.id.menu_my_lists:
                                    startActivity(ProfileActivity.getOpenIntent(TimelineActivity.this,
                                            Sessions.getCurrent().accountUserId, ProfileActivity.LISTS));
                                    break;
                            }
                            return true;
                        }
                    });
                    pMenu.show();
                } else {
                    Intent ai = new Intent();
                    ai.setClass(TimelineActivity.this, DashboardActivity.class);
                    startActivityForResult(ai, REQUEST_ACCOUNTS);
                }
            }
        };

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(headerClickListener);
        toolbar.setOnClickListener(headerClickListener);
        toolbar.inflateMenu(R.menu.timeline_activity);
        // The filter submenu must be inflated before updateMenu runs. updateMenu looks up the show
        // and hide retweets items that live inside it.
        new SupportMenuInflater(this).inflate(R.menu.tweets_filters,
                toolbar.getMenu().findItem(R.id.menu_smart_filter).getSubMenu());

        toolbar.setOnMenuItemClickListener(new BaseToolbarMenuItemOnClickListener(this) {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_refresh:
                        if (currentFragment instanceof FragmentFeatures.Refresh) {
                            ((FragmentFeatures.Refresh) currentFragment).refresh();
                        }
                        break;
                    case R.id.menu_jump_to_top:
                        if (currentFragment instanceof FragmentFeatures.JumpToTop) {
                            ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
                        }
                        // The tip shows only on the first jump to top. After that the flag stays
                        // true.
                        if (!AppPreferences.getBoolean("menu_jump_to_top_already_selected", false)) {
                            AppPreferences.putBoolean("menu_jump_to_top_already_selected", true);
                            AlertDialogFragment.show(TimelineActivity.this, R.string.tip, R.string.tip_jump_to_top);
                        }
                        break;
                    case R.id.menu_settings:
                        startActivity(PrefsActivity.getOpenIntent(TimelineActivity.this,
                                "com.handmark.tweetcaster.main"));
                        break;
                    case R.id.menu_help_faq:
                        TweetcasterLinks.open(TimelineActivity.this,
                                "http://support.example/forums/app-faq");
                        break;
                    case R.id.menu_help_feedback:
                        TweetcasterLinks.open(TimelineActivity.this,
                                "http://feedback.example/forums/app-android");
                        break;
                    case R.id.menu_create_options_tweet:
                        startActivity(ActivitiesHelper.getOpenComposeIntent(TimelineActivity.this));
                        break;
                    case R.id.menu_create_options_message:
                        startActivityForResult(SelectUserActivity.getOpenIntent(
                                TimelineActivity.this,
                                SelectUserActivity.FRIENDS), REQUEST_SELECT_USER_FOR_DM);
                        break;
                    case R.id.menu_pink_dedication_tweet:
                        DedicationDialogFragment dialogFragment = new DedicationDialogFragment();
                        dialogFragment.show(getSupportFragmentManager(), "dedicationDialog");
                        break;
                    case R.id.menu_tweets_filter_text:
                    case R.id.menu_tweets_filter_media:
                    case R.id.menu_tweets_filter_gallery:
                    case R.id.menu_tweets_filter_links:
                    case R.id.menu_tweets_filter_show_retweets:
                    case R.id.menu_tweets_filter_hide_retweets:
                        filterView.onMenuItemClick(menuItem);
                        break;
                }
                // Every item, whether handled here or not, is also passed to the base listener.
                return super.onMenuItemClick(menuItem);
            }
        });
        timelineCounterView = (TextView) findViewById(R.id.counter_timeline);
        mentionsCounterView = (TextView) findViewById(R.id.counter_mentions);
        messagesCounterView = (TextView) findViewById(R.id.counter_messages);

        filterView = new FilterView(this, findViewById(R.id.timeline_filter));

        footerLeftTextView = (TextView) findViewById(R.id.footer_left_text);
        footerRightTextView = (TextView) findViewById(R.id.footer_right_text);
        // The footer starts hidden.
        ViewHelper.setVisibleOrGone(findViewById(R.id.footer), false);

        FragmentsViewPagerAndTabsHelper.initialize(
                this,
                (ViewPager) findViewById(R.id.viewPager),
                (RadioGroup) findViewById(R.id.radiogroup),
                new RadioButton[] {
                (RadioButton) findViewById(R.id.tweetline_tab),
                (RadioButton) findViewById(R.id.mentions_tab),
                (RadioButton) findViewById(R.id.message_tab),
                (RadioButton) findViewById(R.id.favorite_tab),
                (RadioButton) findViewById(R.id.lists_tab)});


        View flashLists = findViewById(R.id.flash_lists);
        // The badge flashes until the lists tab is first opened. onCurrentTabFragmentChanged
        // clears the preference and stops the animation.
        boolean smartListsFirstLaunch = AppPreferences.getBoolean("smart_lists_first_launch", true);
        ViewHelper.setVisibleOrGone(flashLists, smartListsFirstLaunch);
        if (smartListsFirstLaunch) {
            flashLists.startAnimation(AnimationUtils.loadAnimation(this, R.anim.badge_flash));
        }

        if (Sessions.hasCurrent()) {
            //noinspection ConstantConditions
            AlertDialogFragment.tryShowReleaseNotes(this);
        }

        RateDialogFragment.onMainActivityCreate(this);
        SolnodorPrivacyHelper.onMainActivityCreate(this);
        showCCPADialog();

        // If an interstitial is already loaded it is shown at once. Otherwise one is requested,
        // unless a request is already pending, and it is shown when it arrives.
        if (AdInterstitialHelper.isEnabledAdInterstitial()) {
            if (AdInterstitial.isInterstitialReady(this, "launch")) {
                AdInterstitial.displayInterstitial(this, "launch");
            } else if (!AdInterstitial.isInterstitialRequested(this, "launch")) {
                AdInterstitial.requestInterstitial(this, "launch", new AdInterstitial.AdInterstitialListener() {
                    @Override
                    public void onInterstitialReceived() {
                        AdInterstitial.displayInterstitial(TimelineActivity.this, "launch");
                    }

                    @Override
                    public void onInterstitialDisplayed() {

                    }

                    @Override
                    public void onInterstitialClosed(HashMap<String, Object> data) {

                    }

                    @Override
                    public void onInterstitialRequestFailed(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onSetTargetParams(Map<String, String> params) {

                    }
                });
            }
        }

        //Theme Flurry
        String themeString = AppPreferences.getString("theme", "" + 3);
        // An unset preference counts as "3". Values outside 0 to 11 log no event.
        switch (themeString) {
            case "0":
                FlurryAgent.onEvent("THEME_BUBBLE_DARK");
                break;
            case "1":
                FlurryAgent.onEvent("THEME_BUBBLE_LIGHT");
                break;
            case "2":
                FlurryAgent.onEvent("THEME_NOBUBBLE_DARK");
                break;
            case "3":
                FlurryAgent.onEvent("THEME_NOBUBBLE_LIGHT");
                break;
            case "4":
                FlurryAgent.onEvent("THEME_MATTE_BLACK");
                break;
            case "5":
                FlurryAgent.onEvent("THEME_BLUE");
                break;
            case "6":
                FlurryAgent.onEvent("THEME_DESERT");
                break;
            case "7":
                FlurryAgent.onEvent("THEME_PINK");
                break;
            case "8":
                FlurryAgent.onEvent("THEME_GREEN");
                break;
            case "9":
                FlurryAgent.onEvent("THEME_PURPLE");
                break;
            case "10":
                FlurryAgent.onEvent("THEME_RED");
                break;
            case "11":
                FlurryAgent.onEvent("THEME_ORANGE");
                break;
            default:
                break;
        }
    }

    /**
     * An account id of 0 or less is ignored, along with any tweet id. The account switch is
     * applied to the UI here only when the activity is resumed. When it is not resumed, only the
     * current session is changed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        long intentAccountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, 0);
        if (intentAccountId > 0) {
            if (!Sessions.isCurrent(intentAccountId)) {
                Sessions.setCurrent(intentAccountId);
                if (isResumedd()) {
                    setAccIdManual(intentAccountId);
                    onUpdateData(true);
                    currentFragment.notifySessionOrDataChanged();
                }
            }

            initialTweetId = intent.getLongExtra(EXTRA_INITIAL_TWEET_ID, 0);

            // The timeline fragment gets the tweet directly only if it already exists. A fragment
            // created later reads initialTweetId in createTabFragment.
            Fragment fragment = FragmentsViewPagerAndTabsHelper.getFragmentByTabId(this, R.id.viewPager, R.id.tweetline_tab);
            if (fragment != null && fragment instanceof TweetsFragment) {
                ((TweetsFragment) fragment).setInitialTweetId(intentAccountId, initialTweetId);
            }
        }
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);

        omsHelper.onActivityResume();

        TweetCasterApplication.mainActivityInForeground = true;


        onUpdateData(sessionChanged);

        if (AppPreferences.getBoolean(R.string.key_shake, false)) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    // If registration fails, the listener is removed again so that no
                    // half-registered state is left.
                    boolean res = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                    if (!res) {
                        sensorManager.unregisterListener(sensorEventListener);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        TweetCasterApplication.mainActivityInForeground = false;

        // Notification counts are dropped for all three lists each time the screen leaves the
        // foreground.
        if (Sessions.hasCurrent()) {
            Sessions.getCurrent().timeline.dropNotifCount();
            Sessions.getCurrent().mentions.dropNotifCount();
            Sessions.getCurrent().messages.dropNotifCount();
        }

        if (AppPreferences.getBoolean(R.string.key_shake, false)) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        }

        // The cleanup service and the timer cancel run only when the activity is truly ending. A
        // cancelled Timer cannot be scheduled again.
        if (isFinishing()) {
            startService(new Intent("com.handmark.tweetcaster.cleanup_database",
                    null, this, TweetcasterService.class));
            lastUpdateTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        lastUpdateTimer.cancel();

        // The listener may be attached to any session that was current at some point, so it is
        // removed from all of them.
        for (Session session : Sessions.getSessions()) {
            session.timeline.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
            session.mentions.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
            session.messages.removeOnUnreadedCountChangedListener(unreadedCountChangedListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the account dashboard while no session exists closes this screen, since
        // it has nothing to show.
        if (requestCode == REQUEST_ACCOUNTS && resultCode == RESULT_CANCELED && !Sessions.hasCurrent()) {
            finish();
        }

        if (requestCode == REQUEST_SELECT_USER_FOR_DM && resultCode == RESULT_OK) {
            startActivity(MessagesThreadActivity.getOpenIntent(
                    this,
                    data.getLongExtra("com.handmark.tweetcaster.user_id", 0),
                    data.getStringExtra("com.handmark.tweetcaster.user_name")
            ));
        }
    }

    @Override
    protected Class<?> getRelaunchClass() {
        // Tablet UI relaunches into FirstActivity. Otherwise null is returned.
        return AppPreferences.isTabletUI() ? FirstActivity.class : null;
    }

    /**
     * Positions follow the tab order passed to FragmentsViewPagerAndTabsHelper.initialize. Only
     * the default position 0 receives initialTweetId.
     */
    @Override
    public Fragment createTabFragment(int position) {
        SessionedFragment fragment;
        switch (position) {
            case 1:
                fragment = TweetsFragment.create(TweetsFragment.MENTIONS);
                break;
            case 2:
                fragment = new MessagesFragment();
                break;
            case 3:
                fragment = TweetsFragment.create(TweetsFragment.FAVORITES);
                break;
            case 4:
                fragment = new ListsFragment();
                break;
            default:
                fragment = TweetsFragment.create(TweetsFragment.TIMELINE, initialTweetId);
                break;
        }
        return fragment;
    }

    @Override
    public void onCurrentTabFragmentChanged(Fragment currentFragment) {
        this.currentFragment = (SessionedFragment) currentFragment;

        // A filter left open is cleared when the new tab cannot show filtered content.
        if (filterView.isVisible() && !(this.currentFragment instanceof FilterFeatures.Viewer)) {
            filterView.clearAndCloseFilter();
        }

        // Footer texts from the previous tab are blanked when the new tab does not set its own.
        if (!(this.currentFragment instanceof FooterTexts.Controller)) {
            footerLeftTextView.setText("");
            footerRightTextView.setText("");
        }

        updateMenu();

        if (this.currentFragment instanceof ListsFragment) {
            FlurryAgent.onEvent("LISTS_OPEN");
            if (AppPreferences.getBoolean("smart_lists_first_launch", true)) {
                AppPreferences.putBoolean("smart_lists_first_launch", false);
                AlertDialogFragment.show(this, R.string.title_about_smartlist, R.string.smart_lists_tip_message);
                View flashLists = findViewById(R.id.flash_lists);
                ViewHelper.setVisibleOrGone(flashLists, false);
                flashLists.clearAnimation();
            }
        }
    }

    @Override
    public void onActiveTabClicked(View view) {
        if (currentFragment instanceof FragmentFeatures.JumpToTop) {
            ((FragmentFeatures.JumpToTop) currentFragment).jumpToTop();
        }
    }

    /**
     * hideRetweets is captured at long-click time and used later when the filter popup opens. Tabs
     * other than tweetline, mentions and favorite return false, so the long click is not consumed.
     */
    @Override
    public boolean onActiveTabLongClicked(final View view) {
        final boolean hideRetweets;
        if (currentFragment instanceof FilterFeatures.Retweets) {
            hideRetweets = ((FilterFeatures.Retweets) currentFragment).getHideRetweets();
        } else {
            hideRetweets = false;
        }

        switch (view.getId()) {
            case R.id.tweetline_tab: {
                CenteredPopupMenu popupMenu = new CenteredPopupMenu(this, view);
                popupMenu.inflate(R.menu.timeline_options);
                // Only one jump item is shown: the tweetmarker item for MARKER_MODE_TWEETMARKER, and the
                // saved-position item for MARKER_MODE_TWEETCASTER.
                popupMenu.getMenu().findItem(R.id.menu_jump_to_tweetmarker)
                        .setVisible(AppPreferences.getMarkerMode() == AppPreferences.MARKER_MODE_TWEETMARKER);
                popupMenu.getMenu().findItem(R.id.menu_jump_to_saved_position)
                        .setVisible(AppPreferences.getMarkerMode() == AppPreferences.MARKER_MODE_TWEETCASTER);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_smart_filter:
                                filterView.openSelectFilterPopup(view, hideRetweets);
                                break;

                            case R.id.menu_edit_timeline_lists:
                                Intent ai = new Intent(TimelineActivity.this,
                                        ListsSelectorActivity.class);
                                startActivity(ai);
                                break;

                            case R.id.menu_jump_to_tweetmarker:
                            case R.id.menu_jump_to_saved_position:
                                ((TweetsFragment) currentFragment).tryRestoreTweetmarker();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
            return true;
            case R.id.mentions_tab:
            case R.id.favorite_tab: {
                filterView.openSelectFilterPopup(view, hideRetweets);
            }
            return true;
        }

        return false;
    }

    @Override
    public int getContentFilter() {
        return contentFilter;
    }

    @Override
    public String getStringFilter() {
        return stringFilter;
    }

    @Override
    public void onFooterTextsChanges(FooterTexts.Controller controller, String leftText, String rightText) {
        // Fragments that are off screen in the pager may still report texts. Only the current
        // tab's texts reach the footer.
        if (currentFragment == controller) {
            footerLeftTextView.setText(leftText);
            footerRightTextView.setText(rightText);
        }
    }

    @Override
    public void onFilterChanged(int contentFilter, String stringFilter) {
        // Both filter values are stored before the fragment is notified, because the fragment
        // reads them back through getContentFilter and getStringFilter.
        this.contentFilter = contentFilter;
        this.stringFilter = stringFilter;
        if (currentFragment != null) {
            currentFragment.notifySessionOrDataChanged();
        }
    }

    @Override
    public void onHideRetweetsChanged(boolean hideRetweets) {
        if (currentFragment instanceof FilterFeatures.Retweets) {
            ((FilterFeatures.Retweets) currentFragment).setHideRetweets(hideRetweets);
        }

        updateMenu();
    }

    @Override
    public void onResult(String tag, boolean result, Object... data) {
        if (result) {
            switch (tag) {
                case "list_actions_helper_lists_merged_to_timeline_changed":
                    ViewHelper.setVisibleOrGone(findViewById(R.id.merge_indicator),
                            Sessions.hasCurrent() && Sessions.getCurrent().mergedListsWrapper.getCount() > 0);
                    break;
            }
        }

        // Every result is forwarded to the current fragment and to the privacy helper, whether it
        // succeeded or not.
        if (currentFragment instanceof OnResultListener) {
            ((OnResultListener) currentFragment).onResult(tag, result, data);
        }

        SolnodorPrivacyHelper.onResult(this, tag, result);
    }

    /**
     * Called on every resume. The listener rewiring and initial loads run only when the session
     * changed, while notification clearing and the toolbar header run each time.
     */
    private void onUpdateData(boolean sessionChanged) {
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
                //noinspection ConstantConditions
                Sessions.getCurrent().updateInitialData();

                startService(new Intent("com.handmark.tweetcaster.launch_update", null,
                        this, TweetcasterService.class));
                LongPoll.onAccountChanged();

                Sessions.getCurrent().timeline.
                        setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                Sessions.getCurrent().mentions.
                        setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                Sessions.getCurrent().messages.
                        setOnUnreadedCountChangedListener(unreadedCountChangedListener);
                // The counters are filled at once for timeline, mentions and messages, without
                // waiting for a change event.
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.TIMELINE);
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.MENTIONS);
                unreadedCountChangedListener.onUnreadedCountChanged(OnUnreadedCountChangedListener.MESSAGES);

                // Each flag is cleared before acting, so its dialog or screen appears only once.
                if (NewAccountActivity.showDedicationDialog) {
                    NewAccountActivity.showDedicationDialog = false;
                    DedicationDialogFragment dialogFragment = new DedicationDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "dedicationDialog");
                }

                if (NewAccountActivity.showFollowDialog) {
                    NewAccountActivity.showFollowDialog = false;
                    startActivity(FindFriendsActivity.getOpenIntent(this, true));
                }
            }

            NotificationManagerHelper.clearNotificationsForCurrentAccount();

            TwitUser accUser = Sessions.getCurrent().getUserFromCache(Sessions.getCurrent().accountUserId);
            // If the account user is not in the cache, the toolbar keeps its previous title and
            // image.
            if (accUser != null) {
                toolbar.setTitle(accUser.name);
                toolbar.setSubtitle("@" + accUser.screen_name);
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(accUser), toolbar);
            }
            ViewHelper.setVisibleOrGone(findViewById(R.id.merge_indicator),
                    Sessions.hasCurrent() && Sessions.getCurrent().mergedListsWrapper.getCount() > 0);
        }
    }

    /**
     * Create and create-options are mutually exclusive, depending on whether the messages tab is
     * shown. For a fragment with retweet filtering, exactly one of the hide and show retweets
     * items is visible.
     */
    private void updateMenu() {
        toolbar.getMenu().findItem(R.id.menu_create)
                .setVisible(!(currentFragment instanceof MessagesFragment));
        toolbar.getMenu().findItem(R.id.menu_create_options)
                .setVisible(currentFragment instanceof MessagesFragment);

        toolbar.getMenu().findItem(R.id.menu_smart_filter)
                .setVisible(currentFragment instanceof FilterFeatures.Viewer);

        toolbar.getMenu().findItem(R.id.menu_pink_dedication_tweet)
				.setVisible(false);

        toolbar.getMenu().findItem(R.id.menu_tweets_filter_hide_retweets)
                .setVisible(currentFragment instanceof FilterFeatures.Retweets
                        && !((FilterFeatures.Retweets) currentFragment).getHideRetweets());
        toolbar.getMenu().findItem(R.id.menu_tweets_filter_show_retweets)
                .setVisible(currentFragment instanceof FilterFeatures.Retweets
                        && ((FilterFeatures.Retweets) currentFragment).getHideRetweets());
    }

    public static class RateDialogFragment extends NoTitleDialogFragment {

        /**
         * Counts main screen launches, starting from a default of 1. Launch n reads n and stores
         * n+1 while n is below 10, so the dialog appears on the tenth launch and then never again
         * unless reset.
         */
        public static void onMainActivityCreate(FragmentActivity context) {
            if (AppPreferences.getBoolean("rate_dialog_displayed", false)) {
                return;
            }
            int startedCount = AppPreferences.getInt("key_started_count", 1);
            if (startedCount < 10) {
                AppPreferences.putInt("key_started_count", ++startedCount);
            } else {
                new RateDialogFragment().show(context.getSupportFragmentManager(), "rateDialog");
                AppPreferences.putBoolean("rate_dialog_displayed", true);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View result = inflater.inflate(R.layout.rate_dialog_fragment, container, false);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.rate_open_btn:
                            startActivity(MarketIntentHelper.getMarketIntent(
                                    getActivity().getPackageName()));
                            break;
                        // This removes the counters, so the launch count starts over and the
                        // dialog can appear again.
                        case R.id.rate_last_btn:
                            AppPreferences.remove("rate_dialog_counter");
                            AppPreferences.remove("key_started_count");
                            AppPreferences.remove("rate_dialog_displayed");
                            break;
                    }
                    dismiss();
                }
            };

            result.findViewById(R.id.rate_last_btn).setOnClickListener(clickListener);
            result.findViewById(R.id.rate_open_btn).setOnClickListener(clickListener);
            result.findViewById(R.id.rate_cancel_btn).setOnClickListener(clickListener);

            return result;
        }
    }

    public static class DedicationDialogFragment extends NoTitleDialogFragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View result = inflater.inflate(R.layout.dedication_dialog_fragment, container, false);


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "no" button leaves textId at 0, so it only dismisses the dialog.
                    int textId = 0;
                    switch (view.getId()) {
                        case R.id.dedication_dedicate:
                            textId = R.string.dedication_dedicate_text;
                            break;
                        case R.id.dedication_spread:
                            textId = R.string.dedication_spread_text;
                            break;
                    }

                    if (textId > 0) {
                        view.getContext().startActivity(ActivitiesHelper.getOpenComposeIntent(
                                view.getContext(), view.getContext().getString(textId)));
                    }

                    dismiss();
                }
            };

            result.findViewById(R.id.dedication_dedicate).setOnClickListener(clickListener);
            result.findViewById(R.id.dedication_spread).setOnClickListener(clickListener);
            result.findViewById(R.id.dedication_no).setOnClickListener(clickListener);

            return result;
        }
    }

    public static class MessagesFragment extends SessionedFragment implements
            FooterTexts.Controller,
            FragmentFeatures.JumpToTop,
            FragmentFeatures.Refresh,
            OnResultListener {
        private static final String CONFIRM_DELETE = "confirm_delete";
        /**
         * Updates run only while the fragment is resumed and visible. Pager pages that are off
         * screen skip the work until onUpdateData runs again.
         */
        private final OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean isAfterStreaming) {
                if (isResumed() && getUserVisibleHint()) {
                    adapter.setData(dataList != null ? dataList.fetch() : null);
                    // The footer shows the streaming text while long polling runs, otherwise the
                    // age of the last refresh, and stays empty when there is no session.
                    String text = LongPoll.isStarted() ? getString(R.string.streaming_footer)
                            : dataList != null ?
                            DateHelper.getLastUpdatedAge(dataList.getTimeIntervalFromLatestRefresh()) : "";
                    ((FooterTexts.Viewer) getActivity()).onFooterTextsChanges(MessagesFragment.this, text, "");
                }
            }
        };
        private MessagesThreadsAdapter adapter;
        private ListView listView;
        private MessagesDataList dataList;
        private long userIdForDelete;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter is created here, before any view or change listener can use it.
            adapter = new MessagesThreadsAdapter(getActivity(), MessagesThreadsAdapter.PHONE);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.messages_fragment, container, false);
            PullToActionLayout ptaLayout = (PullToActionLayout) view;
            ptaLayout.setActionController(new PullToActionLayout.ActionController() {
                @Override
                public void onActionRelease() {
                    refresh();
                }

                @Override
                public boolean isEnabled() {
                    // HAS_DATA_TO_LOADING is the idle refresh state
                    return AppPreferences.isUsePullToRefresh() &&
                            dataList != null && dataList.getRefreshState() == DataList.HAS_DATA_TO_LOADING;
                }

                @Override
                public boolean isShowInfoMessage() {
                    return LongPoll.isStarted();
                }
            });

            listView = (ListView) view.findViewById(R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DataListItem item = adapter.getItem(position);
                    if (item instanceof DataListItem.MessagesThread) {
                        startActivity(MessagesThreadActivity.getOpenIntent(getActivity(),
                                ((DataListItem.MessagesThread) item).messagesThread.user));
                    } else if (item instanceof DataListItem.RefreshError) {
                        refresh();
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final DataListItem item = adapter.getItem(position);
                    if (item instanceof DataListItem.MessagesThread) {
                        CenteredPopupMenu popupMenu = new CenteredPopupMenu(getActivity(), view);
                        popupMenu.inflate(R.menu.messages_thread_item);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.menu_delete:
                                        // The user id is stored because the confirm result comes
                                        // back through onResult with only the tag.
                                        userIdForDelete = ((DataListItem.MessagesThread) item).messagesThread.user.id;
                                        ConfirmDialogFragment.show(getActivity(),
                                                CONFIRM_DELETE,
                                                R.string.delete_conversation,
                                                R.string.delete_conversation_confirm_message
                                        );
                                        break;
                                }
                                return true;
                            }
                        });
                        popupMenu.show();
                        return true;
                    }
                    return false;
                }
            });
            listView.setAdapter(adapter);
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            // On a session change, the listener moves from the old list to the new session's
            // messages. A null dataList with no session clears the list.
            if (sessionChanged) {
                if (dataList != null) {
                    dataList.removeOnChangeListener(changeListener);
                }
                dataList = Sessions.hasCurrent() ? Sessions.getCurrent().messages : null;
                if (dataList != null) {
                    dataList.addOnChangeListener(changeListener);
                }
            }
            changeListener.onChange(false);
        }

        //Implementation of the FragmentFeatures.JumpToTop
        @Override
        public void jumpToTop() {
            if (listView != null) {
                listView.setSelection(0);
            }
        }

        //Implementation of the FragmentFeatures.Refresh
        @Override
        public void refresh() {
            if (dataList != null) {
                dataList.refresh();
            }
        }

        //Implementation of the OnResultListener
        @Override
        public void onResult(String tag, boolean result, Object... data) {
            if (tag.equals(CONFIRM_DELETE) && result) {
                Sessions.getCurrent().removeMessages(
                        dataList.fetchMessagesThread(userIdForDelete),
                        new OnReadyListener<Void>() {
                            @Override
                            public void onReady(Void data, TwitException error) {
                                // An error is shown only if there is one and the hosting activity
                                // is still alive.
                                if (getActivity() != null && !getActivity().isFinishing()
                                        && error != null) {
                                    AlertDialogFragment.showError(getActivity(), error);
                                }
                            }
                        });
            }
        }
    }

    public static class ListsFragment extends SessionedFragment implements
            FragmentFeatures.JumpToTop,
            FragmentFeatures.Refresh,
            OnResultListener {

        private final OnChangeListener changeListener = new OnChangeListener() {
            @Override
            public void onChange(boolean isAfterStreaming) {
                // As in MessagesFragment, updates are skipped while the fragment is not resumed or
                // not visible.
                if (isResumed() && getUserVisibleHint()) {
                    adapter.setData(mergedUserLists != null ? mergedUserLists.fetch() : null);
                }
            }
        };
        private ListView listView;
        private ListsAdapter adapter;
        private MergedDataList mergedUserLists;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adapter = new ListsAdapter(getActivity(), ListsAdapter.PHONE_NORMAL);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.lists_fragment, container, false);
            view.findViewById(R.id.add_list)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                                    popupMenu.inflate(R.menu.add_list);
                                    popupMenu.setOnMenuItemClickListener(
                                            new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem menuItem) {
                                                    if (menuItem.getItemId() == R.id.add_list_menu_create_new) {
                                                        startActivity(ListEditActivity.getCreateNewIntent(getActivity()));
                                                    } else if (menuItem.getItemId() == R.id.add_list_menu_search) {
                                                        startActivity(SearchUsersActivity.getOpenIntent(getActivity(), SearchUsersActivity.SEARCH_LISTS));
                                                    }
                                                    return true;
                                                }
                                            });
                                    popupMenu.show();
                                }
                            });

            listView = (ListView) view.findViewById(R.id.list);

            ListsListViewItemClickListener listViewItemClickListener =
                    new ListsListViewItemClickListener(getActivity());
            listView.setOnItemClickListener(listViewItemClickListener);
            listView.setOnItemLongClickListener(listViewItemClickListener);

            listView.setAdapter(adapter);
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mergedUserLists != null) {
                mergedUserLists.removeOnChangeListener(changeListener);
            }
        }

        @Override
        public void onUpdateData(boolean sessionChanged) {
            if (sessionChanged) {
                if (mergedUserLists != null) {
                    mergedUserLists.removeOnChangeListener(changeListener);
                }
                // A new merged list of owned and subscribed lists is built for each session, then
                // reloaded so it fills from the new account.
                mergedUserLists = Sessions.hasCurrent() ?
                        new MergedDataList(Sessions.getCurrent().ownershipsLists,
                                Sessions.getCurrent().subscriptionsLists) : null;
                if (mergedUserLists != null) {
                    mergedUserLists.addOnChangeListener(changeListener);
                }
                if (mergedUserLists != null) {
                    mergedUserLists.reload();
                }
            }
            changeListener.onChange(false);
        }

        //Implementation of the FragmentFeatures.JumpToTop
        @Override
        public void jumpToTop() {
            if (listView != null) {
                listView.setSelection(0);
            }
        }

        //Implementation of the FragmentFeatures.Refresh
        @Override
        public void refresh() {
            if (mergedUserLists != null) {
                mergedUserLists.reload();
            }
        }

        //Implementation of the OnResultListener
        @Override
        public void onResult(String tag, boolean result, Object... data) {
            switch (tag) {
                case "list_actions_helper_list_changed":
                    changeListener.onChange(false);
                    break;
            }

            // Every result is also passed to ListActionsHelper, whatever the tag.
            ListActionsHelper.onResult(getActivity(), tag, result, data);
        }
    }
}
