/*
 * Builds the app's dependency graph with Dagger from one required TweetCasterAppModule, which the
 * Builder checks and passes to the private constructor, which runs initialize to wire every
 * provider field. Ad and configuration objects sit behind DoubleCheck providers, so each is made
 * on its first get() and then shared by every injection through this component instance.
 * Activities are served through a class-keyed map of 29 subcomponent factory providers, which
 * getDispatchingAndroidInjectorOfObject wraps in a DispatchingAndroidInjector. Each activity
 * subcomponent sets the same two members: the shared ad view cache and a dispatching injector. The
 * three public inject methods fill the application object and two banner ad views.
 */
package com.handmark.tweetcaster.dagger;

import android.content.Context;

import com.handmark.tweetcaster.BaseWithAdActivity;
import com.handmark.tweetcaster.BaseWithAdActivity_MembersInjector;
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
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.TweetCasterApplication_MembersInjector;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.TwitterStatusActivity;
import com.handmark.tweetcaster.UserAndFollowersActivity;
import com.handmark.tweetcaster.firebase.InitFirebaseAnalytics;
import com.handmark.tweetcaster.firebase.InitFirebaseAnalytics_Factory;
import com.handmark.tweetcaster.firebase.MyFirebaseRemoteConfig;
import com.handmark.tweetcaster.firebase.MyFirebaseRemoteConfig_Factory;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.tabletui.ListActivity;
import com.inmobi.blend.ads.BlendAdManager;
import com.inmobi.blend.ads.BlendAdManager_Factory;
import com.inmobi.blend.ads.BlendAdsSdk;
import com.inmobi.blend.ads.BlendAdsSdk_Factory;
import com.inmobi.blend.ads.amazon.A9CacheManager;
import com.inmobi.blend.ads.amazon.A9CacheManager_Factory;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl;
import com.inmobi.blend.ads.cache.BlendAdsViewCacheImpl_Factory;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;
import com.inmobi.blend.ads.sdk.GoogleAdsSdk;
import com.inmobi.blend.ads.sdk.GoogleAdsSdk_Factory;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdViewInternal_MembersInjector;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView_MembersInjector;
import com.inmobi.blend.ads.utils.BlendAdUtils;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Instances come only from Builder.build because the constructor is private, and initialize is the
 * only place that assigns the provider fields below.
 */
public final class DaggerTweetCasterApplicationComponent implements TweetCasterApplicationComponent {
  /**
   * Provider of the BaseWithAdActivity subcomponent factory. This field and the 28 like it below
   * are plain providers with no DoubleCheck, so each get() returns a new factory object; the
   * factories hold no fields of their own.
   */
  private Provider<TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent.Factory>
      baseWithAdActivitySubcomponentFactoryProvider;

  /**
   * Reached by the dispatching injector under the TimelineActivity key in the map built from these
   * fields.
   */
  private Provider<TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent.Factory>
      timelineActivitySubcomponentFactoryProvider;

  /**
   * Serves the DashboardActivity imported from the base package, not the one in tabletui.
   */
  private Provider<TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent.Factory>
      dashboardActivitySubcomponentFactoryProvider;

  /**
   * Serves com.handmark.tweetcaster.tabletui.DashboardActivity. It needs its own field and map
   * entry because the map is keyed by Class objects, and the two same-named activities are
   * different classes.
   */
  private Provider<TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent.Factory>
      tabletDashboardActivitySubcomponentFactoryProvider;

  /**
   * Like every factory provider field, this one is assigned in initialize before any inject method
   * can run.
   */
  private Provider<TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent.Factory>
      interactionsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent.Factory>
      listUsersActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent.Factory>
      listsOfListsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent.Factory>
      listsSelectorActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent.Factory>
      listsTimelineActivitySubcomponentFactoryProvider;

  /**
   * Factory provider for ManageRequestsActivity; dispatch finds it only through the map entry
   * keyed by that class.
   */
  private Provider<TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent.Factory>
      manageRequestsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent.Factory>
      messagesThreadActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent.Factory>
      myStatsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent.Factory>
      myStatsDetailsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent.Factory>
      myStatsUserActivitySubcomponentFactoryProvider;

  /**
   * Factory provider for ProfileActivity, used the same way as its neighbours: looked up by class,
   * then asked for a factory that builds a subcomponent.
   */
  private Provider<TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent.Factory>
      profileActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent.Factory>
      quickFollowActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent.Factory>
      retweetsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent.Factory>
      searchResultActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent.Factory>
      searchUsersActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent.Factory>
      subscribeToUserListsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent.Factory>
      suggestionsActivitySubcomponentFactoryProvider;

  /**
   * FirstActivity is imported from the tabletui package, so its map key is that class.
   */
  private Provider<TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent.Factory>
      firstActivitySubcomponentFactoryProvider;

  /**
   * ListActivity also comes from the tabletui package; it is distinct from ListUsersActivity and
   * ListsOfListsActivity above.
   */
  private Provider<TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent.Factory>
      listActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent.Factory>
      topTweetsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent.Factory>
      trendsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent.Factory>
      trendsAvailableActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent.Factory>
      tweetDetailsActivitySubcomponentFactoryProvider;

  private Provider<TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent.Factory>
      twitterStatusActivitySubcomponentFactoryProvider;

  /**
   * Last of the 29 factory providers; the map size hint of 29 counts this one.
   */
  private Provider<TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent.Factory>
      userAndFollowersActivitySubcomponentFactoryProvider;

  /**
   * Cached Context from the module, at the root of the ad and config chain. It is passed to
   * InitFirebaseAnalytics, GoogleAdsSdk, the pref utils, the view cache and the ad manager.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Depends only on the context, and its only consumer here is myFirebaseRemoteConfigProvider.
   */
  private Provider<InitFirebaseAnalytics> initFirebaseAnalyticsProvider;

  /**
   * Feeds only the module's provideFirebaseConfig method; no inject method reads it directly.
   */
  private Provider<MyFirebaseRemoteConfig> myFirebaseRemoteConfigProvider;

  /**
   * InitFirebaseRemoteConfig built by the module from the MyFirebaseRemoteConfig above. The same
   * object reaches A9CacheManager, the view cache, the ad manager and the internal banner view.
   */
  private Provider<InitFirebaseRemoteConfig> provideFirebaseConfigProvider;

  /**
   * Its only consumer is BlendAdsSdk, so it is not created until BlendAdsSdk is first requested.
   */
  private Provider<GoogleAdsSdk> googleAdsSdkProvider;

  /**
   * BlendAdUtils from the module's providePrefUtils method. It is read by A9CacheManager,
   * BlendAdsSdk, BlendAdsViewCacheImpl and BlendAdManager, and is also injected directly into
   * BlendNativeBannerAdViewInternal.
   */
  private Provider<BlendAdUtils> providePrefUtilsProvider;

  /**
   * Built from the remote config and the pref utils. It is shared by BlendAdsSdk and
   * BlendAdManager, so both work with one cache object.
   */
  private Provider<A9CacheManager> a9CacheManagerProvider;

  /**
   * Injected only into the application object.
   */
  private Provider<BlendAdsSdk> blendAdsSdkProvider;

  /**
   * The one shared view cache. Every activity subcomponent and both banner view injectors call
   * get() on it, so all of them receive the same BlendAdsViewCacheImpl once it exists.
   */
  private Provider<BlendAdsViewCacheImpl> blendAdsViewCacheImplProvider;

  /**
   * Targeting listener from the module, which takes no other dependency. The same object goes to
   * the ad manager and the internal banner view.
   */
  private Provider<BlendAdManager.CustomTargetingListener> provideTargetListenerProvider;

  /**
   * Has the most inputs (five) and is read only by the internal banner view injector.
   */
  private Provider<BlendAdManager> blendAdManagerProvider;

  /**
   * Reached only from Builder.build, which has already rejected a missing module. All wiring is
   * done by initialize.
   */
  private DaggerTweetCasterApplicationComponent(TweetCasterAppModule tweetCasterAppModuleParam) {

    initialize(tweetCasterAppModuleParam);
  }

  /**
   * Each Builder yields at most one component per build call, and separate components keep
   * separate DoubleCheck caches.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Rebuilt on every call. Each activity injection goes through
   * getDispatchingAndroidInjectorOfObject, which calls this method, so a new 29-entry map is
   * allocated each time while the provider objects inside it are reused. The raw Provider casts,
   * which the unchecked suppression covers, let each specifically typed factory provider sit under
   * the shared Provider<AndroidInjector.Factory<?>> value type.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // The size hint 29 matches the put calls that follow, one per activity subcomponent. Keys are
    // Class objects, so both DashboardActivity types get separate entries, and an activity class
    // without an entry here cannot be served by the dispatching injector.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(29)
        .put(BaseWithAdActivity.class, (Provider) baseWithAdActivitySubcomponentFactoryProvider)
        .put(TimelineActivity.class, (Provider) timelineActivitySubcomponentFactoryProvider)
        .put(DashboardActivity.class, (Provider) dashboardActivitySubcomponentFactoryProvider)
        .put(
            com.handmark.tweetcaster.tabletui.DashboardActivity.class,
            (Provider) tabletDashboardActivitySubcomponentFactoryProvider)
        .put(
            InteractionsActivity.class, (Provider) interactionsActivitySubcomponentFactoryProvider)
        .put(ListUsersActivity.class, (Provider) listUsersActivitySubcomponentFactoryProvider)
        .put(ListsOfListsActivity.class, (Provider) listsOfListsActivitySubcomponentFactoryProvider)
        .put(
            ListsSelectorActivity.class,
            (Provider) listsSelectorActivitySubcomponentFactoryProvider)
        .put(
            ListsTimelineActivity.class,
            (Provider) listsTimelineActivitySubcomponentFactoryProvider)
        .put(
            ManageRequestsActivity.class,
            (Provider) manageRequestsActivitySubcomponentFactoryProvider)
        .put(
            MessagesThreadActivity.class,
            (Provider) messagesThreadActivitySubcomponentFactoryProvider)
        .put(MyStatsActivity.class, (Provider) myStatsActivitySubcomponentFactoryProvider)
        .put(
            MyStatsDetailsActivity.class,
            (Provider) myStatsDetailsActivitySubcomponentFactoryProvider)
        .put(MyStatsUserActivity.class, (Provider) myStatsUserActivitySubcomponentFactoryProvider)
        .put(ProfileActivity.class, (Provider) profileActivitySubcomponentFactoryProvider)
        .put(QuickFollowActivity.class, (Provider) quickFollowActivitySubcomponentFactoryProvider)
        .put(RetweetsActivity.class, (Provider) retweetsActivitySubcomponentFactoryProvider)
        .put(
            SearchResultActivity.class,
            (Provider) searchResultActivitySubcomponentFactoryProvider)
        .put(SearchUsersActivity.class, (Provider) searchUsersActivitySubcomponentFactoryProvider)
        .put(
            SubscribeToUserListsActivity.class,
            (Provider) subscribeToUserListsActivitySubcomponentFactoryProvider)
        .put(SuggestionsActivity.class, (Provider) suggestionsActivitySubcomponentFactoryProvider)
        .put(FirstActivity.class, (Provider) firstActivitySubcomponentFactoryProvider)
        .put(ListActivity.class, (Provider) listActivitySubcomponentFactoryProvider)
        .put(TopTweetsActivity.class, (Provider) topTweetsActivitySubcomponentFactoryProvider)
        .put(TrendsActivity.class, (Provider) trendsActivitySubcomponentFactoryProvider)
        .put(
            TrendsAvailableActivity.class,
            (Provider) trendsAvailableActivitySubcomponentFactoryProvider)
        .put(
            TweetDetailsActivity.class,
            (Provider) tweetDetailsActivitySubcomponentFactoryProvider)
        .put(
            TwitterStatusActivity.class,
            (Provider) twitterStatusActivitySubcomponentFactoryProvider)
        .put(
            UserAndFollowersActivity.class,
            (Provider) userAndFollowersActivitySubcomponentFactoryProvider)
        .build();
  }

  /**
   * Creates a new DispatchingAndroidInjector on each call, from the class-keyed map plus an empty
   * string-keyed map, so lookup by class is the only route. The application and every activity
   * each get their own instance, but all are backed by the same factory providers and therefore
   * dispatch alike.
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(),
        Collections
            .<String,
                Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Assigns providers in dependency order. Each create call receives the current value of the
   * fields it names, so a provider must be assigned before a later line passes it on; moving the
   * context assignment below InitFirebaseAnalytics, for example, would give that factory a null
   * field. The 29 anonymous subcomponent providers come first and need no ordering among
   * themselves, because they only construct inner classes that read component fields later, when
   * inject runs.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final TweetCasterAppModule tweetCasterAppModuleParam) {
    // An anonymous provider, not a cached one: get() returns a new BaseWithAdActivity factory each
    // time, which costs only an allocation since the factory has no state beyond its link to this
    // component.
    this.baseWithAdActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent
                  .Factory
              get() {
            return new BaseWithAdActivitySubcomponentFactory();
          }
        };
    // Same pattern for TimelineActivity. The inner factory class captures this component, which is
    // how its subcomponent later reaches blendAdsViewCacheImplProvider.
    this.timelineActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent
                  .Factory
              get() {
            return new TimelineActivitySubcomponentFactory();
          }
        };
    // This factory class serves the base-package DashboardActivity; the next provider returns the
    // tabletui one.
    this.dashboardActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent
                  .Factory
              get() {
            return new TCAM_BDA_DashboardActivitySubcomponentFactory();
          }
        };
    // Returns the factory for the tabletui DashboardActivity. Keeping it separate from the
    // provider above is what lets both classes resolve to their own subcomponent type.
    this.tabletDashboardActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent
                  .Factory
              get() {
            return new TCAM_BTDA_DashboardActivitySubcomponentFactory();
          }
        };
    // Provider for the InteractionsActivity factory; nothing is cached, so repeated dispatches for
    // this class create fresh factories.
    this.interactionsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent
                  .Factory
              get() {
            return new InteractionsActivitySubcomponentFactory();
          }
        };
    // Provider for the ListUsersActivity factory, stored in a field so the map builder can
    // reference it on every call.
    this.listUsersActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent
                  .Factory
              get() {
            return new ListUsersActivitySubcomponentFactory();
          }
        };
    // Provider for the ListsOfListsActivity factory.
    this.listsOfListsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent
                  .Factory
              get() {
            return new ListsOfListsActivitySubcomponentFactory();
          }
        };
    // Provider for the ListsSelectorActivity factory; its get() does no work beyond constructing
    // the inner class.
    this.listsSelectorActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent
                  .Factory
              get() {
            return new ListsSelectorActivitySubcomponentFactory();
          }
        };
    // Provider for the ListsTimelineActivity factory.
    this.listsTimelineActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent
                  .Factory
              get() {
            return new ListsTimelineActivitySubcomponentFactory();
          }
        };
    // Provider for the ManageRequestsActivity factory.
    this.manageRequestsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent
                  .Factory
              get() {
            return new ManageRequestsActivitySubcomponentFactory();
          }
        };
    // Provider for the MessagesThreadActivity factory.
    this.messagesThreadActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent
                  .Factory
              get() {
            return new MessagesThreadActivitySubcomponentFactory();
          }
        };
    // Provider for the MyStatsActivity factory. The two MyStats variants that follow have separate
    // providers and map keys.
    this.myStatsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent
                  .Factory
              get() {
            return new MyStatsActivitySubcomponentFactory();
          }
        };
    // Provider for the MyStatsDetailsActivity factory.
    this.myStatsDetailsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent
                  .Factory
              get() {
            return new MyStatsDetailsActivitySubcomponentFactory();
          }
        };
    // Provider for the MyStatsUserActivity factory.
    this.myStatsUserActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent
                  .Factory
              get() {
            return new MyStatsUserActivitySubcomponentFactory();
          }
        };
    // Provider for the ProfileActivity factory.
    this.profileActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent
                  .Factory
              get() {
            return new ProfileActivitySubcomponentFactory();
          }
        };
    // Provider for the QuickFollowActivity factory.
    this.quickFollowActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent
                  .Factory
              get() {
            return new QuickFollowActivitySubcomponentFactory();
          }
        };
    // Provider for the RetweetsActivity factory.
    this.retweetsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent
                  .Factory
              get() {
            return new RetweetsActivitySubcomponentFactory();
          }
        };
    // Provider for the SearchResultActivity factory.
    this.searchResultActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent
                  .Factory
              get() {
            return new SearchResultActivitySubcomponentFactory();
          }
        };
    // Provider for the SearchUsersActivity factory.
    this.searchUsersActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent
                  .Factory
              get() {
            return new SearchUsersActivitySubcomponentFactory();
          }
        };
    // Provider for the SubscribeToUserListsActivity factory.
    this.subscribeToUserListsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent
                  .Factory
              get() {
            return new SubscribeToUserListsActivitySubcomponentFactory();
          }
        };
    // Provider for the SuggestionsActivity factory.
    this.suggestionsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent
                  .Factory
              get() {
            return new SuggestionsActivitySubcomponentFactory();
          }
        };
    // Provider for the tabletui FirstActivity factory.
    this.firstActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent.Factory
              get() {
            return new FirstActivitySubcomponentFactory();
          }
        };
    // Provider for the tabletui ListActivity factory.
    this.listActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent.Factory
              get() {
            return new ListActivitySubcomponentFactory();
          }
        };
    // Provider for the TopTweetsActivity factory.
    this.topTweetsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent
                  .Factory
              get() {
            return new TopTweetsActivitySubcomponentFactory();
          }
        };
    // Provider for the TrendsActivity factory; TrendsAvailableActivity below has its own.
    this.trendsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent.Factory
              get() {
            return new TrendsActivitySubcomponentFactory();
          }
        };
    // Provider for the TrendsAvailableActivity factory.
    this.trendsAvailableActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent
                  .Factory
              get() {
            return new TrendsAvailableActivitySubcomponentFactory();
          }
        };
    // Provider for the TweetDetailsActivity factory.
    this.tweetDetailsActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent
                  .Factory
              get() {
            return new TweetDetailsActivitySubcomponentFactory();
          }
        };
    // Provider for the TwitterStatusActivity factory.
    this.twitterStatusActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent
                  .Factory
              get() {
            return new TwitterStatusActivitySubcomponentFactory();
          }
        };
    // Last subcomponent provider. After it, only the cached ad and config providers remain, and
    // those must follow the dependency order.
    this.userAndFollowersActivitySubcomponentFactoryProvider =
        new Provider<TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent
                .Factory>() {
          @Override
          public TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent
                  .Factory
              get() {
            return new UserAndFollowersActivitySubcomponentFactory();
          }
        };
    // DoubleCheck makes the module's context method run at most once; later get() calls return the
    // cached value from any thread.
    this.provideContextProvider =
        DoubleCheck.provider(TweetCasterAppModule_ProvideContextFactory.create(tweetCasterAppModuleParam));
    // Must come after the context assignment because it captures provideContextProvider's current
    // value.
    this.initFirebaseAnalyticsProvider =
        DoubleCheck.provider(InitFirebaseAnalytics_Factory.create(provideContextProvider));
    // Chains on the analytics provider just assigned, so the order is context, then analytics,
    // then remote config.
    this.myFirebaseRemoteConfigProvider =
        DoubleCheck.provider(MyFirebaseRemoteConfig_Factory.create(initFirebaseAnalyticsProvider));
    // Passes the module itself plus the remote config provider, so the module method receives the
    // MyFirebaseRemoteConfig built through the chain above.
    this.provideFirebaseConfigProvider =
        DoubleCheck.provider(
            TweetCasterAppModule_ProvideFirebaseConfigFactory.create(
                tweetCasterAppModuleParam, myFirebaseRemoteConfigProvider));
    // Needs only the context. Being lazy, it is not built until BlendAdsSdk is first requested.
    this.googleAdsSdkProvider =
        DoubleCheck.provider(GoogleAdsSdk_Factory.create(provideContextProvider));
    // Module method with the context as input; it must precede every provider that uses
    // BlendAdUtils.
    this.providePrefUtilsProvider =
        DoubleCheck.provider(
            TweetCasterAppModule_ProvidePrefUtilsFactory.create(
                tweetCasterAppModuleParam, provideContextProvider));
    // Needs both the firebase config and the pref utils, so it must sit below both of them.
    this.a9CacheManagerProvider =
        DoubleCheck.provider(
            A9CacheManager_Factory.create(provideFirebaseConfigProvider, providePrefUtilsProvider));
    // Needs GoogleAdsSdk, the pref utils and A9CacheManager; the first get() creates whichever of
    // them do not exist yet.
    this.blendAdsSdkProvider =
        DoubleCheck.provider(
            BlendAdsSdk_Factory.create(
                googleAdsSdkProvider, providePrefUtilsProvider, a9CacheManagerProvider));
    // Needs the context, the firebase config and the pref utils. This is the cache every activity
    // subcomponent reads.
    this.blendAdsViewCacheImplProvider =
        DoubleCheck.provider(
            BlendAdsViewCacheImpl_Factory.create(
                provideContextProvider, provideFirebaseConfigProvider, providePrefUtilsProvider));
    // Module-only input with no provider dependencies, but it must still come before the ad
    // manager below.
    this.provideTargetListenerProvider =
        DoubleCheck.provider(
            TweetCasterAppModule_ProvideTargetListenerFactory.create(tweetCasterAppModuleParam));
    // Assigned last because it reads five providers assigned above. The first get() creates the ad
    // manager and any missing inputs, for example the context, the config chain, the pref utils,
    // A9CacheManager and the listener.
    this.blendAdManagerProvider =
        DoubleCheck.provider(
            BlendAdManager_Factory.create(
                provideContextProvider,
                provideFirebaseConfigProvider,
                provideTargetListenerProvider,
                a9CacheManagerProvider,
                providePrefUtilsProvider));
  }

  /**
   * Sets the application's dispatching injector and BlendAdsSdk. The first call forces creation of
   * BlendAdsSdk and, through it, GoogleAdsSdk, BlendAdUtils, A9CacheManager, the config chain and
   * the context.
   */
  @Override
  public void inject(TweetCasterApplication application) {
    injectTweetCasterApplication(application);
  }

  /**
   * Fills only the outer banner view's cache member.
   */
  @Override
  public void inject(BlendNativeBannerAdView target) {
    injectBlendNativeBannerAdView(target);
  }

  /**
   * Fills the internal banner view with all five of its members.
   */
  @Override
  public void inject(BlendNativeBannerAdViewInternal target) {
    injectBlendNativeBannerAdViewInternal(target);
  }

  /**
   * Order here: the fresh dispatching injector first, then the component-wide BlendAdsSdk. A
   * second call sets a new injector object but the same BlendAdsSdk.
   */
  private TweetCasterApplication injectTweetCasterApplication(TweetCasterApplication instance) {
    TweetCasterApplication_MembersInjector.injectAppDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfObject());
    TweetCasterApplication_MembersInjector.injectBlendAdsSdk(
        instance, blendAdsSdkProvider.get());
    return instance;
  }

  /**
   * The view cache is the only member set here, and it is the same object the activities receive.
   */
  private BlendNativeBannerAdView injectBlendNativeBannerAdView(BlendNativeBannerAdView instance) {
    BlendNativeBannerAdView_MembersInjector.injectAdsViewCache(
        instance, blendAdsViewCacheImplProvider.get());
    return instance;
  }

  /**
   * Sets five members from cached providers. The BlendAdManager get() on first use builds the
   * manager and its inputs, so later banner views get the identical objects.
   */
  private BlendNativeBannerAdViewInternal injectBlendNativeBannerAdViewInternal(
      BlendNativeBannerAdViewInternal instance) {
    BlendNativeBannerAdViewInternal_MembersInjector.injectAdsViewCache(
        instance, blendAdsViewCacheImplProvider.get());
    BlendNativeBannerAdViewInternal_MembersInjector.injectBlendAdUtils(
        instance, providePrefUtilsProvider.get());
    BlendNativeBannerAdViewInternal_MembersInjector.injectBlendAdManager(
        instance, blendAdManagerProvider.get());
    BlendNativeBannerAdViewInternal_MembersInjector.injectConfigInitializer(
        instance, provideFirebaseConfigProvider.get());
    BlendNativeBannerAdViewInternal_MembersInjector.injectCustomTargetingListener(
        instance, provideTargetListenerProvider.get());
    return instance;
  }

  /**
   * Collects the one required module before building. Calling build twice makes two independent
   * components whose cached ad objects are not shared.
   */
  public static final class Builder {
    /**
     * Stays null until tweetCasterAppModule is called, which build checks.
     */
    private TweetCasterAppModule tweetCasterAppModule;

    private Builder() {}

    /**
     * A null module throws here via Preconditions.checkNotNull instead of failing later inside a
     * provider. Calling this again replaces the earlier module.
     */
    public Builder tweetCasterAppModule(TweetCasterAppModule tweetCasterAppModule) {
      this.tweetCasterAppModule = Preconditions.checkNotNull(tweetCasterAppModule);
      return this;
    }

    /**
     * Fails if the module was never supplied; otherwise hands it to the private constructor, which
     * wires every provider before returning.
     */
    public TweetCasterApplicationComponent build() {
      Preconditions.checkBuilderRequirement(tweetCasterAppModule, TweetCasterAppModule.class);
      return new DaggerTweetCasterApplicationComponent(tweetCasterAppModule);
    }
  }

  /**
   * Builds the BaseWithAdActivity subcomponent after a null check. An inner, non-static class, so
   * it can read the component's providers.
   */
  private final class BaseWithAdActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent create(
        BaseWithAdActivity activity) {
      // A null activity throws NullPointerException here, before any subcomponent is created.
      Preconditions.checkNotNull(activity);
      return new BaseWithAdActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Holds no state. Injection reads only component-level providers through
   * DaggerTweetCasterApplicationComponent.this.
   */
  private final class BaseWithAdActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindBaseWithAdActivity$BaseWithAdActivitySubcomponent {
    private BaseWithAdActivitySubcomponentImpl(BaseWithAdActivity activity) {}

    /**
     * Sets the shared view cache, then a newly built dispatching injector; the other 28 activity
     * subcomponents set these same two members.
     */
    private BaseWithAdActivity injectBaseWithAdActivity(BaseWithAdActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(BaseWithAdActivity activity) {
      injectBaseWithAdActivity(activity);
    }
  }

  /**
   * Factory for TimelineActivity subcomponents, returned by
   * timelineActivitySubcomponentFactoryProvider.
   */
  private final class TimelineActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent create(
        TimelineActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TimelineActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Each inject fetches the shared view cache and builds a new dispatching injector, so
   * TimelineActivity instances share the cache but not the injector object.
   */
  private final class TimelineActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindTimelineActivity$TimelineActivitySubcomponent {
    private TimelineActivitySubcomponentImpl(TimelineActivity activity) {}

    private TimelineActivity injectTimelineActivity(TimelineActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TimelineActivity activity) {
      injectTimelineActivity(activity);
    }
  }

  /**
   * Factory for the base-package DashboardActivity, registered under that class in the map.
   */
  private final class TCAM_BDA_DashboardActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent create(
        DashboardActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TCAM_BDA_DashboardActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Injects the base-package DashboardActivity with the same two members as every other activity
   * here.
   */
  private final class TCAM_BDA_DashboardActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindDashboardActivity$DashboardActivitySubcomponent {
    private TCAM_BDA_DashboardActivitySubcomponentImpl(DashboardActivity activity) {}

    private DashboardActivity injectDashboardActivity(DashboardActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(DashboardActivity activity) {
      injectDashboardActivity(activity);
    }
  }

  /**
   * Factory for the tabletui DashboardActivity. Its create takes the fully qualified type, which
   * keeps it apart from the factory above.
   */
  private final class TCAM_BTDA_DashboardActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent create(
        com.handmark.tweetcaster.tabletui.DashboardActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TCAM_BTDA_DashboardActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for the tabletui DashboardActivity. Its helper shares the name
   * injectDashboardActivity with the one above without conflict, because each is private to its
   * own inner class.
   */
  private final class TCAM_BTDA_DashboardActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindTabletDashboardActivity$DashboardActivitySubcomponent {
    private TCAM_BTDA_DashboardActivitySubcomponentImpl(com.handmark.tweetcaster.tabletui.DashboardActivity activity) {}

    private com.handmark.tweetcaster.tabletui.DashboardActivity injectDashboardActivity(
        com.handmark.tweetcaster.tabletui.DashboardActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(com.handmark.tweetcaster.tabletui.DashboardActivity activity) {
      injectDashboardActivity(activity);
    }
  }

  /**
   * Null-checks the InteractionsActivity and returns a new subcomponent on each create call.
   */
  private final class InteractionsActivitySubcomponentFactory
      implements
          TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent
              .Factory {
    @Override
    public TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent create(
        InteractionsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new InteractionsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for InteractionsActivity; the view cache comes from the DoubleCheck provider, so
   * its first use may build the cache and its inputs.
   */
  private final class InteractionsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindInteractionsActivity$InteractionsActivitySubcomponent {
    private InteractionsActivitySubcomponentImpl(InteractionsActivity activity) {}

    private InteractionsActivity injectInteractionsActivity(InteractionsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(InteractionsActivity activity) {
      injectInteractionsActivity(activity);
    }
  }

  /**
   * Factory for ListUsersActivity subcomponents; a new one is made each time the provider's get()
   * runs.
   */
  private final class ListUsersActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent create(
        ListUsersActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ListUsersActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Injects ListUsersActivity with the cache and a fresh dispatching injector, which itself
   * rebuilds the 29-entry map.
   */
  private final class ListUsersActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindListUsersActivity$ListUsersActivitySubcomponent {
    private ListUsersActivitySubcomponentImpl(ListUsersActivity activity) {}

    private ListUsersActivity injectListUsersActivity(ListUsersActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ListUsersActivity activity) {
      injectListUsersActivity(activity);
    }
  }

  /**
   * Factory for ListsOfListsActivity; it rejects null before construction.
   */
  private final class ListsOfListsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent
        create(ListsOfListsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ListsOfListsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ListsOfListsActivity with the standard two-member injection.
   */
  private final class ListsOfListsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindListsOfListsActivity$ListsOfListsActivitySubcomponent {
    private ListsOfListsActivitySubcomponentImpl(ListsOfListsActivity activity) {}

    private ListsOfListsActivity injectListsOfListsActivity(ListsOfListsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ListsOfListsActivity activity) {
      injectListsOfListsActivity(activity);
    }
  }

  /**
   * Factory for ListsSelectorActivity subcomponents.
   */
  private final class ListsSelectorActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent
        create(ListsSelectorActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ListsSelectorActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ListsSelectorActivity; calling inject twice on the same activity sets the
   * same cache and a different injector object.
   */
  private final class ListsSelectorActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindListsSelectorActivity$ListsSelectorActivitySubcomponent {
    private ListsSelectorActivitySubcomponentImpl(ListsSelectorActivity activity) {}

    private ListsSelectorActivity injectListsSelectorActivity(ListsSelectorActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ListsSelectorActivity activity) {
      injectListsSelectorActivity(activity);
    }
  }

  /**
   * Factory for ListsTimelineActivity subcomponents.
   */
  private final class ListsTimelineActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent
        create(ListsTimelineActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ListsTimelineActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ListsTimelineActivity with the standard two-member injection.
   */
  private final class ListsTimelineActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindListsTimelineActivity$ListsTimelineActivitySubcomponent {
    private ListsTimelineActivitySubcomponentImpl(ListsTimelineActivity activity) {}

    private ListsTimelineActivity injectListsTimelineActivity(ListsTimelineActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ListsTimelineActivity activity) {
      injectListsTimelineActivity(activity);
    }
  }

  /**
   * Factory for ManageRequestsActivity subcomponents, null-checked like the rest.
   */
  private final class ManageRequestsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent
        create(ManageRequestsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ManageRequestsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ManageRequestsActivity with the standard two-member injection.
   */
  private final class ManageRequestsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindManageRequestsActivity$ManageRequestsActivitySubcomponent {
    private ManageRequestsActivitySubcomponentImpl(ManageRequestsActivity activity) {}

    private ManageRequestsActivity injectManageRequestsActivity(ManageRequestsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ManageRequestsActivity activity) {
      injectManageRequestsActivity(activity);
    }
  }

  /**
   * Factory for MessagesThreadActivity subcomponents.
   */
  private final class MessagesThreadActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent
        create(MessagesThreadActivity activity) {
      Preconditions.checkNotNull(activity);
      return new MessagesThreadActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for MessagesThreadActivity with the standard two-member injection.
   */
  private final class MessagesThreadActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindMessagesThreadActivity$MessagesThreadActivitySubcomponent {
    private MessagesThreadActivitySubcomponentImpl(MessagesThreadActivity activity) {}

    private MessagesThreadActivity injectMessagesThreadActivity(MessagesThreadActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(MessagesThreadActivity activity) {
      injectMessagesThreadActivity(activity);
    }
  }

  /**
   * Factory for MyStatsActivity; separate from the details and user variants, which have their own
   * factories.
   */
  private final class MyStatsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent create(
        MyStatsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new MyStatsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for MyStatsActivity with the standard two-member injection.
   */
  private final class MyStatsActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindMyStatsActivity$MyStatsActivitySubcomponent {
    private MyStatsActivitySubcomponentImpl(MyStatsActivity activity) {}

    private MyStatsActivity injectMyStatsActivity(MyStatsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(MyStatsActivity activity) {
      injectMyStatsActivity(activity);
    }
  }

  /**
   * Factory for MyStatsDetailsActivity subcomponents.
   */
  private final class MyStatsDetailsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent
        create(MyStatsDetailsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new MyStatsDetailsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for MyStatsDetailsActivity with the standard two-member injection.
   */
  private final class MyStatsDetailsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindMyStatsDetailsActivity$MyStatsDetailsActivitySubcomponent {
    private MyStatsDetailsActivitySubcomponentImpl(MyStatsDetailsActivity activity) {}

    private MyStatsDetailsActivity injectMyStatsDetailsActivity(MyStatsDetailsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(MyStatsDetailsActivity activity) {
      injectMyStatsDetailsActivity(activity);
    }
  }

  /**
   * Factory for MyStatsUserActivity subcomponents.
   */
  private final class MyStatsUserActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent
        create(MyStatsUserActivity activity) {
      Preconditions.checkNotNull(activity);
      return new MyStatsUserActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for MyStatsUserActivity with the standard two-member injection.
   */
  private final class MyStatsUserActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindMyStatsUserActivity$MyStatsUserActivitySubcomponent {
    private MyStatsUserActivitySubcomponentImpl(MyStatsUserActivity activity) {}

    private MyStatsUserActivity injectMyStatsUserActivity(MyStatsUserActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(MyStatsUserActivity activity) {
      injectMyStatsUserActivity(activity);
    }
  }

  /**
   * Factory for ProfileActivity subcomponents.
   */
  private final class ProfileActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent create(
        ProfileActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ProfileActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ProfileActivity with the standard two-member injection.
   */
  private final class ProfileActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindProfileActivity$ProfileActivitySubcomponent {
    private ProfileActivitySubcomponentImpl(ProfileActivity activity) {}

    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ProfileActivity activity) {
      injectProfileActivity(activity);
    }
  }

  /**
   * Factory for QuickFollowActivity subcomponents.
   */
  private final class QuickFollowActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent
        create(QuickFollowActivity activity) {
      Preconditions.checkNotNull(activity);
      return new QuickFollowActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for QuickFollowActivity with the standard two-member injection.
   */
  private final class QuickFollowActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindQuickFollowActivity$QuickFollowActivitySubcomponent {
    private QuickFollowActivitySubcomponentImpl(QuickFollowActivity activity) {}

    private QuickFollowActivity injectQuickFollowActivity(QuickFollowActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(QuickFollowActivity activity) {
      injectQuickFollowActivity(activity);
    }
  }

  /**
   * Factory for RetweetsActivity subcomponents.
   */
  private final class RetweetsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent create(
        RetweetsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new RetweetsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for RetweetsActivity with the standard two-member injection.
   */
  private final class RetweetsActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindRetweetsActivity$RetweetsActivitySubcomponent {
    private RetweetsActivitySubcomponentImpl(RetweetsActivity activity) {}

    private RetweetsActivity injectRetweetsActivity(RetweetsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(RetweetsActivity activity) {
      injectRetweetsActivity(activity);
    }
  }

  /**
   * Factory for SearchResultActivity; SearchUsersActivity below is a separate key and factory.
   */
  private final class SearchResultActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent
        create(SearchResultActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SearchResultActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for SearchResultActivity with the standard two-member injection.
   */
  private final class SearchResultActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindSearchResultActivity$SearchResultActivitySubcomponent {
    private SearchResultActivitySubcomponentImpl(SearchResultActivity activity) {}

    private SearchResultActivity injectSearchResultActivity(SearchResultActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(SearchResultActivity activity) {
      injectSearchResultActivity(activity);
    }
  }

  /**
   * Factory for SearchUsersActivity subcomponents.
   */
  private final class SearchUsersActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent
        create(SearchUsersActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SearchUsersActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for SearchUsersActivity with the standard two-member injection.
   */
  private final class SearchUsersActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindSearchUsersActivity$SearchUsersActivitySubcomponent {
    private SearchUsersActivitySubcomponentImpl(SearchUsersActivity activity) {}

    private SearchUsersActivity injectSearchUsersActivity(SearchUsersActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(SearchUsersActivity activity) {
      injectSearchUsersActivity(activity);
    }
  }

  /**
   * Factory for SubscribeToUserListsActivity subcomponents.
   */
  private final class SubscribeToUserListsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent
        create(SubscribeToUserListsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SubscribeToUserListsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for SubscribeToUserListsActivity with the standard two-member injection.
   */
  private final class SubscribeToUserListsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindSubscribeToUserListsActivity$SubscribeToUserListsActivitySubcomponent {
    private SubscribeToUserListsActivitySubcomponentImpl(SubscribeToUserListsActivity activity) {}

    private SubscribeToUserListsActivity injectSubscribeToUserListsActivity(
        SubscribeToUserListsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(SubscribeToUserListsActivity activity) {
      injectSubscribeToUserListsActivity(activity);
    }
  }

  /**
   * Factory for SuggestionsActivity subcomponents.
   */
  private final class SuggestionsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent
        create(SuggestionsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SuggestionsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for SuggestionsActivity with the standard two-member injection.
   */
  private final class SuggestionsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindSuggestionsActivity$SuggestionsActivitySubcomponent {
    private SuggestionsActivitySubcomponentImpl(SuggestionsActivity activity) {}

    private SuggestionsActivity injectSuggestionsActivity(SuggestionsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(SuggestionsActivity activity) {
      injectSuggestionsActivity(activity);
    }
  }

  /**
   * Factory for the tabletui FirstActivity, keyed in the map by that class.
   */
  private final class FirstActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent.Factory {
    @Override
    public TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent create(
        FirstActivity activity) {
      Preconditions.checkNotNull(activity);
      return new FirstActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for FirstActivity; it uses the same two injector calls as the phone-package
   * activities.
   */
  private final class FirstActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindFirstActivity$FirstActivitySubcomponent {
    private FirstActivitySubcomponentImpl(FirstActivity activity) {}

    private FirstActivity injectFirstActivity(FirstActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(FirstActivity activity) {
      injectFirstActivity(activity);
    }
  }

  /**
   * Factory for the tabletui ListActivity subcomponents.
   */
  private final class ListActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent.Factory {
    @Override
    public TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent create(
        ListActivity activity) {
      Preconditions.checkNotNull(activity);
      return new ListActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for ListActivity with the standard two-member injection.
   */
  private final class ListActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindListActivity$ListActivitySubcomponent {
    private ListActivitySubcomponentImpl(ListActivity activity) {}

    private ListActivity injectListActivity(ListActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(ListActivity activity) {
      injectListActivity(activity);
    }
  }

  /**
   * Factory for TopTweetsActivity subcomponents.
   */
  private final class TopTweetsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent create(
        TopTweetsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TopTweetsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for TopTweetsActivity with the standard two-member injection.
   */
  private final class TopTweetsActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindTopTweetsActivity$TopTweetsActivitySubcomponent {
    private TopTweetsActivitySubcomponentImpl(TopTweetsActivity activity) {}

    private TopTweetsActivity injectTopTweetsActivity(TopTweetsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TopTweetsActivity activity) {
      injectTopTweetsActivity(activity);
    }
  }

  /**
   * Factory for TrendsActivity subcomponents.
   */
  private final class TrendsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent create(
        TrendsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TrendsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for TrendsActivity with the standard two-member injection.
   */
  private final class TrendsActivitySubcomponentImpl
      implements TweetCasterApplicationModule_BindTrendsActivity$TrendsActivitySubcomponent {
    private TrendsActivitySubcomponentImpl(TrendsActivity activity) {}

    private TrendsActivity injectTrendsActivity(TrendsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TrendsActivity activity) {
      injectTrendsActivity(activity);
    }
  }

  /**
   * Factory for TrendsAvailableActivity subcomponents.
   */
  private final class TrendsAvailableActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent
        create(TrendsAvailableActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TrendsAvailableActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for TrendsAvailableActivity with the standard two-member injection.
   */
  private final class TrendsAvailableActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindTrendsAvailableActivity$TrendsAvailableActivitySubcomponent {
    private TrendsAvailableActivitySubcomponentImpl(TrendsAvailableActivity activity) {}

    private TrendsAvailableActivity injectTrendsAvailableActivity(TrendsAvailableActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TrendsAvailableActivity activity) {
      injectTrendsAvailableActivity(activity);
    }
  }

  /**
   * Factory for TweetDetailsActivity subcomponents.
   */
  private final class TweetDetailsActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent
        create(TweetDetailsActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TweetDetailsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for TweetDetailsActivity with the standard two-member injection.
   */
  private final class TweetDetailsActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindTweetDetailsActivity$TweetDetailsActivitySubcomponent {
    private TweetDetailsActivitySubcomponentImpl(TweetDetailsActivity activity) {}

    private TweetDetailsActivity injectTweetDetailsActivity(TweetDetailsActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TweetDetailsActivity activity) {
      injectTweetDetailsActivity(activity);
    }
  }

  /**
   * Factory for TwitterStatusActivity subcomponents.
   */
  private final class TwitterStatusActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent
        create(TwitterStatusActivity activity) {
      Preconditions.checkNotNull(activity);
      return new TwitterStatusActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for TwitterStatusActivity with the standard two-member injection.
   */
  private final class TwitterStatusActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindTwitterStatusActivity$TwitterStatusActivitySubcomponent {
    private TwitterStatusActivitySubcomponentImpl(TwitterStatusActivity activity) {}

    private TwitterStatusActivity injectTwitterStatusActivity(TwitterStatusActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(TwitterStatusActivity activity) {
      injectTwitterStatusActivity(activity);
    }
  }

  /**
   * Factory for UserAndFollowersActivity, the last of the 29 map entries.
   */
  private final class UserAndFollowersActivitySubcomponentFactory
      implements TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent
          .Factory {
    @Override
    public TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent
        create(UserAndFollowersActivity activity) {
      Preconditions.checkNotNull(activity);
      return new UserAndFollowersActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Subcomponent for UserAndFollowersActivity. Like the other 28, it sets only the view cache and
   * a dispatching injector.
   */
  private final class UserAndFollowersActivitySubcomponentImpl
      implements
          TweetCasterApplicationModule_BindUserAndFollowersActivity$UserAndFollowersActivitySubcomponent {
    private UserAndFollowersActivitySubcomponentImpl(UserAndFollowersActivity activity) {}

    private UserAndFollowersActivity injectUserAndFollowersActivity(
        UserAndFollowersActivity instance) {
      BaseWithAdActivity_MembersInjector.injectBlendAdsCache(
          instance, DaggerTweetCasterApplicationComponent.this.blendAdsViewCacheImplProvider.get());
      BaseWithAdActivity_MembersInjector.injectAndroidInjector(
          instance, DaggerTweetCasterApplicationComponent.this.getDispatchingAndroidInjectorOfObject());
      return instance;
    }

    @Override
    public void inject(UserAndFollowersActivity activity) {
      injectUserAndFollowersActivity(activity);
    }
  }
}
