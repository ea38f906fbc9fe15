package com.inmobi.blend.ads.amazon;

import android.content.Context;
import android.os.SystemClock;

import com.inmobi.blend.ads.utils.BlendAdUtils;
import com.inmobi.blend.ads.utils.Diagnostics;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds A9 bids under keys of the form "slotId:millis", so one slot can keep several bids at once.
 * A single background thread removes expired bids and asks networkInterface for new ones while a
 * slot's count stays below its limit in adLimitMap.
 */
public class A9Cache<T> {

    private static final String TAG = "A9Cache";
    private final Set<String> slotIds;
    private final Map<String, Integer> adLimitMap;
    private final int autoRefreshInSeconds;
    private final long defaultKeepAliveInMillis;
    private ScheduledExecutorService cacheValidatorService;
    private final A9RequestInterface networkInterface;
    /**
     * A concurrent map because the scheduler thread purges and refills it while set and getA9Bid
     * may run on other threads. Its weakly consistent iterators let purgeCache remove entries
     * mid-loop without throwing.
     */
    private final ConcurrentHashMap<String, A9Bid<T>> cache = new ConcurrentHashMap<>();
    private BlendAdUtils prefUtils;
    /**
     * Used only to log the gap between scheduler runs. It uses the elapsedRealtime clock, which
     * does not jump when the wall clock is changed.
     */
    private long executionTime = SystemClock.elapsedRealtime();

    private A9Cache(Context context, Set<String> slotIds, int autoRefreshInSeconds,
                    long defaultKeepAliveInMillis,  Map<String, Integer> adsLimitMap,
                    A9RequestInterface networkCaller, BlendAdUtils prefUtils) {
        this.defaultKeepAliveInMillis = defaultKeepAliveInMillis;
        this.slotIds = slotIds;
        this.adLimitMap = adsLimitMap;
        this.networkInterface = networkCaller;
        this.autoRefreshInSeconds = autoRefreshInSeconds;
        this.prefUtils = prefUtils;

        this.cacheValidatorService = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 fills the cache at once; later runs follow every
        // autoRefreshInSeconds. scheduleAtFixedRate throws IllegalArgumentException when the
        // period is zero or negative.
        this.cacheValidatorService.scheduleAtFixedRate(purgeAndUpdateRunnable, 0,
                autoRefreshInSeconds, TimeUnit.SECONDS);
        Diagnostics.i(TAG, "Amazon A9 Cache is initialized");
    }

    /**
     * Caches a response corresponding to the key, if the ad limit of the slot
     * is not reached yet. The default keep alive is used.
     *
     * @param slotId   slot ID for which the ad response should be set to
     * @param response response to cache
     */
    public void set(String slotId, T response) {
        // The limit counts every key for the slot, including expired bids that purgeCache has not
        // removed yet. adLimitMap is expected to hold an entry for the slot.
        Integer adLimit = adLimitMap.get(slotId);
        if (keySetStartingWith(slotId).size() < adLimit) {
            set(slotId, response, defaultKeepAliveInMillis);
        } else {
            Diagnostics.i(TAG, "Cache already full");
        }
    }

    /**
     * Caches a response corresponding to the key, lived for the
     * specified amount of milliseconds.
     *
     * @param slotId   slot ID for which the ad response should be set to
     * @param response response to cache
     */
    public void set(String slotId, T response, long keepAliveInMillis) {

        // A negative keep-alive means nothing is stored.
        if (keepAliveInMillis >= 0) {
            long currentTime = System.currentTimeMillis();
            // For example, slot "slotA" stored at 1000 ms gets the key "slotA:1000". Two bids for
            // one slot in the same millisecond share a key, so the second overwrites the first.
            String uniqueKey = slotId + ":" + currentTime;
            A9Bid<T> a9Bid = new A9Bid<>(response, currentTime, keepAliveInMillis, slotId);
            cache.put(uniqueKey, a9Bid);
            Diagnostics.e(TAG, "Total A9 Cache Size: " + cache.size());
        }
    }

    /**
     * Try getting a response from the cache. Returns the cached response if
     * it isn't expired. Returns null if the response returned was expired or
     * if there is no response found for the given key.
     *
     * @param slotId for which A9 Bid is required
     * @return A9Bid object {@link A9Bid}
     */
    public A9Bid<T> getA9Bid(String slotId) {
        // Uses whichever matching key the map yields first, which is not necessarily the oldest or
        // the newest bid.
        String uniqueKey = keyStartingWith(slotId);

        if (uniqueKey != null) {
            A9Bid<T> a9Bid = cache.get(uniqueKey);
            if (a9Bid != null) {
                boolean isAdAlive = a9Bid.isAlive(System.currentTimeMillis());
                Diagnostics.i(TAG, "A9 Bid isAlive: " + isAdAlive);
                // An expired bid is removed and a replacement may be requested, but this call
                // still returns null.
                if (isAdAlive) {
                    // A9 Bid is available
                    Diagnostics.i(TAG, "Retrieving A9 Bid From Cache: " + a9Bid);
                    return a9Bid;
                } else {
                    // Purging the expired object
                    removeKeyFromCache(uniqueKey);
                }
            } else {
                Diagnostics.i(TAG, "No A9 Bid available with key: " + slotId);
            }
        } else {
            Diagnostics.i(TAG, "No A9 Bid available with key: " + slotId);
        }
        return null;
    }

    /**
     * Removing A9 bid from cache after use.
     * @param a9Bid request by app {@link A9Bid}
     */
    public void removeBidFromCache(A9Bid<T> a9Bid) {
        // Rebuilds the key in the same "slotId:time" format that set uses. A bid whose slot ID and
        // time do not match a stored key removes nothing and triggers no request.
        String uniqueKey = a9Bid.getSlotID() + ":" + a9Bid.getTime();
        // The refill runs only when the bid was actually present, so removing the same bid twice
        // requests at most once.
        if (cache.containsKey(uniqueKey)) {
            cache.remove(uniqueKey);
            Diagnostics.i(TAG, "Total A9 Cache Size after removing: " + cache.size());
            updateCacheIfRequired(uniqueKey); // Updating the cache always
        }
    }

    /**
     * Returns the first key that has slotId as a prefix, or null when there is none.
     */
    private String keyStartingWith(String slotId) {
        for(String k : ((AbstractMap<String, A9Bid<T>>) cache).keySet()) {
            if(k.startsWith(slotId))
                return k;
        }
        return null;
    }

    /**
     * Always returns a new set. It is empty for a null slotId or when no key matches.
     */
    private Set<String> keySetStartingWith(String slotId) {
        Set<String> set = new HashSet<>();
        if (slotId != null && ((AbstractMap<String, A9Bid<T>>) cache).keySet() != null) {
            for (String k : ((AbstractMap<String, A9Bid<T>>) cache).keySet()) {
                if (k.startsWith(slotId)) {
                    set.add(k);
                }
            }
        }
        return set;
    }

    /**
     * The slot is taken from the text before the first ":", so this accepts either a full cache
     * key or a bare slot ID, as updateCacheForAllAdType passes. Each call requests at most one
     * bid.
     */
    private void updateCacheIfRequired(String uniqueKey) {
        // Check if app is in foreground and screen is on then request for A9 Bid.
        if (prefUtils.isAppOnForeground() && prefUtils.isScreenOn()) {
            String slotId = uniqueKey.split(":")[0];
            int adLimit = adLimitMap.get(slotId);
            Set<String> slotIDBids = keySetStartingWith(slotId);
            Diagnostics.i(TAG, "A9 Bid count: " +  slotIDBids.size() + " for slotID: " + slotId
                    + "Ad limit " + adLimit);
            if (slotIDBids.size() < adLimit) {
                networkInterface.makeRequest(slotId);
            }
        }
    }

    /**
     * Runs on the scheduler thread. While the app is in the background or the screen is off it
     * does nothing, so expired bids stay until getA9Bid meets them or the next foreground run.
     */
    private void updateCacheForAllAdType() {
        // Check if app is in foreground and screen is on then request for A9 Bid.
        if (prefUtils.isAppOnForeground() && prefUtils.isScreenOn()) {

            // Purging old expired A9 Bids from cache at every interval
            purgeCache();

            long currentTime = SystemClock.elapsedRealtime();
            Diagnostics.i(TAG, "A9Cache Scheduler running after: "
                    + ((currentTime - executionTime) / 1000) + " Seconds");
            executionTime = currentTime;

            for (String slotId : slotIds) {
                updateCacheIfRequired(slotId);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor schedules it.
     */
    private final Runnable purgeAndUpdateRunnable = this::updateCacheForAllAdType;

    private void removeKeyFromCache(String uniqueKey) {
        cache.remove(uniqueKey);
        updateCacheIfRequired(uniqueKey);  // Updating the cache always
    }

    private void purgeCache() {
        // deleting expired bids from cache
        for (Map.Entry<String, A9Bid<T>> entry : cache.entrySet()) {
            if (!entry.getValue().isAlive(System.currentTimeMillis())) {
                String key = entry.getKey();
                // The bid's age is shown in whole minutes through integer division. For example,
                // 630000 ms gives 630 s, which gives 10 minutes.
                long time = ((System.currentTimeMillis() - entry.getValue().getTime())/1000);
                Diagnostics.i(TAG, "Purging A9 Bid: " + entry.getKey() + " after " + (time/60) + " Minutes");
                cache.remove(key);
            }
        }
    }

    /**
     * Removes all responses from the cache.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * shutdown stops future runs but does not interrupt a run already in progress.
     */
    public void shutdown() {
        clear();
        cacheValidatorService.shutdown();
    }

    public interface A9RequestInterface {
        /**
         * Used to request A9 bid
         * @param slotId for which A9 Bid is requested
         */
        void makeRequest(String slotId);
    }

    public static class Builder {
        private final Set<String> slotIds;
        private final Context appContext;
        private final A9RequestInterface a9RequestInterface;
        private final BlendAdUtils prefUtils;
        private Map<String, Integer> adsLimitMap;

        /**
         * Defaults: a check every 24 s and a keep-alive of 600000 ms, which is 10 minutes. The
         * keep-alive has no setter.
         */
        private int autoRefreshInSeconds = 24;
        private long defaultKeepAliveInMillis = 600000;

        public Builder(Context appContext, Set<String> slotIds,
                       A9RequestInterface networkInterface, BlendAdUtils prefUtils) {
            this.appContext = appContext;
            this.slotIds = slotIds;
            this.a9RequestInterface = networkInterface;
            this.prefUtils = prefUtils;
        }

        /**
         * Sets the time interval for auto refresh for cache checks. Default
         * interval is 24 seconds.
         *
         * @param seconds interval in seconds.
         * @return Builder
         */
        public Builder autoRefreshInSeconds(int seconds) {
            this.autoRefreshInSeconds = seconds;
            return this;
        }

        /**
         * Sets the maximum number of cached bids for each slot ID.
         *
         * @param adsLimitedMap ad limit per slot ID.
         * @return Builder
         */
        public Builder setAdsLimitMap (Map<String, Integer> adsLimitedMap) {
            this.adsLimitMap = adsLimitedMap;
            return this;
        }

        /**
         * Each build starts its own scheduler thread immediately. shutdown is the only way to stop
         * it.
         */
        public <T> A9Cache<T> build() {
            return new A9Cache<>(appContext, slotIds, autoRefreshInSeconds,
                    defaultKeepAliveInMillis, adsLimitMap, a9RequestInterface, prefUtils);
        }
    }
}
