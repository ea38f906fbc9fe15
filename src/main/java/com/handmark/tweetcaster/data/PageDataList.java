/*
 * Loads a DataList page by page, starting at page 1. Each successful load moves to the next page
 * and decides from the size of the result whether more can be loaded. Invalidating resets the page
 * and bumps a generation counter so that callbacks from older loads are ignored.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;

import java.util.ArrayList;

public abstract class PageDataList<T> extends DataList<T> {

    private boolean dontLoadMore = false;
    private int next_page = 1;
    /**
     * Needed because the page number alone cannot detect a stale load: after invalidation it
     * returns to 1, so a page-1 load started earlier would otherwise match.
     */
    private int generation = 0;
    protected int PER_PAGE = 20;

    @Override()
    public void onInvalidate() {
        next_page = 1;
        ++generation;
    }

    @Override
    protected void onFireLoadNextData(Activity activity) {
        final int cursor = next_page;
        final int gen = generation;
        
        loadData(next_page, activity, new SessionBase.TwitSerivceCallbackResultData<ArrayList<T>>() {
            @Override
            public void ready(SessionBase.TwitSerivceResultData<ArrayList<T>> data) {
                // ignore results of a load started before the list was invalidated
                if (cursor == next_page && gen == generation) {
                    if (data.success) {
                        ++next_page;
                        // More is offered only when a page holds over half of PER_PAGE: with 20,
                        // 11 items give 1 and 10 give 0. dontLoadMore forces 0.
                        int canLoadMore = !dontLoadMore && data.data.size() > PER_PAGE / 2 ? 1 : 0;

                        updateData(data.data, canLoadMore);
                        
                    } else {
                        updateError(data.error);
                    }
                }
            }
        });
    }

    /**
     * One-way switch; nothing here turns it back off.
     */
    public void dontLoadMore() {
        this.dontLoadMore = true;
    }
    
    /**
     * Changes the size threshold that decides whether further pages are offered.
     */
    public void setPerPage(int per_page) {
        this.PER_PAGE = per_page;
    }
    
    abstract void loadData(Integer page, Activity activity,
            SessionBase.TwitSerivceCallbackResultData<ArrayList<T>> callback);
}
