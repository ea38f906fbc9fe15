/*
 * Builds a tablet popup menu of actions for one tweet and runs the action the user picks.
 * OnConfigureMenuItems adds entries based on the tweet's state: whether it is the user's own,
 * favorited, retweeted or geotagged, and which URLs it has. Each entry is tagged with an int code,
 * and OnItemSelected switches on the same code to call TwitActionsHelper or open a dialog. The
 * mention list taken in the constructor is shared by the reply-all and zip actions. The optional
 * data list is told to redraw after actions that change how the tweet looks in the timeline.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

import com.handmark.tweetcaster.MenuItemDetails;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineClickHelper;
import com.handmark.tweetcaster.TweetUrlActionsHelper;
import com.handmark.tweetcaster.TwitActionsHelper;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;

@TargetApi(11)
public class TimelineTwitActionsPopupMenu extends ActionsPopupMenu {

	/**
	 * Action codes given to MenuItemDetails and read back in OnItemSelected. URL entries use 100
	 * and up, so these fixed codes must stay below 100.
	 */
	private final static int DELETE = 0;
	private final static int REPLY = 1;
	private final static int FAVORITE = 2;
	private final static int UNFAVORITE = 3;
	private final static int RETWEET_OLD = 4;
	private final static int REPLY_ALL = 6;
	private final static int SHARE = 7;
	private final static int RETWEET_NEW = 8;
	private final static int ZIP = 9;
	private final static int WHO_RETWEETED = 10;
	private final static int GEO = 11;
	private final static int PERMALINK = 12;
	private final static int COPY = 13;
	private final static int FAVSTAR = 14;

	/**
	 * Timeline list that holds the tweet. It may be null, and then actions run without refreshing
	 * any list.
	 */
	private BaseDataList data;
    private boolean isShowZip = true;
    private TwitStatus twit;
    private ArrayList<String> profiles = new ArrayList<String>();

    public TimelineTwitActionsPopupMenu(Activity activity, View anchor, boolean isShowZip, BaseDataList data, TwitStatus twit) {
        super(activity, anchor);
        this.data = data;
        this.isShowZip = isShowZip;
        this.twit = twit;

        // Mentioned profiles are computed once. The reply-all check in the menu and the reply-all
        // and zip actions then all use the same list.
        profiles = TweetHelper.extractProfiles(twit, true);
    }

    @Override
	protected void OnConfigureMenuItems(ArrayList<MenuItemDetails> menuItems) {
        menuItems.add(new MenuItemDetails(R.string.title_reply, REPLY));

        if (profiles.size() > 1) {
            menuItems.add(new MenuItemDetails(R.string.title_reply_all, REPLY_ALL));
        }
        
        if (!twit.favorited) {
        	menuItems.add(new MenuItemDetails(R.string.title_favorite, FAVORITE));
        } else {
        	menuItems.add(new MenuItemDetails(R.string.title_unfavorite, UNFAVORITE));
        }
        // Only the user's own tweets can be deleted, and only other users' tweets get retweet
        // entries.
        if (TweetHelper.isMyTweet(twit)) {
        	menuItems.add(new MenuItemDetails(R.string.title_delete, DELETE));
        }

        if (!TweetHelper.isMyTweet(twit)) {
        	// The new-style retweet entry is hidden once twit.retweeted is set, while the
        	// old-style entry stays.
        	if (!twit.retweeted) {
                menuItems.add(new MenuItemDetails(R.string.title_retweet, RETWEET_NEW));
            }

            menuItems.add(new MenuItemDetails(R.string.title_retweet_old, RETWEET_OLD));
        }

        // Checked on the displayed tweet, so for a retweet it is the original author's protected
        // flag that hides this entry.
        if (!twit.getDisplayedTweet().user.protected_) {
            menuItems.add(new MenuItemDetails(R.string.who_retweeted_this, WHO_RETWEETED));
        }

        if (TweetHelper.isGeoTagged(twit)) {
            if (TweetHelper.isGeoPlaced(twit)) {
            	// A tweet with a place shows the place name as the label. A tweet without one uses
            	// the generic geo label.
            	menuItems.add(new MenuItemDetails(TweetHelper.getGeoPlaceName(twit), GEO));
            } else {
            	menuItems.add(new MenuItemDetails(R.string.label_geo, GEO));
            }
        }

        ArrayList<TwitStatus.TwitUrl> urls = twit.getUniqieUrls();
        for (int i = 0; i < urls.size(); i++) {
        	// Each unique URL gets code 100 plus its index, so the third URL gets 102.
        	// OnItemSelected subtracts 100 to find it again, so the list must come back in the
        	// same order both times.
        	menuItems.add(new MenuItemDetails(urls.get(i).display_url, i + 100));
        }

        menuItems.add(new MenuItemDetails(R.string.label_share, SHARE));
        if (isShowZip) {
        	menuItems.add(new MenuItemDetails(R.string.label_zip, ZIP));
        }
        menuItems.add(new MenuItemDetails(R.string.label_copy, COPY));
        menuItems.add(new MenuItemDetails(R.string.label_permalink, PERMALINK));
        menuItems.add(new MenuItemDetails(R.string.view_in_favstar, FAVSTAR));
	}

	@Override
	protected void OnItemSelected(int option) {
    	// For a retweet this is the original tweet. Reply and copy use its author's name, while
    	// permalink uses the outer tweet's user.
    	TwitStatus displayedTweet = twit.getDisplayedTweet();

        switch (option) {
            case DELETE:
                new ConfirmDialog.Builder(getActivity())
                        .setTitle(R.string.delete_tweet)
                        .setMessage(R.string.delete_tweet_message)
                        .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            	// Runs only after the user confirms. A DataList also removes the
                            	// tweet from its timeline, and any non-null list is told to
                            	// redraw.
                            	TwitActionsHelper.delete(twit);
                                if (data != null && data instanceof DataList ) {
                                	((DataList)data).deleteTweetFromTimeline(twit.id);
                                }
                                if (data != null) {
                                	data.fireOnChange();
                                }
                            }
                        }).show();
                break;

            case REPLY:
            	TwitActionsHelper.reply(getActivity(), displayedTweet.user.screen_name, twit);
                break;
            case REPLY_ALL:
            	TwitActionsHelper.replyAll(getActivity(), profiles, twit);
                break;
            case FAVORITE:
            	TwitActionsHelper.favorite(getActivity(), twit.id);
                // The local flag is set right after the request is issued. The list redraws with
                // the new state, and the next menu built shows the opposite entry.
                twit.favorited = true;
                if (data != null) {
                	data.fireOnChange();
                }
                break;
            case UNFAVORITE:
            	TwitActionsHelper.unfavorite(getActivity(), twit.id);
                twit.favorited = false;
                if (data != null) {
                	data.fireOnChange();
                }
                break;
            case RETWEET_OLD:
            	TwitActionsHelper.retweetOld(getActivity(), twit);
                break;
            case RETWEET_NEW:
            	// The retweet helper reports back through this callback, which only asks the list
            	// to redraw.
            	TimelineClickHelper.Callback callback = new TimelineClickHelper.Callback() {
					@Override
					public void onFavoriteChanged() {
		                if (data != null) {
		                	data.fireOnChange();
		                }
					}
				};
				TwitActionsHelper.retweetNew(getActivity(), twit, callback);
                break;
            case WHO_RETWEETED:
            	// Passes the displayed tweet's id, the outer tweet's retweet count and the outer
            	// tweet's id to the dialog.
            	WhoRetweetedDialogFragment.newInstance(twit.getDisplayedTweet().id, twit.retweet_count, twit.id).show(getActivity().getFragmentManager(), "whoRetweetedDialog");
            	break;
            case GEO:
            	TwitActionsHelper.geo(getActivity(), twit);
                break;
            case PERMALINK:
            	TwitActionsHelper.permalink(getActivity(), twit.id, twit.user.screen_name);
                break;
            case SHARE:
            	TwitActionsHelper.share(getActivity(), twit);
                break;
            case ZIP:
            	TwitActionsHelper.zip(getActivity(), profiles, TweetHelper.getHashtags(twit), Helper.cropViaInternal(twit.source));
                break;
            case COPY:
            	// Copies the text as "@name: text", with the tweet's URLs in expanded form.
            	TwitActionsHelper.copyText(getActivity(), "@" + displayedTweet.user.screen_name + ": " + TweetHelper.getTextWithExpandedUrls(twit) );
                break;
            case FAVSTAR:
            	TwitActionsHelper.favstar(getActivity(), twit.id);
                break;

            default:
                {
                    // Codes from 100 up map to the tweet's unique URLs
                    if (option >= 100) {
                        // This is the same list built in OnConfigureMenuItems, so option 102 picks
                        // index 2 and opens its expanded_url.
                        ArrayList<TwitStatus.TwitUrl> urls = twit.getUniqieUrls();
                        TweetUrlActionsHelper.urlSelected(getActivity(), twit, urls.get(option - 100).expanded_url);
                    }
                }
                break;
        }
	}

}
