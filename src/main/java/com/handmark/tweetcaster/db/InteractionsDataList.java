/*
 * Builds an in-memory interactions feed for the session user by chaining four session requests
 * (mentions, retweets of the user's tweets, followers, the user's own timeline) and turning the
 * results into AboutMe entries. requestData drives the chain, and its last callback calls
 * fillItems. fillItems merges the four lists into one newest-first list headed by a single follow
 * entry and hands it to putItems. startDownloadRetweeters then fetches retweeters for up to ten
 * retweeted statuses and rebuilds the list as each answer arrives, because retweet entries appear
 * only once their retweeters are known. fetchTweets wraps the entries as SuperData rows and adds a
 * loading or error row based on state.
 */
package com.handmark.tweetcaster.db;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Session.SessionCallback;
import com.handmark.tweetcaster.sessions.Session.SessionResult;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitStatusAndList;
import com.handmark.twitapi.TwitUser;
import com.handmark.twitapi.TwitUserList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InteractionsDataList extends BaseDataList implements DataListActions{
	/**
	 * Entries returned by fetchTweets; filled only through putItems and emptied by deleteAllTweets
	 * or by a retweeter update before it rebuilds.
	 */
	private ArrayList<AboutMe> items = new ArrayList<AboutMe>();
	
	private static final int DEFAULT_COUNT = 20;
	
	/**
	 * Starts as STATE_HASMORE, so fetchTweets shows a loading row before the first load;
	 * requestData sets LOADING and its callbacks set ERROR or ALLDONE.
	 */
	public int state = STATE_HASMORE;
	public static final int STATE_NONE = -1;
	public static final int STATE_HASMORE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_ALLDONE = 3;
	
	private static final String TAG = "TwitterLib.InteractionsDataList";
	public Session session;
	/**
	 * putItems treats only 1 as replace; 0 and the value 2 set by reload both append.
	 */
	private int operation = 0;//0 - append, 1 - insert 
	/**
	 * Total passed to updateComplete on success: mentions plus retweets plus 1 if there are any
	 * followers plus favorited own tweets. Example: 20 mentions, 3 retweets, some followers and 2
	 * favorited tweets give 20+3+1+2 = 26.
	 */
	private int count = 0;
	private ArrayList<TwitStatus> mentions = new ArrayList<TwitStatus>();
	private ArrayList<TwitStatus> retweets = new ArrayList<TwitStatus>();
	private ArrayList<TwitUser> followers = new ArrayList<TwitUser>();
	private ArrayList<TwitStatus> favorites = new ArrayList<TwitStatus>();
	
	/**
	 * Retweeter users keyed by retweeted status id, filled by startDownloadRetweeters; fillItems
	 * skips any retweet whose id has no key here.
	 */
	private  LongSparseArray<ArrayList<TwitUser>> reps = new LongSparseArray<ArrayList<TwitUser>>();
	
	public InteractionsDataList(Session session){
		this.session = session;
	}

	/**
	 * Requests run strictly in sequence: mentions, retweets of me, followers, then the own
	 * timeline. Each callback starts the next only on success. A failure at any step sets
	 * STATE_ERROR and ends the chain with no fillItems, then fires a change and calls back with 0.
	 */
	private void requestData(final Activity context, String since_id, String max_id, final DataListCallback callback){
        state = STATE_LOADING;
        
        // Last step of the chain: reads up to 50 of the user's own statuses and keeps only those
        // with favorite_count above 0. On success it builds the items, marks ALLDONE and then
        // starts the retweeter downloads.
        SessionCallback<ArrayList<TwitStatus>> favorites_callback = new SessionCallback<ArrayList<TwitStatus>>(){

			@Override
			public void ready(SessionResult<ArrayList<TwitStatus>> result) {
				if(!result.success){
					state = STATE_ERROR;
					Log.w(TAG,"session.getUserTimeline failed");
					fireOnChange();
					if (callback!=null) callback.updateComplete(0, null, null);
				}else{
					// Cleared first so that repeated loads don't pile up earlier favorites.
					favorites.clear();
					if(result.data!=null&&result.data.size()>0){
						for(TwitStatus ts:result.data){
							if(ts.favorite_count>0){
								favorites.add(ts);
							}
						}
						count +=favorites.size();
					}
					Log.i(TAG,"fillItems");
					fillItems();
					state = STATE_ALLDONE;
					fireOnChange();
					if (callback!=null) callback.updateComplete(count, null, null);	
					// At this point reps may still lack entries, so retweet rows are added later
					// as each retweeter request succeeds.
					startDownloadRetweeters(context);	
				}
			}
        };

        SessionCallback<TwitUserList> followers_callback = new SessionCallback<TwitUserList>(){

			@Override
			public void ready(SessionResult<TwitUserList> result) {
				if(!result.success){
					state = STATE_ERROR;
					Log.w(TAG,"session.getUserFollowers failed");
					fireOnChange();
					if (callback!=null) callback.updateComplete(0, null, null);
				}else{
					// Reset before the check, so an empty or missing result clears the previous
					// followers instead of keeping them.
					followers = new ArrayList<TwitUser>();
					if(result.data!=null&&result.data.items!=null&&result.data.items.size()>0){
						followers = result.data.items;
						// Followers add only one to the total because fillItems folds them into a
						// single follow entry.
						count = count + 1;
					}
					Log.i(TAG,"getUserTimeline for favorite");
					session.getUserTimeline(session.getUser().id, 0, 0, 50, context, favorites_callback);
				}
			}
        };

        SessionCallback<ArrayList<TwitStatus>> retweets_callback = new SessionCallback<ArrayList<TwitStatus>>(){

			@Override
			public void ready(SessionResult<ArrayList<TwitStatus>> result) {
				if(!result.success){
					state = STATE_ERROR;
					Log.w(TAG,"session.getRetweetsOfMe failed");
					fireOnChange();
					if (callback!=null) callback.updateComplete(0, null, null);
				}else{
					retweets = new ArrayList<TwitStatus>();
					if(result.data!=null&&result.data.size()>0){
						retweets = result.data;
						count = count + result.data.size();
					}
					Log.i(TAG,"followers");
					session.getUserFollowers(session.getUser().id, context, followers_callback);
				}
			}
        };

        
        SessionCallback<ArrayList<TwitStatus>> mentions_callback = new SessionCallback<ArrayList<TwitStatus>>(){

			@Override
			public void ready(SessionResult<ArrayList<TwitStatus>> result) {
				if(!result.success){
					state = STATE_ERROR;
					Log.w(TAG,"session.getMentions failed");
					fireOnChange();
					if (callback!=null) callback.updateComplete(0, null, null);
				}else{
					mentions = new ArrayList<TwitStatus>();
					// Reset at the first step so the total does not carry over from an earlier
					// load.
					count = 0;
					if(result.data!=null&&result.data.size()>0){
						mentions = result.data;
						count = result.data.size();
					}
					Log.i(TAG,"getRetweetsOfMe");
					session.getRetweetsOfMe(0, 0, false, context, retweets_callback);
				}
			}
        };
        Log.i(TAG,"getMentions");
        session.getMentions(0, 0, DEFAULT_COUNT, false, context, mentions_callback);

	}
	/**
	 * Calls getRetweets for the statuses in retweets in order and stops after the tenth, because
	 * limit is raised before the check. Each successful, non-empty answer stores the users of the
	 * returned statuses under the original status id, then rebuilds items and fires a change. A
	 * failed or empty answer is ignored, so that status gets no retweet entry. Answers can arrive
	 * in any order, and each rebuild uses every key known so far.
	 */
	protected void startDownloadRetweeters(Activity context) {
		int limit = 0;
		for(final TwitStatus ts:retweets){
			limit++;
	        SessionCallback<ArrayList<TwitStatus>> retweets_callback = new SessionCallback<ArrayList<TwitStatus>>(){

				@Override
				public void ready(SessionResult<ArrayList<TwitStatus>> result) {
					if(result.success&&result.data!=null&&result.data.size()>0){
						ArrayList<TwitUser> users = new ArrayList<TwitUser>();
						for(TwitStatus status:result.data){
							users.add(status.user);
						}
						reps.put(ts.id, users);
						Log.i(TAG,"fireOnChange by retweeters");
						
						// Needed because putItems appends unless operation is 1; without the
						// clear, each rebuild would add a second copy of every entry.
						items.clear();
						fillItems();
						fireOnChange();
					}
				}
	        };
	        Log.i(TAG,"getRetweets");
	        session.getRetweets(ts.id,"5", context, retweets_callback);
	        
	        if(limit>9) break;
		}
	}
	/**
	 * Each status entry keeps the status itself in targets and a field-by-field TwitStatusAndList
	 * copy in target_objects, and takes its created_at from the status.
	 */
	private void fillItems() {
		ArrayList<AboutMe> result = new ArrayList<AboutMe>();
		
		AboutMe follow_am = new AboutMe();
		follow_am.action = "follow";
		follow_am.targets = new ArrayList<TwitStatus>();
		follow_am.target_objects = new ArrayList<TwitStatusAndList>();
		follow_am.sources = new ArrayList<TwitUser>();
		follow_am.max_position = "0";
		follow_am.min_position = "0";
		
		// The follower is added before the check, so the loop breaks after the fifth: at most five
		// followers are shown.
		int fcount = 0;
		for(TwitUser tu:followers){
			fcount++;
			follow_am.sources.add(tu);
			if(fcount>4) break;
		}
		
		for(TwitStatus ts :mentions){
			AboutMe am = new AboutMe();
			am.action = "mention";
			am.targets = new ArrayList<TwitStatus>();
			am.target_objects = new ArrayList<TwitStatusAndList>();
			am.sources = new ArrayList<TwitUser>();
			am.targets.add(ts);
			am.max_position = "0";
			am.min_position = "0";
			TwitStatusAndList tsl = new TwitStatusAndList();
			tsl.id = ts.id;
			tsl.in_reply_to_status_id = ts.in_reply_to_status_id;
			tsl.in_reply_to_user_id = ts.in_reply_to_user_id;
			tsl.in_reply_to_screen_name = ts.in_reply_to_screen_name;
			tsl.created_at = ts.created_at;
			tsl.text = ts.text;
			tsl.source = ts.source;
			tsl.favorited = ts.favorited;
			tsl.coordinates = ts.coordinates;
			tsl.user = ts.user;
			tsl.retweeted_status = ts.retweeted_status;
			tsl.entities = ts.entities;
			tsl.place = ts.place;
			tsl.retweet_count = ts.retweet_count;
			tsl.retweeted = ts.retweeted;
			am.target_objects.add(tsl);
			am.created_at = ts.created_at;
			result.add(am);
		}
		
		for(TwitStatus ts :retweets){
			// Retweets whose retweeters are not yet in reps are left out of this build.
			if(reps.indexOfKey(ts.id)>=0){
				AboutMe am = new AboutMe();
				am.action = "retweet";
				am.targets = new ArrayList<TwitStatus>();
				am.target_objects = new ArrayList<TwitStatusAndList>();
				am.sources = new ArrayList<TwitUser>();
				am.targets.add(ts);
				am.max_position = "0";
				am.min_position = "0";
				TwitStatusAndList tsl = new TwitStatusAndList();
				tsl.id = ts.id;
				tsl.in_reply_to_status_id = ts.in_reply_to_status_id;
				tsl.in_reply_to_user_id = ts.in_reply_to_user_id;
				tsl.in_reply_to_screen_name = ts.in_reply_to_screen_name;
				tsl.created_at = ts.created_at;
				tsl.text = ts.text;
				tsl.source = ts.source;
				tsl.favorited = ts.favorited;
				tsl.coordinates = ts.coordinates;
				tsl.user = ts.user;
				tsl.retweeted_status = ts.retweeted_status;
				tsl.entities = ts.entities;
				tsl.place = ts.place;
				tsl.retweet_count = ts.retweet_count;
				tsl.retweeted = ts.retweeted;
				am.target_objects.add(tsl);
				am.created_at = ts.created_at;
				
				ArrayList<TwitUser> users = reps.get(ts.id);
				if(users!=null&&users.size()>0){
					am.sources = users;
				}
				result.add(am);
			}
		}

		for(TwitStatus ts :favorites){
			AboutMe am = new AboutMe();
			am.action = "favorite";
			am.targets = new ArrayList<TwitStatus>();
			am.target_objects = new ArrayList<TwitStatusAndList>();
			am.sources = new ArrayList<TwitUser>();
			am.targets.add(ts);
			am.max_position = "0";
			am.min_position = "0";
			TwitStatusAndList tsl = new TwitStatusAndList();
			tsl.id = ts.id;
			tsl.in_reply_to_status_id = ts.in_reply_to_status_id;
			tsl.in_reply_to_user_id = ts.in_reply_to_user_id;
			tsl.in_reply_to_screen_name = ts.in_reply_to_screen_name;
			tsl.created_at = ts.created_at;
			tsl.text = ts.text;
			tsl.source = ts.source;
			tsl.favorited = ts.favorited;
			tsl.coordinates = ts.coordinates;
			tsl.user = ts.user;
			tsl.retweeted_status = ts.retweeted_status;
			tsl.entities = ts.entities;
			tsl.place = ts.place;
			tsl.retweet_count = ts.retweet_count;
			tsl.retweeted = ts.retweeted;
			am.target_objects.add(tsl);
			am.created_at = ts.created_at;
			result.add(am);
		}
		
		// Newest first: a larger lhs.created_at returns -1. Collections.sort is stable, so entries
		// with equal stamps keep their order of mentions, retweets, favorites.
		Comparator<AboutMe> comparator = new Comparator<AboutMe>() {

			@Override
			public int compare(AboutMe lhs, AboutMe rhs) {
				return lhs.created_at == rhs.created_at ? 0 : lhs.created_at > rhs.created_at ? -1 : 1;
			}
			
		};
		Collections.sort(result,comparator);
		
		// Added after sorting so the follow entry is always first, even when it has no sources.
		result.add(0, follow_am);
		putItems(result);
	}
	@Override
	public void loadMore(Activity context,final DataListCallback callback, boolean notify) {
		// A second load is refused while one is running, and the caller is told at once with a
		// count of 0.
		if (state == STATE_LOADING) {
			Log.i(TAG,"loadMore state==STATE_LOADING");
			if (callback!=null) callback.updateComplete(0, null, null);	
			return;
		}
		String max_id = getOldestItemId();
		
		requestData(context,null,max_id,callback);
		operation = 0;
		
		if (notify) fireOnChange();
	}

	
	@Override
	public int getLoadingCount() {
		return DEFAULT_COUNT;
	}

	@Override
	public void refresh(Activity context, DataListCallback callback) {
		if (state == STATE_LOADING) {
			Log.i(TAG,"refresh state==STATE_LOADING");
			if (callback!=null) callback.updateComplete(0, null, null);	
			return;
		}
		String since_id = getLatestItemId();
		requestData(context,since_id,null,callback);
		operation = 1;
	}

	@Override
	public void reload(Activity context, DataListCallback callback) {
		if (state == STATE_LOADING) {
			Log.i(TAG,"reload state==STATE_LOADING");
			if (callback!=null) callback.updateComplete(0, null, null);	
			return;
		}
		// Items are emptied before the request, and fireOnChange then shows the empty list with a
		// loading row.
		deleteAllTweets();
		requestData(context,null,null,callback);
		operation = 2;
		fireOnChange();		
	}

	@Override
	public void loadGap(long gap_id, Activity context, DataListCallback callback) {
		
	}

	/**
	 * Maps each entry's action to a row type: mention and reply become NORMAL, follow
	 * FOLLOWED_YOU, favorite FAVORITED_YOU, and list_member_added LIST_MEMBER_ADDED. Actions not
	 * listed are dropped.
	 */
	public ArrayList<SuperData<AboutMe>> fetchTweets() {
		ArrayList<SuperData<AboutMe>> data = new ArrayList<SuperData<AboutMe>>();

		
		
		for(AboutMe aboutMe:items){
			if(aboutMe.action.equals("mention")){
				SuperData<AboutMe> td = new SuperData<AboutMe>();
				td.data = aboutMe;
				td.type = ItemStatus.NORMAL;
				data.add(td);
			}else if(aboutMe.action.equals("reply")){
				SuperData<AboutMe> td = new SuperData<AboutMe>();
				td.data = aboutMe;
				td.type = ItemStatus.NORMAL;
				data.add(td);
			}else if(aboutMe.action.equals("follow")){
				SuperData<AboutMe> td = new SuperData<AboutMe>();
				td.type = ItemStatus.FOLLOWED_YOU;
				td.data = aboutMe;
				data.add(td);
			}else if(aboutMe.action.equals("favorite")){
				SuperData<AboutMe> td = new SuperData<AboutMe>();
				td.type = ItemStatus.FAVORITED_YOU;
				td.data = aboutMe;
				data.add(td);
			}else if(aboutMe.action.equals("retweet")){
				// One row per target object, each a new AboutMe that shares the targets and
				// sources lists with the original; fillItems puts exactly one target object in
				// each retweet entry.
				for(TwitStatusAndList twit:aboutMe.target_objects){
					SuperData<AboutMe> td = new SuperData<AboutMe>();
					td.type = ItemStatus.RETWEETED_YOU;
					td.data = new AboutMe();
					td.data.max_position = aboutMe.max_position;
					td.data.min_position = aboutMe.min_position;
					td.data.action = aboutMe.action;
					td.data.created_at = aboutMe.created_at;
					td.data.targets = aboutMe.targets;
					td.data.sources = aboutMe.sources;
					td.data.target_objects = new ArrayList<TwitStatusAndList>();
					td.data.target_objects.add(twit);
					data.add(td);
				}
			}else if(aboutMe.action.equals("list_member_added")){
				SuperData<AboutMe> td = new SuperData<AboutMe>();
				td.type = ItemStatus.LIST_MEMBER_ADDED;
				td.data = aboutMe;
				data.add(td);
			}
		}
		
		// No trailing row is added for STATE_ALLDONE or STATE_NONE.
		if (state == STATE_HASMORE||state == STATE_LOADING) {
			SuperData<AboutMe> td = new SuperData<AboutMe>();
			td.dataList = this;
			td.type = ItemStatus.LOADING;
			data.add(td);		
		}
		if (state == STATE_ERROR) {
			SuperData<AboutMe> td = new SuperData<AboutMe>();
			td.dataList = this;
			td.type = ItemStatus.ERROR;
			data.add(td);
		}

		return data;
	}

	@Override
	public TimelineType getType() {
		return TimelineType.INTERACTIONS;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * When operation is 1 the whole list is replaced; any other value appends after the current
	 * entries.
	 */
	void putItems(ArrayList<AboutMe> fs) {
		if(operation==1){
			items.clear();
			items.addAll(0, fs);
		}else{
			items.addAll(fs);
		}
	}
	/**
	 * Null when empty; otherwise the first entry's max_position, which fillItems always sets to
	 * "0".
	 */
	String getLatestItemId() {
		return items.size() == 0 ? null : items.get(0).max_position;
	}
	String getOldestItemId() {
		return items.size() == 0 ? null : items.get(items.size()-1).min_position;
	}

	public void deleteAllTweets() {
		items.clear();
	}
}
