/*
 * Tracks which ids are checked by storing only the exceptions to a default state. When
 * checkedDefault is false the sparse array holds checked ids, and when it is true it holds
 * unchecked ids. Every change reports the number of stored exceptions to the optional listener.
 */
package com.handmark.tweetcaster;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;

public class MarkedElementsHelper {

    public interface OnMarkedElementsChangedListener {
        public void onMarkedElementsChanged(int count);
    }

    private final LongSparseArray<Boolean> markedIds = new LongSparseArray<Boolean>();
    private final boolean checkedDefault;

    private OnMarkedElementsChangedListener markedChangedListener;

    public MarkedElementsHelper(boolean checkedDefault) {
        this.checkedDefault = checkedDefault;
    }

    public void setOnMarkedElementsChangedListener(OnMarkedElementsChangedListener markedChangedListener) {
        this.markedChangedListener = markedChangedListener;
    }

    /**
     * With checkedDefault true, an id absent from the array counts as checked.
     */
    public boolean isChecked(long id) {
        return checkedDefault
                ? markedIds.indexOfKey(id) < 0
                : markedIds.indexOfKey(id) >= 0;
    }

    public void setMark(long id, boolean checked) {
        if(checked) {
            if(checkedDefault) markedIds.remove(id);
            else markedIds.put(id, true);
        } else {
            if(checkedDefault) markedIds.put(id, true);
            else markedIds.remove(id);
        }
        if(markedChangedListener != null)
            markedChangedListener.onMarkedElementsChanged(markedIds.size());
    }

    /**
     * Returns the stored exceptions, which are the unchecked ids when checkedDefault is true.
     */
    public ArrayList<Long> getMarkedIds() {
        ArrayList<Long> markedIdsList = new ArrayList<Long>(markedIds.size());
        for(int i = 0; i < markedIds.size(); i++) {
            markedIdsList.add(markedIds.keyAt(i));
        }
        return markedIdsList;
    }

    /**
     * Resets every id to the default state.
     */
    public void unmarkAll() {
        markedIds.clear();
        if(markedChangedListener != null)
            markedChangedListener.onMarkedElementsChanged(markedIds.size());
    }

    /**
     * Replaces all stored ids with the given ones, read in the same sense as getMarkedIds; null
     * leaves none stored.
     */
    public void setMarks(ArrayList<Long> ids) {
        markedIds.clear();
        if(ids != null) {
            for (long id : ids) {
                markedIds.put(id, true);
            }
        }
        if(markedChangedListener != null)
            markedChangedListener.onMarkedElementsChanged(markedIds.size());
    }

}
