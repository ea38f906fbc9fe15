package com.handmark.tweetcaster.dagger;

import com.handmark.tweetcaster.BaseWithAdActivity;
import com.handmark.tweetcaster.DashboardActivity;
import com.handmark.tweetcaster.InteractionsActivity;
import com.handmark.tweetcaster.ListUsersActivity;
import com.handmark.tweetcaster.ListsOfListsActivity;
import com.handmark.tweetcaster.ListsSelectorActivity;
import com.handmark.tweetcaster.ListsTimelineActivity;
import com.handmark.tweetcaster.ManageRequestsActivity;
import com.handmark.tweetcaster.MessagesThreadActivity;
import com.handmark.tweetcaster.MyStatsActivity;
import com.handmark.tweetcaster.MyStatsDetailsActivity;
import com.handmark.tweetcaster.MyStatsUserActivity;
import com.handmark.tweetcaster.ProfileActivity;
import com.handmark.tweetcaster.QuickFollowActivity;
import com.handmark.tweetcaster.RetweetsActivity;
import com.handmark.tweetcaster.SearchResultActivity;
import com.handmark.tweetcaster.SearchUsersActivity;
import com.handmark.tweetcaster.SubscribeToUserListsActivity;
import com.handmark.tweetcaster.SuggestionsActivity;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.TopTweetsActivity;
import com.handmark.tweetcaster.TrendsActivity;
import com.handmark.tweetcaster.TrendsAvailableActivity;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.TwitterStatusActivity;
import com.handmark.tweetcaster.UserAndFollowersActivity;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.tabletui.ListActivity;

import dagger.Module;
import dagger.android.AndroidInjectionModule;
import dagger.android.ContributesAndroidInjector;

/**
 * The activities that dagger-android can inject: one subcomponent for each, generated into
 * DaggerTweetCasterApplicationComponent and the TweetCasterApplicationModule_Bind* classes.
 */
@Module(includes = AndroidInjectionModule.class)
public abstract class TweetCasterApplicationModule {

    @ContributesAndroidInjector
    abstract BaseWithAdActivity bindBaseWithAdActivity();

    @ContributesAndroidInjector
    abstract TimelineActivity bindTimelineActivity();

    @ContributesAndroidInjector
    abstract DashboardActivity bindDashboardActivity();

    @ContributesAndroidInjector
    abstract com.handmark.tweetcaster.tabletui.DashboardActivity bindTabletDashboardActivity();

    @ContributesAndroidInjector
    abstract InteractionsActivity bindInteractionsActivity();

    @ContributesAndroidInjector
    abstract ListUsersActivity bindListUsersActivity();

    @ContributesAndroidInjector
    abstract ListsOfListsActivity bindListsOfListsActivity();

    @ContributesAndroidInjector
    abstract ListsSelectorActivity bindListsSelectorActivity();

    @ContributesAndroidInjector
    abstract ListsTimelineActivity bindListsTimelineActivity();

    @ContributesAndroidInjector
    abstract ManageRequestsActivity bindManageRequestsActivity();

    @ContributesAndroidInjector
    abstract MessagesThreadActivity bindMessagesThreadActivity();

    @ContributesAndroidInjector
    abstract MyStatsActivity bindMyStatsActivity();

    @ContributesAndroidInjector
    abstract MyStatsDetailsActivity bindMyStatsDetailsActivity();

    @ContributesAndroidInjector
    abstract MyStatsUserActivity bindMyStatsUserActivity();

    @ContributesAndroidInjector
    abstract ProfileActivity bindProfileActivity();

    @ContributesAndroidInjector
    abstract QuickFollowActivity bindQuickFollowActivity();

    @ContributesAndroidInjector
    abstract RetweetsActivity bindRetweetsActivity();

    @ContributesAndroidInjector
    abstract SearchResultActivity bindSearchResultActivity();

    @ContributesAndroidInjector
    abstract SearchUsersActivity bindSearchUsersActivity();

    @ContributesAndroidInjector
    abstract SubscribeToUserListsActivity bindSubscribeToUserListsActivity();

    @ContributesAndroidInjector
    abstract SuggestionsActivity bindSuggestionsActivity();

    @ContributesAndroidInjector
    abstract FirstActivity bindFirstActivity();

    @ContributesAndroidInjector
    abstract ListActivity bindListActivity();

    @ContributesAndroidInjector
    abstract TopTweetsActivity bindTopTweetsActivity();

    @ContributesAndroidInjector
    abstract TrendsActivity bindTrendsActivity();

    @ContributesAndroidInjector
    abstract TrendsAvailableActivity bindTrendsAvailableActivity();

    @ContributesAndroidInjector
    abstract TweetDetailsActivity bindTweetDetailsActivity();

    @ContributesAndroidInjector
    abstract TwitterStatusActivity bindTwitterStatusActivity();

    @ContributesAndroidInjector
    abstract UserAndFollowersActivity bindUserAndFollowersActivity();
}
