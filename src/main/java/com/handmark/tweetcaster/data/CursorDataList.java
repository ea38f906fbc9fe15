/*
 * Loads a DataList page by page using string cursors returned by each load. It starts at "-1",
 * stores the cursor each successful load returns, and reports that no more can be loaded once that
 * cursor is "0". Subclasses supply the actual loadData call.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;

import java.util.ArrayList;

public abstract class CursorDataList<T> extends DataList<T> {

    private String next_cursor = "-1";

    @Override()
    public void onInvalidate() {
        // new String makes an object distinct from any earlier "-1". Because of that, the identity
        // check in the callback also rejects a load started before invalidation at the first
        // cursor.
        next_cursor = new String("-1");
    }

    @Override
    public final void onFireLoadNextData(Activity activity) {
        final String cursor = next_cursor;

        loadData(next_cursor, activity, new SessionBase.TwitSerivceCallbackResultData2<ArrayList<T>, String>() {
            @Override
            public void ready(SessionBase.TwitSerivceResultData2<ArrayList<T>, String> data) {
                // ignore results of a load started before the list was invalidated
                if (cursor == next_cursor) {
                    if (data.success) {

                        next_cursor = data.data2;
                        // A returned cursor of "0" gives 0, meaning no more to load; any other
                        // cursor gives 1.
                        int canLoadMore = !"0".equals(next_cursor) ? 1 : 0;

                        updateData(data.data1, canLoadMore);
                    } else {
                        updateError(data.error);
                    }
                }
            }
        });
    }

    abstract void loadData(String cursor, Activity activity,
            SessionBase.TwitSerivceCallbackResultData2<ArrayList<T>, String> callback);
}
