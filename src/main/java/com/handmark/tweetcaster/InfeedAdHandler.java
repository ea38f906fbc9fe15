/*
 * Places native banner ad items into a feed list using three values from AdConstants.adPositions:
 * a first slot, a second slot, and a repeat interval after that. addAdViews inserts new ad items
 * with views handed out through adIndex. cacheAdItems and popullateAdsIfAny lift ad items out of
 * an old list and put them back into a refreshed one. attachAd and dettachAd track which views are
 * on screen, so pause, resume and destroy reach only those. reset rewinds adIndex and drops every
 * stored view.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.view.ViewGroup;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.CheckPremiumHelper;
import com.handmark.tweetcaster.utils.LogHelper;
import com.inmobi.blend.ads.AdConstants;
import com.inmobi.blend.ads.ui.BlendNativeBannerAdView;

import java.util.ArrayList;
import java.util.Iterator;

public class InfeedAdHandler {
    /**
     * Holds the zero-based first slot, the zero-based second slot and the interval, derived once
     * in the constructor.
     */
    private ArrayList<Integer> infeedAdPositions = new ArrayList<>();
    private ArrayList<BlendNativeBannerAdView> adViews = new ArrayList<>();
    private ArrayList<BlendNativeBannerAdView> visibleAdViews = new ArrayList<>();
    private ArrayList<DataListItem.AdItem> adList = new ArrayList<>();
    private int adIndex = 0;

    public InfeedAdHandler() {
        getAdPositions();
    }

    public void attachAd(ViewGroup container) {
        LogHelper.d("InfeedAdHandler", "attachAd");
        if (!CheckPremiumHelper.isPremium()) {
            // The theme type is passed to the ad view on resume.
            int theme = AppPreferences.getIntegerThemeType();
            BlendNativeBannerAdView blendNativeBannerAdView = (BlendNativeBannerAdView)
                    container.getChildAt(0);
            if (blendNativeBannerAdView != null)
                visibleAdViews.add(blendNativeBannerAdView);
            LogHelper.d("InfeedAdHandler", "attachAd visibleAdViews:" + visibleAdViews.size());
            if (blendNativeBannerAdView != null)
                blendNativeBannerAdView.resume(theme);
        }
    }

    public void dettachAd(ViewGroup container) {
        LogHelper.d("InfeedAdHandler", "dettachAd");
        if (!CheckPremiumHelper.isPremium()) {
            BlendNativeBannerAdView blendNativeBannerAdView = (BlendNativeBannerAdView)
                    container.getChildAt(0);
            LogHelper.d("InfeedAdHandler", "dettachAd visibleAdViews:" + visibleAdViews.size());
            // Removing null or an untracked view leaves the list unchanged.
            visibleAdViews.remove(blendNativeBannerAdView);
            if (blendNativeBannerAdView != null)
                blendNativeBannerAdView.pause();
        }
    }

    public int getAdListSize() {
        return adList != null ? adList.size() : 0;
    }

    public int popullateAdsIfAny(final ArrayList<DataListItem> dataList) {
        int adsCount = adList.size();
        Integer nextAd = infeedAdPositions.get(0);
        // The first cached ad goes to the first slot only if the list is long enough; otherwise it
        // stays cached and the loop below handles it.
        if (adList.size() > 0 && nextAd < dataList.size()) {
            DataListItem.AdItem adItem = adList.get(0);
            dataList.add(nextAd, adItem);
            adList.remove(adItem);
        }

        // The remaining ads are placed from the second slot, stepping by the interval. A position
        // past the end is skipped but still advances, and the final clear drops any skipped ad.
        // For example, with second slot 9 and interval 10, a 12-item list receiving three ads
        // takes the first at its slot (13 items), the second at 9 (14 items), and drops the third
        // because 19 is not below 14.
        nextAd = infeedAdPositions.get(1);
        for (DataListItem.AdItem item : adList) {
            if (nextAd  < dataList.size()) {
                dataList.add(nextAd, item);
            }
            nextAd += infeedAdPositions.get(2);
        }
        adList.clear();
        // Returns how many ads were cached beforehand, not how many were inserted.
        return adsCount;
    }

    public void cacheAdItems(ArrayList<DataListItem> dataList) {
        if (dataList == null) {
            return;
        }
        // Replaces any earlier cache with the ad items found in list order.
        adList.clear();
        for (DataListItem item : dataList) {
            if (item instanceof DataListItem.AdItem) {
                adList.add((DataListItem.AdItem) item);
            }
        }
    }

    public void addAdViews(Context context, final ArrayList<DataListItem> items) {
        setBannerAdViews(context, infeedAdPositions.get(0), items, "medium", "list_view_infeed_1");
        setBannerAdViews(context, infeedAdPositions.get(1), items, "medium", "list_view_infeed_2");
        addScrollAdViews(context, items);
    }

    private void addScrollAdViews(Context context, final ArrayList<DataListItem> items) {
        Integer pos = infeedAdPositions.get(1);
        Integer interval = infeedAdPositions.get(2);
        // The bound moves because each insert grows the list. With second slot 9, interval 10 and
        // 30 items, ads go at 19 (31 items) and 29 (32 items), then 29 is not below 22, so the
        // loop stops.
        while (pos < (items.size() - interval)) {
            pos += interval;
            setBannerAdViews(context, pos, items, "medium", "list_view_infeed_3");
        }
    }

    private void setBannerAdViews(Context context, Integer adPos, final ArrayList<DataListItem> items,
                                  String size, String slotId) {
        // Positions at or past the end are skipped without using up a view.
        if (items.size() <= adPos) {
            return;
        }
        BlendNativeBannerAdView view = getBannerAdView(context, size, slotId);
        DataListItem.AdItem adItem = new DataListItem.AdItem(new CustomAdItem(view));
        items.add(adPos, adItem);
    }

    private BlendNativeBannerAdView getBannerAdView(Context context, String size, String slotId) {
        BlendNativeBannerAdView view = null;
        // adIndex counts views handed out since the last reset. A view already stored at that
        // index is returned; otherwise a new one is created and stored.
        if (adIndex < adViews.size()) {
            view = adViews.get(adIndex);
        }
        if (view == null) {
            view = new BlendNativeBannerAdView(context, slotId, size);
            adViews.add(view);
        }
        ++adIndex;
        return view;
    }

    public void pauseAds() {
        Iterator<BlendNativeBannerAdView> it = visibleAdViews.iterator();
        while (it.hasNext()) {
            BlendNativeBannerAdView nb = it.next();
            nb.pause();
        }
    }

    public void resumeAds() {
        int theme = AppPreferences.getIntegerThemeType();
        Iterator<BlendNativeBannerAdView> it = visibleAdViews.iterator();
        while (it.hasNext()) {
            BlendNativeBannerAdView nb = it.next();
            nb.resume(theme);
        }
    }

    public void destroyAds() {
        Iterator<BlendNativeBannerAdView> it = visibleAdViews.iterator();
        while (it.hasNext()) {
            BlendNativeBannerAdView nb = it.next();
            nb.destroy();
        }
        // Only tracked visible views are destroyed. Afterwards reset empties the stored views, so
        // the next addAdViews creates new ones.
        reset();
    }

    public void reset() {
        adIndex = 0;
        visibleAdViews.clear();
        adViews.clear();
    }

    private void getAdPositions() {
        infeedAdPositions.clear();
        // The first two values are shifted down by one to become list indices, and the interval is
        // kept as is. For example, 5, 10, 10 becomes 4, 9, 10.
        infeedAdPositions.add(AdConstants.adPositions.get(0) - 1);
        infeedAdPositions.add(AdConstants.adPositions.get(1) - 1);
        infeedAdPositions.add(AdConstants.adPositions.get(2));
    }


}
