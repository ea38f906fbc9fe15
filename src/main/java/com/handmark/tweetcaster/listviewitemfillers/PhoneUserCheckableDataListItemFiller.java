/*
 * Adds multi-selection to the full user row. Each row shows a check box whose state lives in a
 * MarkedElementsHelper keyed by user id, not in the recycled view. Binding stores the user id on
 * the box and restores its checked state from the helper, and clicks write the new state back. The
 * public methods let the owning screen read, replace or clear the marked ids and listen for
 * changes.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.handmark.tweetcaster.MarkedElementsHelper;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;

public class PhoneUserCheckableDataListItemFiller extends PhoneUserFullDataListItemFiller	{

	@Override
	protected View inflateView(ViewGroup parent, DataListItem.User data) {
		View convertView = super.inflateView(parent, data);
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// The base layout's check box is only made visible and wired here. The listener is
		// attached once per inflated row and is not reattached on each bind.
		ViewHelper.setVisibleOrGone(viewHolder.check, true);
		
		viewHolder.check.setOnClickListener(checkboxClickListener);
		return convertView;
	}
	
	@Override
	protected void onBindDataToView(View convertView, DataListItem.User data) {
		super.onBindDataToView(convertView, data);
		TwitUser user = data.user;
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// Hides the follow button that the parent bind may just have shown, so these rows offer
		// selection only.
		ViewHelper.setVisibleOrGone(viewHolder.followButton, false);
		
		// The click listener reads the id from this tag, so the tag must be refreshed on every
		// bind of a recycled row.
		viewHolder.check.setTag(user.id);
		viewHolder.check.setChecked(markedElementsHelper.isChecked(user.id));
	}
	
	private final View.OnClickListener checkboxClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Records the box's state after the click has already toggled it, keyed by the id
			// stored at bind time.
			markedElementsHelper.setMark((Long)v.getTag(), ((CheckBox)v).isChecked());
		}
	};
	
	private final MarkedElementsHelper markedElementsHelper;

	public PhoneUserCheckableDataListItemFiller(FragmentActivity activity, boolean checkedDefault) {
		// Passes a null follow listener, which is harmless because the follow button is hidden on
		// every bind.
		super(activity, null);
		markedElementsHelper = new MarkedElementsHelper(checkedDefault);
	}

	public void setOnMarkedElementsChangedListener(MarkedElementsHelper.OnMarkedElementsChangedListener listener) {
		markedElementsHelper.setOnMarkedElementsChangedListener(listener);
	}
	
	public ArrayList<Long> getMarkedUserIds() {
		return markedElementsHelper.getMarkedIds();
	}

	public void unmarkAll() {
		markedElementsHelper.unmarkAll();
	}

	public void setMarks(ArrayList<Long> marks) {
		markedElementsHelper.setMarks(marks);
	}
}
