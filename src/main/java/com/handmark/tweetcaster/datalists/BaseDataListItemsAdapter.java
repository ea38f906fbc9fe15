/*
 * Adapts a flat list of DataListItem rows to an Android list view. It draws the shared loading,
 * error and empty rows itself and hands every other row to subclasses. Each position's type comes
 * from the item's class in getItemViewType, and getItemId, isEnabled and getView all switch on
 * that type, so the service types 0 to 2 and their fixed negative ids stay consistent. setData
 * replaces all rows at once, and drawing a load-next loading row asks its data list to load the
 * next page.
 */
package com.handmark.tweetcaster.datalists;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitExceptionNetworkError;
import com.handmark.tweetcaster.twitapi.TwitExceptionProtocolError;
import com.handmark.tweetcaster.twitapi.TwitExceptionRateLimitError;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class BaseDataListItemsAdapter extends BaseAdapter {
    // Позиции с этими типами не должны попадать в getNormalView()
    private static final int ITEM_TYPE_LOADING = 0;
    private static final int ITEM_TYPE_ERROR = 1;
    private static final int ITEM_TYPE_EMPTY = 2;

    /**
     * Formats the rate-limit reset time as hour, minute and am/pm marker in the US locale; one
     * instance is shared by all adapters.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa", Locale.US);

    /**
     * The %s receives the reset time formatted by sdf.
     */
    private static final String rateLimitMessage = "You have hit Twitter's limit for performing this type of action. Please try again after approximately %s.";
    private static final String protocolErrorMesssage = "A protocol error has occurred. %s";
    private static final String networkErrorMessage = "A network error has occurred. %s";

    // Количество базовых типов вьюх (загрузка, ошибка, пусто)
    protected static final int BASE_VIEW_TYPES_COUNT = 3;

    // Id служебных элементов
    private final static long ITEM_TYPE_LOADING_ID = -1000L;
    private final static long ITEM_TYPE_ERROR_ID = -1001L;
    private final static long ITEM_TYPE_EMPTY_ID = -1002L;

    /**
     * Rows owned by the adapter; setData clears it and copies the elements in, so the caller's
     * list object itself is not kept.
     */
    private final ArrayList<DataListItem> data = new ArrayList<DataListItem>();
    private final FragmentActivity activity;

    public BaseDataListItemsAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    protected final FragmentActivity getActivity() {
        return activity;
    }

    protected final ArrayList<DataListItem> getData() {
        return data;
    }

    /**
     * True for any id other than the three service ids, so a subclass id equal to -1000, -1001 or
     * -1002 would be taken for a service row.
     */
    public boolean isNormalItemId(long id) {
        return id != ITEM_TYPE_ERROR_ID && id != ITEM_TYPE_LOADING_ID && id != ITEM_TYPE_EMPTY_ID;
    }

    /**
     * A null argument just empties the list; either way observers are notified, so the list
     * redraws even when nothing changed.
     */
    public final void setData(ArrayList<? extends DataListItem> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }

        notifyDataSetChanged();
    }

    // Текст для пустого элемента
    private String emptyText = null;

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public final int getCount() {
        return data.size();
    }

    @Override
    public final DataListItem getItem(int position) {
        // Out-of-range positions give null, which fails every instanceof check in getItemViewType
        // and falls through to the subclass type.
        return position < data.size() && position >= 0 ? data.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Service rows get fixed negative ids so that, with hasStableIds true, the list keeps
        // recognizing the same loading or error row across data changes; data rows use subclass
        // ids.
        int type = getItemViewType(position);

        switch (type) {
            case ITEM_TYPE_LOADING:
                return ITEM_TYPE_LOADING_ID;
            case ITEM_TYPE_ERROR:
                return ITEM_TYPE_ERROR_ID;
            case ITEM_TYPE_EMPTY:
                return ITEM_TYPE_EMPTY_ID;
            default:
                return getNormalItemId(position);
        }
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Loading and empty rows can't be clicked, error rows can, and data rows are left to the
        // subclass.
        final int type = getItemViewType(position);
        switch (type) {
            case ITEM_TYPE_LOADING:
            case ITEM_TYPE_EMPTY:
                return false;
            case ITEM_TYPE_ERROR:
                return true;
            default:
                return isNormalViewEnabled(position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The type is chosen by the item's class in this order; e.g. LoadNextLoading and
        // GapLoading are both Loading and map to 0, and RefreshError maps to 1.
        final DataListItem item = getItem(position);
        if (item instanceof DataListItem.Loading) {
            return ITEM_TYPE_LOADING;
        }
        if (item instanceof DataListItem.Error) {
            return ITEM_TYPE_ERROR;
        }
        if (item instanceof DataListItem.Empty) {
            return ITEM_TYPE_EMPTY;
        }

        return getNormalItemViewType(position);
    }

    /**
     * Must return BASE_VIEW_TYPES_COUNT or more: a result of 0, 1 or 2 would be handled as a
     * loading, error or empty row by getItemId, isEnabled and getView.
     */
    protected abstract int getNormalItemViewType(int position);

    @Override
    public final int getViewTypeCount() {
        // E.g. a subclass with 2 row kinds gives 5 types in all, so its own types should be 3 and
        // 4.
        return BASE_VIEW_TYPES_COUNT + getNormalViewTypeCount();
    }

    protected abstract int getNormalViewTypeCount();

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        switch (type) {
            case ITEM_TYPE_LOADING: {
                // The TextView is stored in the tag once per inflated view, so recycled views skip
                // the lookup.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_loading, parent, false);
                    convertView.setTag(convertView.findViewById(R.id.text0));
                }

                String text = getActivity().getString(R.string.label_loading_long);
                DataListItem.Loading data = (DataListItem.Loading) getItem(position);
                // Only load-next rows carry a description, appended after the generic loading
                // label with a space between.
                if (data instanceof DataListItem.LoadNextLoading) {
                    DataListItem.LoadNextLoading loadNextData = (DataListItem.LoadNextLoading) data;
                    if (loadNextData.description != null) {
                        text += " " + loadNextData.description;
                    }
                }

                ((TextView) convertView.getTag()).setText(text);

                // Binding the load-next row is what triggers the next page, so this runs every
                // time the row is drawn; refresh and gap loading rows only show text.
                if (data instanceof DataListItem.LoadNextLoading) {
                    ((DataListItem.LoadNextLoading) data).dataList.loadNext();
                }

                return convertView;
            }

            case ITEM_TYPE_ERROR: {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_error, parent, false);
                    convertView.setTag(convertView.findViewById(R.id.additionalInfo));
                }

                final TextView additionalInfoView = (TextView) convertView.getTag();
                final DataListItem.Error itemError = (DataListItem.Error) getItem(position);
                // The item's error may be null, in which case the detail line is hidden.
                final TwitException error = itemError != null ? itemError.error : null;
                ViewHelper.setVisibleOrGone(additionalInfoView, error != null);

                if (error != null) {
                    if (error instanceof TwitExceptionRateLimitError) {
                        final TwitExceptionRateLimitError rateLimitError = (TwitExceptionRateLimitError) error;
                        // reset is multiplied by 1000, so it is read as seconds since the epoch
                        // and converted to milliseconds for Date.
                        additionalInfoView.setText(String.format(rateLimitMessage, sdf.format(new Date(rateLimitError.reset * 1000L))));
                    } else if (error instanceof TwitExceptionProtocolError) {
                        additionalInfoView.setText(String.format(protocolErrorMesssage, error.getMessage()));
                    } else if (error instanceof TwitExceptionNetworkError) {
                        additionalInfoView.setText(String.format(networkErrorMessage, error.getMessage()));
                    } else {
                        // Exception types other than these three show no detail line, although it
                        // was made visible above.
                        ViewHelper.setVisibleOrGone(additionalInfoView, false);
                    }
                }

                return convertView;
            }

            case ITEM_TYPE_EMPTY: {
                // The empty layout's root is cast to TextView, so that layout must be a single
                // TextView.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_empty, parent, false);
                }

                if (emptyText != null) {
                    ((TextView) convertView).setText(emptyText);
                }

                return convertView;
            }

            default: {
                // Any type outside 0 to 2 is a data row.
                return getNormalView(position, convertView, parent);
            }
        }
    }

    // Отдаёт id обычного элемента
    protected abstract long getNormalItemId(int position);

    // Возвращает вьюху для обычного типа элемента
    protected abstract View getNormalView(int position, View convertView, ViewGroup parent);

    // Доступен ли обычный (отличный от лоадинга, ошибки, ...) элемент для нажатия
    protected abstract boolean isNormalViewEnabled(int position);
}
