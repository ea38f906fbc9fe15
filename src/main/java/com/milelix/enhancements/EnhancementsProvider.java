/*
 * Keeps a per-advertising-id list of named string values grouped by provider, loaded from a remote
 * JSON profile endpoint and persisted in SharedPreferences so it survives restarts. The
 * constructor restores the mode, interval, last update time, advertising id and raw JSON from
 * preferences and parses that JSON into the in-memory list. Each fetchEnhancements call returns
 * the current matches for one provider and, when refreshing is enabled and the interval has
 * elapsed, starts one background request whose response is applied on the main thread. Changing
 * the stage mode or advertising id clears the list and the update time, so the next fetch requests
 * at once.
 */
package com.milelix.enhancements;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnhancementsProvider {

    /**
     * Filled with the host prefix chosen by stage mode, the advertising id and the token from
     * generateToken.
     */
    private static final String ENHANCEMENTS_GET_PROFILE_DATA_MASK = "https://%s.configmanager.example/config-manager/getProfileData?adid=%s&token=%s";
    /**
     * Appended to the advertising id before hashing, so the token depends on both.
     */
    private static final String TOKEN_SUFFIX = "TOKEN_SALT_PLACEHOLDER";
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Returns the SHA-256 digest of s plus TOKEN_SUFFIX as 64 lowercase hex characters (32 bytes,
     * two per byte); the byte -93 becomes 163 after masking, giving 'a' from 163 >>> 4 = 10 and
     * '3' from 163 & 0x0F = 3.
     */
    private static String generateToken(final String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        final byte[] bytes = messageDigest.digest((s + TOKEN_SUFFIX).getBytes("UTF-8"));
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so both shifts index
            // HEX_ARRAY within 0 to 15.
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_ARRAY[v >>> 4];
            chars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return String.valueOf(chars);
    }

    /**
     * One parsed entry; name is the key within its provider, and source may be empty because only
     * provider, name and value are required.
     */
    public static final class Enhancement {

        private final String provider;
        public final String name;
        public final String value;
        public final String source;

        private Enhancement(final String provider, final String name, final String value, final String source) {
            this.provider = provider;
            this.name = name;
            this.value = value;
            this.source = source;
        }

        @Override
        public String toString() {
            return "{provider=" + provider + ", " +
                    "name=" + name + ", " +
                    "value=" + value + ", " +
                    "source=" + source + "}";
        }
    }

    private final SharedPreferences prefs;
    /**
     * A single thread runs queued profile requests one at a time, in submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Responses are posted here so the list and preferences are changed on the main thread, not on
     * the request thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = new OkHttpClient();

    private boolean isStageMode;
    private long updateInterval;
    private String advertisingId;

    /**
     * Time of the last started request, not the last successful one; 0 makes the next eligible
     * fetch request immediately.
     */
    private long latestUpdateTime;
    private final ArrayList<Enhancement> enhancements = new ArrayList<>();

    /**
     * log is called here before any subclass constructor has run, so a subclass's log must not
     * depend on its own fields.
     */
    protected EnhancementsProvider(final SharedPreferences prefs) {
        this.prefs = prefs;
        log("create");
        this.isStageMode = this.prefs.getBoolean("enh_stage_mode", false);
        log("isStageMode restored " + this.isStageMode);
        this.latestUpdateTime = this.prefs.getLong("enh_latest_upd_time", 0);
        log("latestUpdateTime restored " + this.latestUpdateTime);
        this.updateInterval = this.prefs.getLong("enh_upd_int", 0);
        log("updateInterval restored " + this.updateInterval);
        this.advertisingId = this.prefs.getString("enh_adv_id", null);
        log("advertisingId restored " + this.advertisingId);
        // Rebuilds the list from the raw JSON saved by setEnhancements; a missing or empty string
        // leaves it empty.
        fillEnhancements(this.prefs.getString("enh_list_string", null));
        log("enhancements restored " + this.enhancements);
    }

    /**
     * Receives every message from this class; e is null for plain messages and set only for
     * failures.
     */
    @SuppressWarnings("WeakerAccess")
    protected abstract void log(final String message, final Throwable e);

    private void log(final String message) {
        log(message, null);
    }

    /**
     * Only a real change resets state, so repeating the current mode keeps the list and the update
     * timer.
     */
    public void setStageMode(final boolean isEnabled) {
        if (isStageMode != isEnabled) {
            log("set isStageMode " + isEnabled);
            isStageMode = isEnabled;
            prefs.edit().putBoolean("enh_stage_mode", isStageMode).apply();
            dropLatestUpdateTime();
            dropEnhancements();
        }
    }

    /**
     * An interval of 0 disables refreshing; on disable the list is dropped, but the last update
     * time is kept, so a later nonzero interval still counts from it.
     */
    public void setUpdateIntervalMillis(final long millis) {
        if (updateInterval != millis) {
            log("set updateInterval " + millis);
            updateInterval = millis;
            prefs.edit().putLong("enh_upd_int", updateInterval).apply();
            if (isDisabled()) {
                dropEnhancements();
            }
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so passing null again is a no-op.
     */
    public void setAdvertisingId(final String advertisingId) {
        if (!TextUtils.equals(this.advertisingId, advertisingId)) {
            log("set advertisingId " + advertisingId);
            this.advertisingId = advertisingId;
            prefs.edit().putString("enh_adv_id", this.advertisingId).apply();
            dropLatestUpdateTime();
            dropEnhancements();
        }
    }

    /**
     * Entries are matched by provider; if two share a name, the later one replaces the earlier in
     * the map. The map reflects data from before any refresh started here, so new values appear
     * only on a later call.
     */
    public SimpleArrayMap<String, Enhancement> fetchEnhancements(final String providerName) {
        final SimpleArrayMap<String, Enhancement> enhancements = new SimpleArrayMap<>();
        for (final Enhancement enhancement : this.enhancements) {
            if (TextUtils.equals(providerName, enhancement.provider)) {
                enhancements.put(enhancement.name, enhancement);
            }
        }
        log("fetched enhancements for '" + providerName + "' = " + enhancements);

        if (!isDisabled() && !TextUtils.isEmpty(advertisingId)) {
            final long currentTime = System.currentTimeMillis();
            // For example, latest 1000, interval 60000 and now 30000 give 31000 > 0, so no request
            // is made until now reaches 61000.
            final long timeToNextUpdate = latestUpdateTime + updateInterval - currentTime;
            if (timeToNextUpdate > 0) {
                log("time to next update " + timeToNextUpdate);
            } else {
                log("it is time for update enhancements");
                log("set latestUpdateTime to " + currentTime);
                // The time is recorded before the request is sent, so calls made while it is in
                // flight or after it fails wait a full interval.
                setLatestUpdateTime(currentTime);
                // The id is captured so the response can be matched against the id current when it
                // arrives.
                final String requestAdvertisingId = advertisingId;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The stage flag is read when the task runs, not when it was queued.
                            final String url =
                                    String.format(ENHANCEMENTS_GET_PROFILE_DATA_MASK,
                                            isStageMode ? "sta-config-manager-service" : "cm",
                                            requestAdvertisingId, generateToken(requestAdvertisingId));
                            log("request enhancements from " + url);
                            // The body is used whatever the HTTP status; any exception here,
                            // including one from generateToken, is logged and leaves the list
                            // unchanged.
                            final String responseString = httpClient.newCall(new Request.Builder().url(url).build()).execute().body().string();
                            log("request enhancements response: " + responseString);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // the response is applied only if the advertising id did not change meanwhile
                                    if (TextUtils.equals(requestAdvertisingId, advertisingId)) {
                                        setEnhancements(responseString);
                                        log("enhancements updated " + EnhancementsProvider.this.enhancements);
                                    } else {
                                        log("advertisingId used in request not equal current - enhancements will not be updated");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            log("request enhancements failed", e);
                        }
                    }
                });
            }
        }

        return enhancements;
    }

    private boolean isDisabled() {
        return 0 == updateInterval;
    }

    private void setLatestUpdateTime(final long millis) {
        latestUpdateTime = millis;
        prefs.edit().putLong("enh_latest_upd_time", latestUpdateTime).apply();
    }

    /**
     * The list is cleared before parsing, so text that fails to parse leaves it empty, yet the raw
     * string is still saved and parsed the same way on the next construction.
     */
    private void setEnhancements(final String jsonString) {
        enhancements.clear();
        fillEnhancements(jsonString);
        prefs.edit().putString("enh_list_string", jsonString).apply();
    }

    private void dropLatestUpdateTime() {
        log("drop latestUpdateTime");
        setLatestUpdateTime(0);
    }

    private void dropEnhancements() {
        log("drop enhancements");
        setEnhancements(null);
    }

    private void fillEnhancements(final String jsonString) {
        // Null or empty input adds nothing; dropEnhancements relies on this, passing null to clear
        // both the list and the saved string.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                log("fill enhancements");
                // Expects an object with an "enhancements" array; a missing or non-array field
                // adds nothing without an error.
                final JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("enhancements");
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Array elements that are not objects are skipped silently.
                        if (null != jsonObject) {
                            // optString yields an empty string for a missing key, which the
                            // emptiness check below rejects.
                            final String provider = jsonObject.optString("dspName");
                            final String name = jsonObject.optString("enhanceParam");
                            final String value = jsonObject.optString("enhanceValue");
                            final String source = jsonObject.optString("source");
                            if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                final Enhancement enhancement = new Enhancement(provider, name, value, source);
                                enhancements.add(enhancement);
                                log("item added " + enhancement);
                            } else {
                                log("some values is missing or empty, item not added. " + jsonObject.toString());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                log("fill enhancements failed", e);
            }
        }
    }

}
