/*
 * Adapts a list of DataListItem objects for a ListView, giving placeholder rows (loading, error,
 * empty) and in-feed ad rows their own built-in views and handing every other row to the subclass
 * through the getNormal* and isNormalViewEnabled hooks. Data enters through setDataListItem, which
 * also asks InfeedAdHandler to insert or restore ad items, or through setData, which copies the
 * list as given. getItemViewType sorts each row by the class of its item, and getItemId, isEnabled
 * and getView all switch on that result. The adapter registers itself as attach listener on each
 * returned view so the handler can attach and detach ads, and onResume, onPause and onDestroy
 * forward the host's lifecycle to the same handler.
 */
package com.handmark.tweetcaster.datalists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.handmark.tweetcaster.InfeedAdHandler;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitExceptionNetworkError;
import com.handmark.tweetcaster.twitapi.TwitExceptionProtocolError;
import com.handmark.tweetcaster.twitapi.TwitExceptionRateLimitError;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.LogHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Basic {@link BaseAdapter} for data lists with loading, error, empty and in-feed ad items.
 */
public abstract class BaseDataWithAdsListViewAdapter extends BaseAdapter implements View.OnAttachStateChangeListener {

    /**
     * Types 0 to 3 are reserved for the built-in rows; since ListView needs every type below
     * getViewTypeCount, the subclass's normal types must lie in 4 up to 4 plus its normal count,
     * minus one, to avoid clashing.
     */
    private static final int ITEM_TYPE_LOADING = 0;
    private static final int ITEM_TYPE_ERROR = 1;
    private static final int ITEM_TYPE_EMPTY = 2;
    private static final int ITEM_TYPE_AD = 3;

    /**
     * Formats the rate-limit reset time as hour, minute and am/pm marker in the US locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa", Locale.US);
    /**
     * The adapter's own copy of the rows; both setters replace its content, so callers may keep
     * changing their lists afterwards.
     */
    private final ArrayList<DataListItem> data = new ArrayList<>();
    private final FragmentActivity activity;
    /**
     * Null leaves whatever text the empty-row layout itself shows.
     */
    private String emptyText = null;
    private final InfeedAdHandler infeedAdHandler = new InfeedAdHandler();

    protected BaseDataWithAdsListViewAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    protected final FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Sets adapter to use specified data.
     * Copies the items into the adapter's list and, for non-premium users, adds in-feed ads.
     */
    public final void setDataListItem(ArrayList<DataListItem> list) {
        boolean isSameThemeApplied = AppPreferences.getPreviousThemeType().equals(AppPreferences.getIntegerThemeType());
        // Ad items must be taken from the old rows before they are cleared, otherwise they would
        // be lost.
        infeedAdHandler.cacheAdItems(data);
        int originalDataSize = data.size();

        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Premium users get exactly the list they passed in, with no ads.
        if (CheckPremiumHelper.isPremium() == false) {
            // If the handler reports no ads, it is reset before new ads are placed. Example of the
            // reuse check below: 23 old rows, handler reports 3 ads, new list of 20 items gives 23
            // - 3 = 20, so the cached ads are put back instead of new ad views being added.
            int adListSize = infeedAdHandler.getAdListSize();
            if (adListSize == 0) {
                infeedAdHandler.reset();
            }
            // Same content as before (only ads removed): reuse the cached ads
            if (list != null && (originalDataSize - adListSize == list.size())) {
                infeedAdHandler.popullateAdsIfAny(data);
            } else {
                infeedAdHandler.addAdViews(activity, data);
            }
        }

        // Must run after the ads are inserted, so the ListView sees the final row count.
        notifyDataSetChanged();
    }

    /**
     * Sets adapter to use specified data.
     * Attention: this method copies provided data to the adapter's list and may take significant time
     */
    public final void setData(ArrayList<? extends DataListItem> list) {
        // Unlike setDataListItem, no ads are cached or added here, so any ad items already in the
        // list are replaced by exactly the given items.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public final boolean hasStableIds() {
        // Declaring stable ids means getNormalItemId must return the same id for the same item
        // each time the data is reset.
        return true;
    }

    @Override
    public final int getCount() {
        return data.size();
    }

    @Override
    public final DataListItem getItem(int position) {
        // Out-of-range positions give null rather than throwing; a null item falls through to the
        // subclass's normal view type.
        return (position < data.size() && position >= 0) ? data.get(position) : null;
    }

    protected abstract long getNormalItemId(int position);

    @Override
    public final long getItemId(int position) {
        int itemType = getItemViewType(position);
        switch(itemType) {
            // Fixed negative ids for the placeholder rows. Ad ids mask the identity hash to 0 to
            // 4294967295, so an ad with hash 5 gets -1008 and ids range from -1003 to -4294968298,
            // never equal to these three.
            case ITEM_TYPE_LOADING: return -1000;
            case ITEM_TYPE_ERROR: return -1001;
            case ITEM_TYPE_EMPTY: return -1002;
            // The id comes from the ad item object itself and lies below the placeholder ids, so
            // the same ad row reports the same id each time.
            case ITEM_TYPE_AD: return -1003L - (System.identityHashCode(getItem(position)) & 0xFFFFFFFFL);
            default: return getNormalItemId(position);
        }
    }

    protected abstract int getNormalViewTypeCount();

    protected abstract int getNormalItemViewType(int position);

    protected abstract boolean isNormalViewEnabled(int position);

    @Override
    public boolean isEnabled(int position) {
        // Error and ad rows can be tapped, while loading and empty rows cannot; other rows are
        // decided by the subclass.
        int type = getItemViewType(position);
        switch(type) {
            case ITEM_TYPE_ERROR:
            case ITEM_TYPE_AD:
                return true;
            case ITEM_TYPE_LOADING:
            case ITEM_TYPE_EMPTY:
                return false;
            default:
                return isNormalViewEnabled(position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The checks follow the item's class, not its position, so placeholder and ad rows may
        // appear anywhere in the list.
        DataListItem item = getItem(position);
        if (item instanceof DataListItem.Loading) return ITEM_TYPE_LOADING;
        if (item instanceof DataListItem.Error) return ITEM_TYPE_ERROR;
        if (item instanceof DataListItem.Empty) return ITEM_TYPE_EMPTY;
        if (item instanceof DataListItem.AdItem) return ITEM_TYPE_AD;
        return getNormalItemViewType(position);
    }

    @Override
    public final int getViewTypeCount() {
        // Four extra types for loading, error, empty and ad rows on top of the subclass's own
        // count.
        return getNormalViewTypeCount() + 4;
    }

    protected abstract View getNormalView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View result;
        switch (type) {
            case ITEM_TYPE_LOADING: {
                TextView labelLoadingTextView;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_loading,
                            parent, false);
                    // The label is stored as the tag so a recycled view skips the lookup.
                    convertView.setTag(convertView.findViewById(R.id.text0));
                } 
                LogHelper.d("BaseDataWithAds", "ITEM_TYPE_LOADING: " + convertView.getId());
                labelLoadingTextView = (TextView) convertView.getTag();
                DataListItem.Loading item = (DataListItem.Loading) getItem(position);
                String leb = getActivity().getString(R.string.label_loading_long);
                // A LoadNextLoading row appends its optional description to the loading label.
                boolean nl = item instanceof DataListItem.LoadNextLoading;
                if (nl) {
                    DataListItem.LoadNextLoading nextLoading = (DataListItem.LoadNextLoading) item;
                    if (nextLoading.description != null) {
                        leb += " " + nextLoading.description;
                    }
                }
                labelLoadingTextView.setText(leb);
                // Binding this row calls loadNext on its data list each time, so scrolling the row
                // into view is what asks for the next page; the label is set first.
                if (nl) {
                    ((DataListItem.LoadNextLoading) item).dataList.loadNext();
                }
                result = convertView;
                break;
            }

            case ITEM_TYPE_ERROR: {
                TextView additionalInfoTextView;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_error,
                            parent, false);
                    convertView.setTag(convertView.findViewById(R.id.additionalInfo));
                }

                additionalInfoTextView = (TextView) convertView.getTag();
                DataListItem.Error item = (DataListItem.Error) getItem(position);
                // With no exception the extra-info line is hidden and only the layout's own error
                // text shows.
                TwitException error = item != null ? item.error : null;
                ViewHelper.setVisibleOrGone(additionalInfoTextView, error != null);
                if (error != null) {
                    if (error instanceof TwitExceptionRateLimitError) {
                        // The reset value is in seconds; the long multiplier turns it into
                        // milliseconds for Date without int overflow.
                        String date = sdf.format(new Date(((TwitExceptionRateLimitError) error).reset * 1000L));
                        additionalInfoTextView
                                .setText(String
                                        .format("You have hit Twitter's limit for performing this type of action. Please try again after approximately %s.",
                                                date));
                    } else if (error instanceof TwitExceptionProtocolError) {
                        String msg = error.getMessage();
                        additionalInfoTextView.setText(String.format("A protocol error has occurred. %s", msg));
                    } else if (error instanceof TwitExceptionNetworkError) {
                        String msg = error.getMessage();
                        additionalInfoTextView.setText(String.format("A network error has occurred. %s", msg));
                    } else {
                        ViewHelper.setVisibleOrGone(additionalInfoTextView, false);
                    }
                }
                result = convertView;
                break;
            }
            case ITEM_TYPE_AD: {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.blend_ad_container, parent, false);
                    convertView.setTag(convertView.findViewById(R.id.itemView));
                }

                // The tag holds the inner FrameLayout that actually receives the ad view.
                FrameLayout rootContainer = (FrameLayout) convertView.getTag();
                DataListItem.AdItem item = (DataListItem.AdItem) getItem(position);
                FrameLayout customAdView = null;
                if (item != null) {
                    customAdView = item.customAdItem.getAdView();
                }
                // A recycled container may still hold a different ad, so it is emptied before the
                // current ad is added.
                if (rootContainer.getChildCount() > 0) {
                    rootContainer.removeAllViews();
                }
                // An ad view can only have one parent, so detach it from the previous container
                if ((customAdView != null && ( customAdView.getParent() != null)) ) {
                    ViewGroup oldCon = (ViewGroup) customAdView.getParent();
                    oldCon.removeView(customAdView);
                }
                if (rootContainer.getChildCount() == 0) {
                    rootContainer.addView(customAdView);
                }

                LogHelper.d("BaseDataWithAds", "ITEM_TYPE_AD: " + convertView.getId());
                result = convertView;
                break;
            }

            case ITEM_TYPE_EMPTY: {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.timelineitem_empty,
                            parent, false);
                }
                // The empty layout's root view is used directly as the TextView.
                if (emptyText != null) {
                    ((TextView) convertView).setText(emptyText);
                }
                result = convertView;
                break;
            }
            default:
                // Normal rows get their view from the subclass, including its handling of
                // convertView.
                result = getNormalView(position, convertView, parent);
                LogHelper.d("BaseDataWithAds", "NormalView: " + result.getId());
        }
        // Removing before adding keeps recycled views from carrying this listener twice and firing
        // the callbacks twice.
        result.removeOnAttachStateChangeListener(this);
        result.addOnAttachStateChangeListener(this);

        return result;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Only views whose id is itemView are passed to the ad handler; the root views of other
        // rows are ignored here.
        if (view.getId() == R.id.itemView) {
            infeedAdHandler.attachAd((ViewGroup) view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Mirrors onViewAttachedToWindow, telling the handler its ad container has left the
        // window.
        if (view.getId() == R.id.itemView) {
            infeedAdHandler.dettachAd((ViewGroup) view);
        }
    }

    /**
     * Resume the ads
     *
     */
    public void onResume() {
        LogHelper.d("BaseDataWithAds", "onResume: called");
        // Lets the handler restart its ads when the host resumes.
        infeedAdHandler.resumeAds();
    }

    /**
     * Pause the active ads
     *
     */
    public void onPause() {
        LogHelper.d("BaseDataWithAds", "onPause: called");
        // Lets the handler pause its ads while the host is not in the foreground.
        infeedAdHandler.pauseAds();
    }

    /**
     * Clean up the ads
     *
     */
    public void onDestroy() {
        LogHelper.d("BaseDataWithAds", "onDestroy: called");
        // Hands final cleanup of all ads to the handler; the adapter does not clear its own row
        // list here.
        infeedAdHandler.destroyAds();
    }

}
