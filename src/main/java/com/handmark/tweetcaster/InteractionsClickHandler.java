/*
 * Handles taps on rows of the interactions list. An error row retries loading, a mention or reply
 * row opens the tweet action menu through TimelineClickHelper, and a favorited row opens favstar
 * for the first favorited tweet. The helper reports favorite changes and delete commands back
 * through the callback, which updates the data list and tells it to fire its change event.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

public class InteractionsClickHandler implements AdapterView.OnItemClickListener {
	private Activity mContext;
    private DataList dataList;
    private TimelineClickHelper clickHelper;

	public InteractionsClickHandler(Activity c, DataList d, boolean show_zip) {
		mContext = c;
        dataList = d;
        // The callback field is already set here, because field initializers run before the
        // constructor body.
        clickHelper = new TimelineClickHelper(mContext, show_zip, callback);
	}

    TimelineClickHelper.Callback callback = new TimelineClickHelper.Callback() {
            public void onFavoriteChanged() {
                if (dataList != null) dataList.fireOnChange();
            }

            // Deletion only removes the tweet from the local timeline and fires a change. The
            // result callback is not invoked here.
            public void onDeleteCommand(long twitId, Session.SessionCallback<Void> res) {
                if (dataList != null) {
                    dataList.deleteTweetFromTimeline(twitId);
                    dataList.fireOnChange();
                }
            }
    };

	public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        try {
            InteractionsAdapter adapter = (InteractionsAdapter)parent.getAdapter();
            // The list's adapter must be an InteractionsAdapter. A null row from getItem ends in
            // the catch below.
            SuperData<AboutMe> data = adapter.getItem(position);

            // Error rows retry the load, and loading rows ignore taps.
            if (data.type == ItemStatus.ERROR) {
                data.dataList.loadMore(mContext, null, true);
            } else if (data.type != ItemStatus.LOADING) {
                if (data.type == ItemStatus.NORMAL || data.type == ItemStatus.MY_TWEET) {
                    final TwitStatus item;

                    // Picks the same tweet as the adapter does: the first target object for a
                    // mention, the first target for a reply, and nothing for other actions.
                    if (data.data.action.equals("mention")) {
                        item = data.data.target_objects.get(0);
                    } else if (data.data.action.equals("reply")) {
                        item = data.data.targets.get(0);
                    } else item = null;

                    if (item == null) return;

                    clickHelper.displayMenu(item);
                }

                if (data.type == ItemStatus.FAVORITED_YOU) {
                    TwitStatus ts = null;
                    if (data.data.targets.size() > 0) {
                        ts = data.data.targets.get(0);
                    }

                    if (ts != null) {
                        TwitActionsHelper.favstar(mContext, ts.id);
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Helper.reportError(th, null);
        }

    }
}
