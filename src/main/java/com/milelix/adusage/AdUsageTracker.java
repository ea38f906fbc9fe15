/*
 * Buffers ad usage events in a cache file, one JSON object per line, and uploads them in batches
 * to a stage or production endpoint. track serializes an Event on the caller's thread, then a
 * single-thread executor appends it and raises cacheSize. Reaching 20 cached events, forceSend or
 * a stage-mode change calls executeSendEvents, which queues an upload of at most the first 40
 * lines wrapped with device data from createCoreSendingData. After a successful response those
 * lines are dropped by rewriting the file through a temp file. Every read and write of the cache
 * file runs on that one executor, so appends, uploads and rewrites happen in submission order.
 */
package com.milelix.adusage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUsageTracker {
    /**
     * After each append, track's worker requests a send once cacheSize is at or above this value.
     */
    private static final int CACHE_EVENTS_COUNT_FOR_SEND = 20;
    /**
     * The upload writes at most this many lines, and after success the rewrite drops this many
     * leading lines; both loops use the same constant so only the lines just sent are removed.
     */
    private static final int MAX_SEND_EVENTS_COUNT = 40;

    private final SharedPreferences prefs;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * One worker thread serializes cache-file work, so no append can land between an upload and
     * the rewrite that follows it.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final File cacheFile;

    /**
     * Chooses the endpoint in executeSendEvents and is persisted under "ad_usage_stage_mode" so it
     * survives restarts.
     */
    private volatile boolean isStageMode;
    /**
     * Number of lines believed to be in the cache file: raised by the restore count and by each
     * append, lowered after a successful rewrite.
     */
    private volatile int cacheSize = 0;
    /**
     * True from the moment an upload is queued until its runnable finishes, on success or failure,
     * so a second upload is not queued meanwhile.
     */
    private volatile boolean sendingExecuted = false;

    protected AdUsageTracker(SharedPreferences prefs, File cacheFile) {
        this.prefs = prefs;
        this.cacheFile = cacheFile;

        log("create");

        isStageMode = prefs.getBoolean("ad_usage_stage_mode", false);
        log("isStageMode restored " + isStageMode);

        // The line count is the first task on the executor, so it runs before any append queued
        // later by track; adding it to cacheSize keeps both contributions.
        if (cacheFile.exists()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        new FileInputStream(
                                                cacheFile
                                        )
                                )
                        );
                        int cacheEventsCount = 0;
                        // Each line is one event, because track writes one object per line and
                        // escape turns newlines inside values into escape sequences.
                        while (reader.readLine() != null) {
                            cacheEventsCount++;
                        }
                        reader.close();
                        log("cache size restored " + cacheEventsCount);
                        cacheSize += cacheEventsCount;
                    } catch (IOException e) {
                        log("restore cache size failed", e);
                    }
                }
            });
        }
    }

    private void log(String text) {
        log(text, null);
    }

    protected abstract void log(String text, Throwable throwable);

    protected abstract boolean isLoggingEnabled();

    /**
     * The send is requested before the flag flips, and executeSendEvents picks the endpoint at
     * once, so events collected under the old mode go to the old endpoint.
     */
    public synchronized void setStageMode(boolean newStageMode) {
        if (isStageMode != newStageMode) {
            executeSendEvents("stage mode changed");
            isStageMode = newStageMode;
            prefs.edit().putBoolean("ad_usage_stage_mode", isStageMode).apply();
        }
    }

    public void track(final Event event) {
        // The JSON string is built here, so later changes to the event's fields do not alter what
        // is stored; its time was fixed when the Event was created.
        final String eventJsonString = event.toJsonString();
        // The pretty-printed form is only for the log; a parse failure is logged and the event is
        // still cached.
        if (isLoggingEnabled()) {
            try {
                log("track:\n" + new JSONObject(eventJsonString).toString(4));
            } catch (JSONException e) {
                log("track: json is bad", e);
            }
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Appends when the file exists and creates it otherwise; closing the writer
                    // flushes the line before cacheSize is raised.
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(
                                    new FileOutputStream(
                                            cacheFile,
                                            cacheFile.exists()
                                    )
                            )
                    );

                    writer.write(eventJsonString);
                    writer.newLine();
                    writer.close();

                    // Raised only after a write that did not throw, keeping cacheSize in step with
                    // the file.
                    cacheSize++;

                    log("saved, cache size = " + cacheSize);

                    // Example: with 19 events cached this append makes 20 and a send is requested;
                    // later appends keep requesting until the count falls, and sendingExecuted
                    // turns away the repeats.
                    if (cacheSize >= CACHE_EVENTS_COUNT_FOR_SEND) {
                        executeSendEvents("collected events >= " + CACHE_EVENTS_COUNT_FOR_SEND);
                    }
                } catch (IOException e) {
                    log("open or write cache file failed", e);
                }
            }
        });
    }

    public void forceSend() {
        executeSendEvents("force");
    }

    /**
     * Refuses in this order: nothing cached, an upload already pending, no network; each only
     * logs. Otherwise the endpoint and device data are captured now, on the calling thread and
     * under the lock, and the upload is queued behind any appends already waiting.
     */
    private synchronized void executeSendEvents(String performerInfo) {
        log("send events executed (" + performerInfo + ")");
        if (cacheSize == 0) {
            log("send events execution cancelled, nothing for send");
        } else if (sendingExecuted) {
            log("send events execution cancelled, already executed");
        } else if (noNetworkConnection()) {
            log("send events execution cancelled, no connection");
        } else {
            sendingExecuted = true;
            final String requestUrl = isStageMode
                    ? "https://sta-ads-au.tracker.example/mss/adUsage"
                    : "https://ads-au.tracker.example/mss/adUsage";
            final CoreSendingData coreSendingData = createCoreSendingData();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // writeTo rereads the cache file each time it runs: once into a Buffer for
                        // logging and again when the request is sent; both runs are on the
                        // executor thread, so they see the same lines.
                        RequestBody requestBody = new RequestBody() {
                            @Override
                            public MediaType contentType() {
                                return MediaType.parse("application/json; charset=utf-8");
                            }

                            @Override
                            public void writeTo(BufferedSink bufferedSink) throws IOException {
                                bufferedSink.writeUtf8("{");

                                // guId, olaId, platform, adSdkVersion, version, manufacturer and
                                // devname are always written; the other device fields only when
                                // non-empty. Every field ends with a comma because "events" always
                                // follows.
                                bufferedSink.writeUtf8("\"guId\":\"" + coreSendingData.guId + "\",");
                                bufferedSink.writeUtf8("\"olaId\":\"" + coreSendingData.olaId + "\",");
                                if (!TextUtils.isEmpty(coreSendingData.mssId)) {
                                    bufferedSink.writeUtf8("\"mssId\":\"" + coreSendingData.mssId + "\",");
                                }
                                bufferedSink.writeUtf8("\"platform\":\"" + coreSendingData.platform + "\",");
                                bufferedSink.writeUtf8("\"adSdkVersion\":\"" + coreSendingData.adSdkVersion + "\",");
                                if (!TextUtils.isEmpty(coreSendingData.appVersion)) {
                                    bufferedSink.writeUtf8("\"appVersion\":\"" + coreSendingData.appVersion + "\",");
                                }
                                if (!TextUtils.isEmpty(coreSendingData.carrier)) {
                                    bufferedSink.writeUtf8("\"carrier\":\"" + coreSendingData.carrier + "\",");
                                }
                                if (!TextUtils.isEmpty(coreSendingData.advertisingId)) {
                                    bufferedSink.writeUtf8("\"advertisingId\":\"" + coreSendingData.advertisingId + "\",");
                                }
                                if (!TextUtils.isEmpty(coreSendingData.limitAdTrackingEnabled)) {
                                    bufferedSink.writeUtf8("\"limitAdTrackingEnabled\":\"" + coreSendingData.limitAdTrackingEnabled + "\",");
                                }
                                bufferedSink.writeUtf8("\"version\":\"" + coreSendingData.version + "\",");
                                bufferedSink.writeUtf8("\"manufacturer\":\"" + coreSendingData.manufacturer + "\",");
                                bufferedSink.writeUtf8("\"devname\":\"" + coreSendingData.devname + "\",");

                                bufferedSink.writeUtf8("\"events\":");
                                bufferedSink.writeUtf8("[");
                                // Cached lines are already JSON objects, so joining them with
                                // commas forms the array; if reading fails, the array holds
                                // whatever was written before the failure and is still closed
                                // below.
                                try {
                                    BufferedReader reader = new BufferedReader(
                                            new InputStreamReader(
                                                    new FileInputStream(
                                                            cacheFile
                                                    )
                                            )
                                    );
                                    String line;
                                    int sendEventsCount = 0;
                                    while ((line = reader.readLine()) != null && sendEventsCount < MAX_SEND_EVENTS_COUNT) {
                                        if (sendEventsCount > 0) {
                                            bufferedSink.writeUtf8(",");
                                        }
                                        bufferedSink.writeUtf8(line);
                                        sendEventsCount++;
                                    }
                                    reader.close();
                                } catch (IOException e) {
                                    log("open cache file failed", e);
                                }
                                bufferedSink.writeUtf8("]");

                                bufferedSink.writeUtf8("}");
                            }
                        };

                        if (isLoggingEnabled()) {
                            log("send to " + requestUrl);
                            // Logging only: the body is rendered into memory and parsed back to
                            // pretty-print it and count actions.
                            Buffer buffer = new Buffer();
                            requestBody.writeTo(buffer);
                            try {
                                JSONObject requestBodyJsonObject = new JSONObject(buffer.readUtf8());
                                // Log the pretty-printed body in chunks below 4000 chars
                                StringTokenizer headers = new StringTokenizer(requestBodyJsonObject.toString(4), "\n");
                                // Pretty-printed lines are gathered into chunks; when the next
                                // line would bring a chunk to 4000 characters, the chunk is logged
                                // and cleared. Example: two 1500-character lines give 3002 with
                                // their newlines; adding a third gives 4502, so the first two are
                                // logged first.
                                StringBuilder sb = new StringBuilder(4000);
                                boolean sbContinued = false;
                                while (headers.hasMoreTokens()) {
                                    String s = headers.nextToken();
                                    if (sb.length() + s.length() >= 4000) {
                                        log("request body" + (sbContinued ? " (continue)" : "") + ":" + sb.toString());
                                        sb.setLength(0);
                                        sbContinued = true;
                                    }
                                    sb.append("\n");
                                    sb.append(s);
                                }
                                if (sb.length() > 0) {
                                    // If no split happened the single chunk has no label;
                                    // otherwise the last one is marked "(end)".
                                    log("request body" + (sbContinued ? " (end)" : "") + ":" + sb.toString());
                                }

                                // Counts events by action for the summary line; an action outside
                                // the four known ones counts only in the total.
                                int requestsCount = 0,
                                        impressionsCount = 0,
                                        clicksCount = 0,
                                        closesCount = 0,
                                        totalCount = 0;
                                JSONArray eventsJsonArray = requestBodyJsonObject.optJSONArray("events");
                                if (eventsJsonArray != null) {
                                    totalCount = eventsJsonArray.length();
                                    for (int i = 0; i < eventsJsonArray.length(); i++) {
                                        JSONObject jsonObject = eventsJsonArray.getJSONObject(i);
                                        String action = jsonObject.optString("action");
                                        switch (action) {
                                            case "request":
                                                requestsCount++;
                                                break;
                                            case "impression":
                                                impressionsCount++;
                                                break;
                                            case "click":
                                                clicksCount++;
                                                break;
                                            case "close":
                                                closesCount++;
                                                break;
                                        }
                                    }
                                }
                                log(String.format(Locale.US, "requests = %d, impressions = %d, clicks = %d, closes = %d, total = %d",
                                        requestsCount, impressionsCount, clicksCount, closesCount, totalCount));
                            } catch (JSONException e) {
                                log("request body json is bad", e);
                            }
                        }

                        // Blocking call on the executor thread; the status line has already been
                        // read, so the response can be closed before checking it.
                        Response response = httpClient.newCall(
                                new Request.Builder()
                                        .url(requestUrl)
                                        .post(requestBody)
                                        .build()
                        ).execute();
                        response.close();
                        // Only a successful status removes events; any other status leaves the
                        // file untouched for the next attempt.
                        if (response.isSuccessful()) {
                            log("send events successful");

                            // Rewrite the cache without the events that were just sent
                            try {
                                // The remaining lines are copied into a temp file beside the
                                // cache, which then replaces the original.
                                File tempFile = new File(cacheFile.getAbsolutePath() + ".tmp");
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(
                                                new FileInputStream(
                                                        cacheFile
                                                )
                                        )
                                );
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(
                                                new FileOutputStream(
                                                        tempFile
                                                )
                                        )
                                );
                                int cachedEventsCount = 0,
                                        removedEventsCount = 0;
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // Skips the first 40 lines, the same ones the body held. With
                                    // fewer than 40 cached, every line is skipped and the temp
                                    // file ends up empty.
                                    if (cachedEventsCount < MAX_SEND_EVENTS_COUNT) {
                                        cachedEventsCount++;
                                        removedEventsCount++;
                                        continue;
                                    }
                                    writer.write(line);
                                    writer.newLine();
                                }
                                reader.close();
                                writer.close();

                                // cacheSize is reduced only when both the delete and the rename
                                // report success.
                                if (cacheFile.delete() && tempFile.renameTo(cacheFile)) {
                                    cacheSize -= removedEventsCount;
                                    log("sent events removed, cache size = " + cacheSize);
                                } else {
                                    log("remove sent events failed");
                                }
                            } catch (IOException e) {
                                log("remove sent events failed", e);
                            }
                        } else {
                            log("send events failed" + response.code() + ":" + response.message());
                        }
                    } catch (Exception e) {
                        log("send events failed", e);
                    }
                    // Reached on every path out of the try, letting the next executeSendEvents
                    // queue an upload.
                    sendingExecuted = false;
                }
            });
        }
    }

    /**
     * Called under the lock on whichever thread asked for the send; returning true cancels that
     * send without queuing anything.
     */
    protected abstract boolean noNetworkConnection();

    /**
     * Called once per queued upload, before queuing; the returned object is read on the executor
     * thread.
     */
    protected abstract CoreSendingData createCoreSendingData();

    /**
     * Plain holder for the device fields of the request body; mssId, appVersion, carrier,
     * advertisingId and limitAdTrackingEnabled are left out when null or empty.
     */
    public static final class CoreSendingData {
        public String guId;
        public String olaId;
        public String mssId;
        public String platform;
        public String adSdkVersion;
        public String appVersion;
        public String carrier;
        public String advertisingId;
        public String limitAdTrackingEnabled;
        public String version;
        public String manufacturer;
        public String devname;
    }

    public static final class Event {
        /**
         * Seconds since the epoch, taken when the Event is constructed rather than when it is
         * tracked.
         */
        private final String time = String.valueOf(System.currentTimeMillis() / 1000);

        public String action;
        public String sessionId;
        public String adPlacement;
        public String adProvider;
        public String adPublisher;
        public String adSite;
        public String latitude;
        public String longitude;
        public String adUrl;
        /**
         * Final lists: callers add entries before calling track; they are written only if
         * non-empty.
         */
        public final ArrayList<Parameter> parameters = new ArrayList<>();
        public final ArrayList<Enhancement> enhancements = new ArrayList<>();

        /**
         * Builds the object by hand: each non-empty field is written as a string with a trailing
         * comma, and the last comma is removed before closing. Example: with only action "click"
         * set, the result is {"action":"click","time":"<seconds>"}.
         */
        private String toJsonString() {
            StringBuilder json = new StringBuilder();
            json.append("{");

            if (!TextUtils.isEmpty(action)) {
                json.append("\"action\":\"");
                json.append(escape(action));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(sessionId)) {
                json.append("\"sessionId\":\"");
                json.append(escape(sessionId));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(adPlacement)) {
                json.append("\"adPlacement\":\"");
                json.append(escape(adPlacement));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(adProvider)) {
                json.append("\"adProvider\":\"");
                json.append(escape(adProvider));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(adPublisher)) {
                json.append("\"adPublisher\":\"");
                json.append(escape(adPublisher));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(adSite)) {
                json.append("\"adSite\":\"");
                json.append(escape(adSite));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(time)) {
                json.append("\"time\":\"");
                json.append(time);
                json.append("\",");
            }
            if (!TextUtils.isEmpty(latitude)) {
                json.append("\"latitude\":\"");
                json.append(escape(latitude));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(longitude)) {
                json.append("\"longitude\":\"");
                json.append(escape(longitude));
                json.append("\",");
            }
            if (!TextUtils.isEmpty(adUrl)) {
                json.append("\"adUrl\":\"");
                json.append(escape(adUrl));
                json.append("\",");
            }

            // Parameters become one object under "targetParms"; keys are written in list order,
            // repeats included.
            if (parameters.size() > 0) {
                json.append("\"targetParms\":{");
                for (Parameter parameter : parameters) {
                    json.append("\"");
                    json.append(escape(parameter.key));
                    json.append("\":\"");
                    json.append(escape(parameter.value));
                    json.append("\",");
                }
                // The list is non-empty, so a comma follows the last entry and is removed here.
                if (json.charAt(json.length() - 1) == ',') {
                    json.deleteCharAt(json.length() - 1);
                }
                json.append("},");
            }

            // Each enhancement becomes an object with enhanceParam, enhanceValue and source.
            if (enhancements.size() > 0) {
                json.append("\"enhancements\":[");
                for (Enhancement enhancement : enhancements) {
                    json.append("{");
                    json.append("\"enhanceParam\":\"");
                    json.append(escape(enhancement.key));
                    json.append("\",");
                    json.append("\"enhanceValue\":\"");
                    json.append(escape(enhancement.value));
                    json.append("\",");
                    json.append("\"source\":\"");
                    json.append(escape(enhancement.source));
                    json.append("\"");
                    json.append("},");
                }
                if (json.charAt(json.length() - 1) == ',') {
                    json.deleteCharAt(json.length() - 1);
                }
                json.append("],");
            }

            // time is always non-empty, so at least one field and its trailing comma precede this
            // check.
            if (json.charAt(json.length() - 1) == ',') {
                json.deleteCharAt(json.length() - 1);
            }
            json.append("}");
            return json.toString();
        }

        /**
         * JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
         * in quotes, which the substring strips; String.valueOf turns a null value into the text
         * "null".
         */
        private static String escape(String value) {
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1);
        }

        /**
         * Immutable key/value pair written into "targetParms".
         */
        public static final class Parameter {
            private final String key;
            private final String value;

            public Parameter(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }

        /**
         * Immutable triple written as one element of "enhancements".
         */
        public static final class Enhancement {
            private final String key;
            private final String value;
            private final String source;

            public Enhancement(String key, String value, String source) {
                this.key = key;
                this.value = value;
                this.source = source;
            }
        }
    }

}
