/*
 * Turns Trend items into list rows for the trends screens. The viewType code passed to the
 * constructor chooses which layout is inflated. Each row shows the trend name, and a tweet volume
 * counter when the layout has one. Only TABLET rows mark the trend named by setSelectedTrend as
 * activated.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.twitapi.TwitTrend;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TrendsAdapter extends BaseDataListItemsAdapter {
    /**
     * Layout codes for the viewType argument; any other code inflates nothing, and a null row
     * would then fail at the text lookup.
     */
    public static final int PHONE = 10;
    public static final int TABLET = 20;
    public static final int TABLET_DASH = 30;
    public static final int TABLET_EXPLORE = 40;

    private final int viewType;
    private String selectedTrend = null;

    public TrendsAdapter(final FragmentActivity activity, final int viewType) {
        super(activity);
        this.viewType = viewType;
    }

    /**
     * The dataset change is announced so visible rows redraw their activated state against the new
     * name.
     */
    public void setSelectedTrend(String selectedTrend) {
        this.selectedTrend = selectedTrend;
        notifyDataSetChanged();
    }

    @Override
    protected long getNormalItemId(final int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    protected int getNormalItemViewType(final int position) {
        // Every trend row reports the same single view type, so any recycled row already has the
        // layout this adapter's viewType inflates.
        return 3;
    }

    @Override
    protected int getNormalViewTypeCount() {
        return 1;
    }

    @Override
    protected boolean isNormalViewEnabled(final int position) {
        return true;
    }

    @Override
    protected View getNormalView(final int position, final View row, final ViewGroup parent) {
        final DataListItem item = getItem(position);
        if (item instanceof DataListItem.Trend) {
            final TwitTrend trend = ((DataListItem.Trend) item).trend;
            View view = row;
            // A recycled row is reused as is; inflation happens only when there is none.
            if (view == null) {
                switch (viewType) {
                    case PHONE:
                        view = getActivity().getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
                        break;
                    case TABLET:
                        view = getActivity().getLayoutInflater().inflate(R.layout.tablet_left_menu_list_item, parent, false);
                        break;
                    case TABLET_DASH:
                        view = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_simple_list_item, parent, false);
                        break;
                    case TABLET_EXPLORE:
                        view = getActivity().getLayoutInflater().inflate(R.layout.tablet_list_item_text_and_counter, parent, false);
                        break;
                }
            }
            ((TextView) view.findViewById(R.id.text)).setText(trend.name);
            final TextView counter = (TextView) view.findViewById(R.id.counter);
            // Layouts without a counter view skip this step. The counter is hidden unless the
            // volume is positive; for example, a volume of 0 hides it.
            if (counter != null) {
                counter.setText(String.valueOf(trend.tweet_volume));
                ViewHelper.setVisibleOrGone(counter, trend.tweet_volume > 0);
            }
            // Selection highlighting applies only to the TABLET layout; a null selectedTrend
            // activates no row.
            if (viewType == TABLET) {
                view.setActivated(trend.name.equals(selectedTrend));
            }
            return view;
        } else {
            // Items that are not trends get back the row they were given, which may be null.
            return row;
        }
    }
}
