/*
 * Routes taps on timeline rows by the row's ItemStatus. Gap and error rows load the gap, load-more
 * rows fetch more items, and zipper rows open ZipActivity for a result. Any other row with a tweet
 * opens the option menu that TimelineClickHelper builds. The optional BaseDataList is used only by
 * the callback handed to that helper, so favorite and delete actions redraw that list.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.utils.Helper;

class TimelineClickHandler implements AdapterView.OnItemClickListener {
	
    private Activity mContext;
    private BaseDataList dataList;
    private TimelineClickHelper clickHelper;


    /**
     * With no data list, favorite and delete actions from the menu refresh nothing, and the zip
     * entry is shown.
     */
    public TimelineClickHandler(Activity context) {
        this(context, null, true);
    }

    public TimelineClickHandler(Activity context, BaseDataList dataList, boolean show_zip) {
        mContext = context;
        this.dataList = dataList;
        
        clickHelper = new TimelineClickHelper(mContext, show_zip, callback);
    }
    
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor passes it to the helper.
     */
    TimelineClickHelper.Callback callback = new TimelineClickHelper.Callback() {

		@Override
		public void onFavoriteChanged() {
			if (dataList != null) {
				dataList.fireOnChange();
			}
		}

		@Override
		public void onDeleteCommand(long twitId, Session.SessionCallback<Void> res) {
			// Removing a tweet needs the DataList subtype; any other BaseDataList is left
			// untouched. The session callback argument is ignored.
			if (dataList != null && dataList instanceof DataList) {
				((DataList) dataList).deleteTweetFromTimeline(twitId);
				dataList.fireOnChange();
			}
		}
		
	};
    
    
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The cast assumes every adapter item is a TweetData. Any other type throws, and the
            // catch below handles it.
            TweetData data = (TweetData) (parent.getAdapter()).getItem(position);
            if (data != null) {
                if (data.status == ItemStatus.ERROR || data.status == ItemStatus.BREAK) {
                	// Sets the shared gap-fill position before loadGap runs. The long-click menu
                	// sets the same static to "top" or "bottom" instead.
                	Tweetcaster.position_override = Helper.getBefaultOpenGapFrom(mContext); 
                	// A gap row with no tweet passes 0 as its id.
                	data.dataList.loadGap(data.twit==null?0:data.twit.id, mContext, null);
                    
                } else if (data.status == ItemStatus.LOAD_MORE) {
                    data.dataList.loadMore(mContext, null, true);
                } else if (data.status == ItemStatus.LOADING) {
                    // nothing to do while the item is loading
                } else if (data.status == ItemStatus.ZIPPER) {
                	Intent intent = new Intent();
                	intent.putExtra("zip_mode", 2);
                	intent.setClass(mContext, ZipActivity.class);
                	// Request code 4545 identifies this launch when the result returns to the
                	// activity.
                	mContext.startActivityForResult(intent, 4545);
                } else if (data.twit != null) {
                	clickHelper.displayMenu(data.twit);
                }
            }
        } catch (Throwable t) {
            // Catches any Throwable, including a failed cast, so a bad row is logged and reported
            // instead of crashing the list.
            t.printStackTrace();
            Helper.reportError(t, null);
        }
    }

	

	
}
