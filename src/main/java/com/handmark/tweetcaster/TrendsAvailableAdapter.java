/*
 * Turns TrendsPlace items into rows for the location picker. The viewType code passed to the
 * constructor selects the layout. PHONE rows show the name plus an arrow when the place has
 * children; TABLET rows show only the name.
 */
package com.handmark.tweetcaster;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TrendsAvailableAdapter extends BaseDataListItemsAdapter {
    public static final int PHONE = 10;
    public static final int TABLET = 20;

    private final int viewType;

    public TrendsAvailableAdapter(final FragmentActivity activity, final int viewType) {
        super(activity);
        this.viewType = viewType;
    }

    @Override
    protected long getNormalItemId(final int position) {
        // The position doubles as the id, so ids change when the list is filtered or resorted.
        return position;
    }

    @Override
    protected int getNormalItemViewType(final int position) {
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
        if (item instanceof DataListItem.TrendsPlace) {
            DataListItem.TrendsPlace place = (DataListItem.TrendsPlace) item;
            View view = row;

            // Both layouts inflate only when no row is recycled; an unknown viewType returns the
            // row unchanged, which may be null.
            switch (viewType) {
                case PHONE:
                    if (view == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.trends_available_item, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.name)).setText(place.trendsAvailable.name);
                    // The arrow matches the hasChildrens check the picker uses to decide whether
                    // tapping drills down or selects.
                    ViewHelper.setVisibleOrGone(view.findViewById(R.id.arrow), place.hasChildrens);
                    break;
                case TABLET:
                    if (view == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.tablet_trends_place_item, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.name)).setText(place.trendsAvailable.name);
                    break;
            }

            return view;
        } else {
            // Items that are not places get back the row they were given.
            return row;
        }
    }
}
