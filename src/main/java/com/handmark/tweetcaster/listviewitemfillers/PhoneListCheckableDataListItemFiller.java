/*
 * Adds a checkbox to each Twitter-list row and tracks the checked list ids in a
 * MarkedElementsHelper. Inflation makes the checkbox visible and attaches one shared click
 * listener to it. Each bind stores the row's list id on the checkbox tag and restores its checked
 * state from the helper, so recycled rows show the right state. Callers can seed the checked ids,
 * read them back and listen for changes.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.handmark.tweetcaster.MarkedElementsHelper;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class PhoneListCheckableDataListItemFiller extends PhoneListDataListItemFiller {
    private final MarkedElementsHelper markedElementsHelper = new MarkedElementsHelper(false);
    /**
     * Reads the list id from the checkbox tag, which onBindDataToView sets on every bind, so a
     * click always marks the list currently shown in that row.
     */
    private final View.OnClickListener checkboxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            markedElementsHelper.setMark((Long) v.getTag(), ((CheckBox) v).isChecked());
        }
    };

    public PhoneListCheckableDataListItemFiller(FragmentActivity activity) {
        super(activity);
    }

    public void setOnMarkedElementsChangedListener(MarkedElementsHelper.OnMarkedElementsChangedListener listener) {
        markedElementsHelper.setOnMarkedElementsChangedListener(listener);
    }

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.List data) {
        View result = super.inflateView(parent, data);
        ViewHolder viewHolder = (ViewHolder) result.getTag();
        viewHolder.check.setOnClickListener(checkboxClick);
        ViewHelper.setVisibleOrGone(viewHolder.check, true);
        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.List data) {
        super.onBindDataToView(convertView, data);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.check.setTag(data.list.id);
        // The checked state comes from the helper rather than the recycled checkbox, so a reused
        // row does not keep the previous list's tick.
        viewHolder.check.setChecked(markedElementsHelper.isChecked(data.list.id));
    }

    public void setCheckedLists(ArrayList<Long> checkedIds) {
        markedElementsHelper.setMarks(checkedIds);
    }

    public ArrayList<Long> getCheckedLists() {
        return markedElementsHelper.getMarkedIds();
    }
}
