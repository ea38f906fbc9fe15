/*
 * Handles taps and long presses on a phone tweet list and tracks which end of a gap to fill. A tap
 * on a gap reloads it using the direction from preferences, while a long press on a gap lets the
 * user pick the direction for that load. The choice is kept in a field and exposed by
 * isFillGapFromBottom().
 */
package com.handmark.tweetcaster.listeners;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.tweetcaster.CenteredPopupMenu;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.ZipActivity;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.preference.AppPreferences;

public class TweetsListViewItemClickListener extends BaseDataListItemsClickListener
        implements AdapterView.OnItemLongClickListener {

    /**
     * True when a gap is to be filled from its bottom; set before each loadGap call, either from
     * preferences or from the long-press menu.
     */
    private boolean isFillGapFromBottom;
    /**
     * Passed to the tweet menu; false until setCanDeleteTweet is called.
     */
    private boolean canDeleteTweet = false;
    private final FragmentActivity activity;

    public TweetsListViewItemClickListener(FragmentActivity activity) {
        this.activity = activity;
        setFillGapOptionFromPreferences();
    }

    public void setCanDeleteTweet(boolean value) {
        this.canDeleteTweet = value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);

        if (item instanceof DataListItem.Gap) {
            DataListItem.Gap gap = (DataListItem.Gap) item;
            // Re-reading preferences discards any direction picked by an earlier long press, so a
            // plain tap uses the stored setting.
            setFillGapOptionFromPreferences();
            gap.dataList.loadGap(gap.gapId);
        } else if (item instanceof DataListItem.GapError) {
            DataListItem.GapError gap = (DataListItem.GapError) item;
            setFillGapOptionFromPreferences();
            gap.dataList.loadGap(gap.gapId);
        } else if (item instanceof DataListItem.Tweet) {
            TweetActionsHelper.showMenuPhone(activity, view, ((DataListItem.Tweet) item).tweet, canDeleteTweet);
        } else if (item instanceof DataListItem.Zip) {
            activity.startActivity(new Intent(activity, ZipActivity.class));
        } else if (item instanceof DataListItem.LoadMoreForSearch) {
            ((DataListItem.LoadMoreForSearch) item).dataList.loadNext();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isActionPerformed = false;
        Object item = parent.getAdapter().getItem(position);

        // Only gap rows react to a long press; for other rows false is returned and the event
        // stays unhandled.
        if (item instanceof DataListItem.Gap) {
            final DataListItem.Gap gap = (DataListItem.Gap) item;
            CenteredPopupMenu popupMenu = new CenteredPopupMenu(activity, view);
            popupMenu.inflate(R.menu.fill_gap);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Any menu entry other than the bottom one means filling from the top, and the
                    // flag is set before loadGap is called.
                    isFillGapFromBottom = item.getItemId() == R.id.menu_fill_gap_bottom;
                    gap.dataList.loadGap(gap.gapId);
                    return true;
                }
            });
            popupMenu.show();

            isActionPerformed = true;
        }

        return isActionPerformed;
    }

    public boolean isFillGapFromBottom() {
        return isFillGapFromBottom;
    }

    private void setFillGapOptionFromPreferences() {
        // With no stored value the default "bottom" gives true; any stored value other than
        // "bottom" gives false.
        isFillGapFromBottom = AppPreferences.getString(R.string.key_open_gaps, "bottom").equals("bottom");
    }
}
