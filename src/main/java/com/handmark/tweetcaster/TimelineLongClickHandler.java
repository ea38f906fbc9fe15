/*
 * A long press on a gap or error row shows a two-choice menu for which end of the gap to fill. The
 * choice is stored in Tweetcaster.position_override, and then the gap is loaded. Any other row
 * returns false, so the press is not consumed.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.dialogs.MenuDialog;

import java.util.ArrayList;

public class TimelineLongClickHandler implements AdapterView.OnItemLongClickListener
{
	private final Activity activity;

	public TimelineLongClickHandler(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Unlike the click handler, this has no null check and no catch; it assumes the item is a
		// non-null TweetData.
		final TweetData data = (TweetData) (parent.getAdapter()).getItem(position);
		if (data.status == ItemStatus.ERROR || data.status == ItemStatus.BREAK)
		{
			ArrayList<MenuItemDetails> list = new ArrayList<MenuItemDetails>();
			
			list.add(new MenuItemDetails(R.string.fill_from_bottom_of_gap, R.drawable.fill_from_bottom_of_gap, 0));
			list.add(new MenuItemDetails(R.string.fill_from_top_of_gap, R.drawable.fill_from_top_of_gap, 1));
			
			new MenuDialog.Builder(activity)
			.setItems(list)
			.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(MenuItemDetails item)
				{
					// Codes 0 and 1 match the two entries above. Any other code leaves the
					// override unchanged.
					switch (item.code)
					{
						case 0:
							Tweetcaster.position_override = "bottom";
							break;
						case 1:
							Tweetcaster.position_override = "top";
							break;
					}

					// A gap row with no tweet uses 0 as its id.
					long gap_id;
					if (data.twit == null) {
						gap_id = 0;
					} else {
						gap_id = data.twit.id;
					}
					data.dataList.loadGap(gap_id, activity, null);
					
				}
			})
			.show();
			
			// Returning true consumes the long press.
			return true;
		}
		return false;
	}
}
