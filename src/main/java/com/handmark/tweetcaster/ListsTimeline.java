/*
 * Shows one merged timeline built from one or more Twitter lists, with pull-to-refresh, a content
 * filter, a new-tweets counter and remembered scroll positions. create gets the list ids from the
 * intent, or resolves a list name through the session and comes back through callback. It then
 * runs displayData, which loads each list from the database. If none is stored, displayData
 * fetches the first list through loadInfoList, which stores it and calls displayData again.
 * displayData builds one DataList per list, registers dataListCallback on each and refreshes them.
 * displayNewData merges, sorts, dedups and filters their tweets into the adapter, then restores
 * the saved scroll position. positionsHelper and tweetMarkerHelper exist only after displayData
 * has reached its display branch.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.PullToRefresh;
import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.data.SessionPrivate;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.FilterHelper.ContentFilter;
import com.handmark.utils.Helper;
import com.handmark.utils.PositionsData;
import com.handmark.utils.SaveAndRestorePositionHelper;
import com.handmark.utils.TweetMarkerHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ListsTimeline extends BaseActivity {

    /**
     * Menu codes are used as the MenuItem ids in onCreateOptionsMenu and come back to
     * mainMenuClick to pick the action.
     */
    private static final int DETAILS = 1;
    private static final int UPDATE = 2;
    private static final int FILTER = 3;
    private static final int JUMP_TO_TOP = 4;
    private static final int COLOR_CODE_LISTS = 5;
    private static final int ADD_BOOKMARK = 6;
    private static final int REMOVE_BOOKMARK = 7;

    private PullToRefresh list_timeline;
    /**
     * Holds one DataList per loaded list, in the order of lists; index 0 serves as the primary
     * list for item clicks and the photo gallery.
     */
    private ArrayList<DataList> dataLists = new ArrayList<DataList>();
    private TimelineAdapter timelineAdapter;
    /**
     * The current filter is held in filterString and contentFilter; applyFilter sets both, and
     * every displayNewData call applies them.
     */
    private String filterString = "";
    private ContentFilter contentFilter = ContentFilter.ALL;
    private FilterView filterView;
    private SaveAndRestorePositionHelper positionsHelper;
    private TextView newTweetsCounter;
    private TweetMarkerHelper tweetMarkerHelper;
    /**
     * The number shown in the new-tweets badge grows with each refresh result, drops when the user
     * scrolls up past new rows and is reset by jumpToTop.
     */
    private int newTweetsCount = 0;

    @Override
    protected void create1(Bundle savedInstanceState) {
        setContentView(R.layout.lists_timeline);
        list_timeline = (PullToRefresh) findViewById(R.id.list_timeline);
        // Pulling down refreshes every merged list, not just the first.
        list_timeline.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onUpdateList();
            }
        });
        list_timeline.setOnScrollListener(listener);
        findViewById(R.id.header).setOnClickListener(headerClickListener);

        findViewById(R.id.search).setOnClickListener(searchClickListener);
        findViewById(R.id.create).setOnClickListener(createClickListener);
        findViewById(R.id.home).setOnClickListener(homeClickListener);

        if (is_premium) {
            findViewById(R.id.ad).setVisibility(View.GONE);
        }
        filterView = new FilterView(this, findViewById(R.id.timeline_filter));
        filterView.setOnFilterChangedListener(new FilterView.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(ContentFilter contentFilter, String filterString) {
                applyFilter(contentFilter, filterString);
            }

            @Override
            public void onPhotoGallerySelected() {
            	// The gallery gets only the first list's DataList, even when several lists are
            	// merged.
            	ImageGalleryActivity.staticDataList = dataLists.get(0);
				Intent intent = new Intent(ListsTimeline.this, ImageGalleryActivity.class);
				startActivity(intent);
			}
        });
        newTweetsCounter = (TextView)findViewById(R.id.tweets_counter);
    }



    /**
     * list_ids stays null until the ids come from the intent or from callback; while it is null,
     * createMenuItems returns no items.
     */
    private long[] list_ids;
    /**
     * lists holds the TwitList records found in the database for list_ids; ids with no stored
     * record are skipped.
     */
    private ArrayList<TwitList> lists = new ArrayList<TwitList>();
    
    @Override
    public void create(Bundle savedInstanceState) {
        // There are two entry modes: an explicit id array, or a full name split at "/" whose
        // second and first parts go to getList in that order; with no current session nothing is
        // loaded.
        long[] ids = getIntent().getLongArrayExtra("com.handmark.tweetcaster.list_ids");
        if (ids != null) {
            list_ids = ids;
            displayData();
        } else {
    		String full_name = getIntent().getStringExtra("com.handmark.tweetcaster.list_full_name");
    		if (full_name != null) {
    			String[] pair = full_name.split("/");
    			if (Tweetcaster.kernel.getCurrentSession() != null) {
    				Tweetcaster.kernel.getCurrentSession().getList(null, pair[1], pair[0], null, true, this, callback);
    			}
    		}
    	}
    }

    
    /**
     * Receives a list resolved by name, turns its string id into a one-element list_ids and
     * continues as if the id had come from the intent; null data leaves the screen empty.
     */
    private final SessionBase.TwitSerivceCallbackResultData<TwitList> callback = new  SessionBase.TwitSerivceCallbackResultData<TwitList>() {

		@Override
		public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
			if (result.data != null) {
				list_ids = new long[]{Long.parseLong(result.data.id)};
				displayData();
			}
		}

    };
    
    private void displayData() {
        for (long list_id : list_ids) {
        	TwitList twlist = Tweetcaster.kernel.db.fetchList(list_id, 0);
        	if (twlist != null) {
        		lists.add(twlist);
        	}
        }
        
        // When no list is stored yet, only the first id is fetched; loadInfoList stores it and
        // calls displayData again, which then finds it and takes the display branch.
        if (lists.size() == 0 && list_ids.length > 0) {
        	loadInfoList(list_ids[0]);
        } else {        
			TextView textView1 = (TextView) findViewById(R.id.list_text);
	        // The header shows the full name for a single list and a generic label for several.
	        if (lists.size() == 1) {
	        	textView1.setText(lists.get(0).full_name);
	        } else {
	        	textView1.setText(R.string.multiple_lists);
	        }
	         
	        SessionPrivate session = Tweetcaster.kernel.getCurrentSession();
	
	        for (TwitList list : lists) {
	            // Each DataList is keyed by the current user's id and the list's id and backed by
	            // database storage.
	            DataList dataList = DataList.Factory.getListTimeline(
	        	        Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id), 
	        	        Long.parseLong(list.id), new DbTweetStorage(Tweetcaster.kernel.db), session);
	            dataList.name = list.full_name;
	            // dataListCallback redraws on every data change; onDestroy removes it again.
	            dataList.addEventsListener(dataListCallback);
	            dataLists.add(dataList);
	        }
	        timelineAdapter = new TimelineAdapter(this, null);
	        // With more than one id, automatic load-more in the adapter is turned off.
	        if (list_ids.length > 1) {
	        	timelineAdapter.auto_load_more = false;
	        }
	        list_timeline.setAdapter(timelineAdapter);
	        list_timeline.setOnItemClickListener(new TimelineClickHandler(this, dataLists.get(0), true));
	        list_timeline.getListView().setOnItemLongClickListener(new TimelineLongClickHandler(this));
	        // The key is the list ids joined by "_" in the order of lists, so lists 12 and 34 give
	        // "12_34", and the tweet marker key becomes "lists.12_34"; the same lists in another
	        // order get a separate saved position.
	        String identifer = lists.get(0).id;
	        for (int i=1; i<lists.size(); i++) {
	           identifer += "_" + lists.get(i).id;
	        }
            positionsHelper =  new SaveAndRestorePositionHelper(Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id),identifer);
            tweetMarkerHelper = new TweetMarkerHelper(this, "lists." + identifer);
	        // All lists start refreshing before displayNewData shows what fetchTweets returns at
	        // this point; results arrive later through updateCallback and dataListCallback.
	        for (DataList dataList : dataLists) {
	            dataList.refresh(this, updateCallback);
	        }
	        
	        displayNewData();
	        restoreTweetMarker();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are detached so the lists stop posting redraws into this activity;
        // timelineAdapter is still null if displayData never reached its display branch.
        for (DataList dataList : dataLists) {
            dataList.removeEventsListener(dataListCallback);
        }
        if (timelineAdapter != null) {
            timelineAdapter.Destroy();
        }
        list_timeline.setAdapter(null);
        super.onDestroy();
    }

    @Override
    ArrayList<MenuItemDetails> createMenuItems() {
        ArrayList<MenuItemDetails> items = new ArrayList<MenuItemDetails>();
        // No menu entries are offered until the list ids are known.
        if (list_ids != null) {
        	items.add(new MenuItemDetails(R.string.title_details, R.drawable.info_menu_icon, DETAILS));
	        items.add(new MenuItemDetails(R.string.title_refresh, R.drawable.ic_menu_refresh, UPDATE));
	        items.add(new MenuItemDetails(R.string.label_jump_to_top, R.drawable.ic_menu_jump_to_top, JUMP_TO_TOP));
        	items.add(new MenuItemDetails(R.string.smart_filter, R.drawable.ic_menu_filter, FILTER));
            // Colour coding is offered only for a single id that is already among the merged
            // lists, and only when the merged-lists indicator is enabled.
            if (list_ids.length == 1 && TimelineActivity.showMergedListsIndicator() && TimelineActivity.hasListInMergedLists(list_ids[0])) {
            	items.add(new MenuItemDetails(R.string.label_color_code_list, R.drawable.color_code_icon, COLOR_CODE_LISTS));
            }
            // The bookmark entry is offered only for exactly one loaded list, and its label and
            // action follow the list's current bookmark state.
            if (lists.size() == 1) {
            	boolean is_bookmarked = Tweetcaster.bookmarks.isListBookmarked(Long.parseLong(lists.get(0).id));
            	if (is_bookmarked) {
            		items.add(new MenuItemDetails(R.string.remove_bookmark, R.drawable.bookmark_menu_icon, REMOVE_BOOKMARK));            		
            	} else {
            		items.add(new MenuItemDetails(R.string.add_bookmark, R.drawable.bookmark_menu_icon, ADD_BOOKMARK));
            	}
            }
        }
        return items;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class adds its items first; these are appended with order 0.
        boolean result = super.onCreateOptionsMenu(menu);
        ArrayList<MenuItemDetails> items = createMenuItems();
        for (MenuItemDetails item : items) {
            menu.add(0, item.code, 0, item.textId).setIcon(item.icon);
        }
        return result;
    }

    @Override
    void mainMenuClick(int id) {
        switch (id) {
        case DETAILS:
            OnDetailsList();
            break;
        case UPDATE:
            onUpdateList();
            break;
        case FILTER:
            onTwitFilter();
            break;
        case JUMP_TO_TOP:
            jumpToTop();
            break;
        case COLOR_CODE_LISTS:
        	onColorCodeList();
        	break;
        case ADD_BOOKMARK:
        	// Adding a bookmark sends the list's and its owner's details for the current account
        	// to createPinList; removing goes through Tweetcaster.bookmarks by list id.
        	Account account = Tweetcaster.kernel.accountManager.getAccounts().getCurrentAccount();
        	TwitList list = lists.get(0);
	        Tweetcaster.tweetVisionClient.createPinList(account, list.id, list.name, list.slug, list.description, list.user.id, list.user.name, list.user.screen_name, list.user.description, list.user.profile_image_url);
        	break;
        	
        case REMOVE_BOOKMARK:
   			Tweetcaster.bookmarks.removeList(Long.parseLong(lists.get(0).id));
        	break;
        }        
    }
    
    private void OnDetailsList() {
        Intent intent = new Intent();
        intent.setClass(this, ListDetails.class);
        // Details always open the first id, even for merged lists.
        intent.putExtra("com.handmark.tweetcaster.list_id", list_ids[0]);
        startActivity(intent);
    }

    private void onUpdateList() {
        for(DataList dl : dataLists) {
        	dl.refresh(this, updateCallback, false);
        }
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request code 4545 triggers a redraw, and only while the
        // kernel exists.
        if (requestCode == 4545) {
            if (Tweetcaster.kernel != null) {
                if (resultCode == Activity.RESULT_OK) {
                    displayNewData();
                }
            }
        }
    }

    /**
     * Saves the viewport first so it can be restored after the redraw. Tweets from every list are
     * combined, sorted by TweetData's natural order, passed through Helper.removeDuplicates and
     * then filtered. Big thumbnails are used only under the MEDIA filter. Does nothing before
     * displayData has created the adapter.
     */
    public void displayNewData() {
    	savePosition();
        if (timelineAdapter != null) {
            ArrayList<TweetData> data = new ArrayList<TweetData>();
            for (DataList dataList : dataLists) {
                data.addAll(dataList.fetchTweets());
            }
            Collections.sort(data);
            data = Helper.removeDuplicates(data);
            timelineAdapter.displayNewData(FilterHelper.filter(data, this, contentFilter, filterString, true));
            timelineAdapter.displayBigThumbnails = contentFilter == ContentFilter.MEDIA;
            timelineAdapter.notifyDataSetChanged();            
            // When the list view is not shown yet, restoring is handed to runOnUiThread instead of
            // running here.
            if (list_timeline.isListViewShown()) {
            	restoreScrollPosition();
            } else {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                  restoreScrollPosition();
	                }
	            });
            }            
        }
    }

    private void onTwitFilter() {
        filterView.openFilter();
    }

    protected Dialog onCreateDialog(int id) {
        // This dialog id makes FilterView build the filter dialog; other ids go to the base class.
        if (id == 455799)
            return filterView.createDialog();
        return super.onCreateDialog(id);
    }

    private void applyFilter(ContentFilter contentFilter, String filterString) {
        this.contentFilter = contentFilter;
        this.filterString = filterString;
        this.displayNewData();
    }

    public void jumpToTop() {        
        if (list_timeline != null) {
            list_timeline.setSelection(0);
        }
        resetNewTweetsCounter();
    }

    private void updateNewTweetsCounter(int newTweets) { 
        newTweetsCount += newTweets;  
        displayNewTweetsCount();
    }
         
    private void resetNewTweetsCounter() {
        newTweetsCount = 0;
        displayNewTweetsCount();
    }
         
    /**
     * The count can only fall: it becomes the number of rows above the viewport when that is
     * smaller. For example, a count of 10 with 4 rows scrolled past becomes 4, and scrolling back
     * down never raises it.
     */
    private void decreaseNewTweetsCounter(int newTweets) {
        if (newTweets < newTweetsCount){
            newTweetsCount = newTweets;
            displayNewTweetsCount();
        }
    }
           
    /**
     * The badge is hidden at zero, but its text is updated either way.
     */
    private void displayNewTweetsCount(){        
        if (newTweetsCount == 0){
            newTweetsCounter.setVisibility(View.GONE);
        } else {
            newTweetsCounter.setVisibility(View.VISIBLE);
        }
        newTweetsCounter.setText(String.valueOf(newTweetsCount));
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        savePosition();
        saveTweetMarker();
    }
    
    private void savePosition() {
        // positionsHelper is created in the same display branch that fills dataLists, so a
        // non-empty dataLists means the helper exists.
        if(Tweetcaster.isHaveSession() && (dataLists.size() != 0)) {
              positionsHelper.savePosition(list_timeline);
        }
    }

    /**
     * Anchors on the saved bottom tweet when Helper reports the gap is opened from the bottom,
     * and on the top tweet otherwise.
     */
    protected void restoreScrollPosition() {
        PositionsData poss = positionsHelper.getSavedPositions(); 
        if (Helper.isGapOpenedFromBottom(this)) {
        	restoreScrollPosition(poss.bottomTweetId, poss.bottomTweetOffset);    
        } else {
        	restoreScrollPosition(poss.topTweetId, poss.topTweetOffset);    
        }
      }

    /**
     * Scrolls so the saved tweet sits at the saved pixel offset. Nothing happens when there is no
     * session, no lists, no adapter on the list view, an empty id, or a tweet that is not found or
     * is at row 0.
     */
    private void restoreScrollPosition(String tweeetId, int offset) {
      
           try{
                if(Tweetcaster.isHaveSession() && (dataLists.size() != 0) && (list_timeline.getListViewAdapter() != null)){
                     if ((tweeetId!=null) && !tweeetId.equals("")){
                         int pos = timelineAdapter.getPosition(tweeetId);
                          
                         if ((pos != -1) && (pos != 0)){
                              list_timeline.setSelectionFromTop(pos, offset);
                              System.out.println("position restored");
                         }
                     }   
                }             
           } catch (Throwable ex){
                ex.printStackTrace();  
                Helper.reportError(ex, null);             
           }
    }

    private void saveTweetMarker() {
        if (tweetMarkerHelper != null) {
            // On pause, the id of the top visible tweet is saved as the marker for this list key.
            tweetMarkerHelper.save(Tweetcaster.kernel.getCurrentSession(), getCurrentTweet());
        }
    }

    private void restoreTweetMarker() {
        if (tweetMarkerHelper != null) {
            // A restored marker id is passed to scrollToTweet, which highlights and scrolls to it.
            tweetMarkerHelper.restore(Tweetcaster.kernel.getCurrentSession(), new TweetMarkerHelper.RestoreCallback() {
                public void restore(String tweetId) {
                    scrollToTweet(tweetId);
                }
            });
        }
    }

    /**
     * Returns the id of the tweet in the first visible row, or null if the views are missing or
     * that row has no tweet.
     */
    public String getCurrentTweet(){
        String tweetId = null;
        if ((list_timeline !=  null) && (timelineAdapter != null)) {
             int posTop = list_timeline.getFirstVisiblePosition();
             TweetData tweet = timelineAdapter.getItem(posTop);
             if ((tweet != null) && (tweet.twit != null)) {
            	 tweetId = tweet.twit.id;
             }      
        }
        return tweetId;
    }

    public void scrollToTweet(final String tweet_id){
        if(!isFinishing() && (list_timeline != null) && (timelineAdapter != null)) runOnUiThread(new Runnable() {
            public void run() {
            	// The tweet is marked and the list redrawn before its position is looked up. The
            	// list scrolls only when the tweet is found, is not row 0 and is not already the
            	// first visible row.
            	timelineAdapter.marked_tweet = tweet_id;
            	timelineAdapter.notifyDataSetChanged();
            	int pos = timelineAdapter.getPositionEx(tweet_id); 
                              
            	if ((pos != -1) && (pos != 0) && (pos != list_timeline.getFirstVisiblePosition())) {
            		list_timeline.setSelection(pos);
            	}      
            }
        });    	
    }

    private void onColorCodeList() {
        TwitListOptionsDialogBuilder.colorCodeListClick(this, String.valueOf(list_ids[0]), null);    
	}

    private final BaseDataList.DataListCallback updateCallback = new BaseDataList.DataListCallback(){
        public void updateComplete(final int tweet_count) {
            // After a refresh, and unless the activity is finishing, the UI thread stops the pull
            // animation, adds the reported tweet count to the badge and restores the saved
            // position.
            if (!isFinishing()) runOnUiThread(new Runnable() {
                public void run() {
                    list_timeline.onRefreshComplete();
                    updateNewTweetsCounter(tweet_count);
                    restoreScrollPosition();
                }
            });
        }
    };

    private final BaseDataList.EventsListener dataListCallback = new BaseDataList.EventsListener() {
        // Any data change, whether from streaming or not, redraws the merged timeline on the UI
        // thread.
        public void onChange(boolean isAfterStreaming) {
            if (!isFinishing()) runOnUiThread(new Runnable() {
                public void run() {
                	displayNewData();
                }
            });
        }
    };

    private final AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener(){
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Counts the rows above the viewport: the first visible index, plus one when that row
            // is partly scrolled off. For example, first visible 3 with its top at -20px gives 4.
            int firstVisibleItem = view.getFirstVisiblePosition();
            if ((view.getChildAt(0)!=null) && (view.getChildAt(0).getTop() < 0)){
                decreaseNewTweetsCounter(firstVisibleItem + 1);
            } else {
                decreaseNewTweetsCounter(firstVisibleItem);
            }
        
        }
    };

    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The header opens list details only when exactly one list is shown.
        	if (lists.size() == 1) {
		        Intent intent = new Intent();
		        intent.setClass(ListsTimeline.this, ListDetails.class);
		        intent.putExtra("com.handmark.tweetcaster.list_id", Long.parseLong(lists.get(0).id));
		        startActivity(intent);
        	}
        }
    };

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null && Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ListsTimeline.this, TimelineActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ListsTimeline.this, Accounts.class);
                startActivity(intent);
            }
            // The activity finishes after either navigation target is started.
            finish();
        }
    };

    private final View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null  &&  Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ListsTimeline.this, NewTwitActivity.class);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Tweetcaster.kernel != null  &&  Tweetcaster.kernel.getCurrentSession() != null) {
                Intent intent = new Intent(ListsTimeline.this, SearchActivity.class);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Fetches one list by id. On success, its owner and the list are written to the database under
     * the current account id. Then, unless the activity is finishing, success reruns displayData
     * and failure closes the screen.
     */
    private void loadInfoList(long list_id) {
		SessionBase.TwitSerivceCallbackResultData<TwitList> list_callback =
			new SessionBase.TwitSerivceCallbackResultData<TwitList>() {

			@Override
			public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
				if (result.success) {
					long account_id = Tweetcaster.kernel.getCurrentSession().getAccountId();
					Tweetcaster.kernel.db.createOrUpdateUser(account_id, result.data.user);
					Tweetcaster.kernel.db.createOrUpdateList(result.data, account_id);
				}
				if (!isFinishing()) {
					if (result.success) {
						displayData();
					} else {
						finish();
					}
				}
			}
		};
		
		Tweetcaster.kernel.getCurrentSession().getList(list_id, null, null, null, true, this, list_callback);
	}
}
