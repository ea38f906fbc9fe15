/*
 * Sends ad requests one at a time on a shared single-thread executor. A DownloadTask builds a
 * query URL from its PsmAdParameters, POSTs the JSON body those parameters produce, checks the
 * HTTP code and a gateway status header, and posts either the body text or the exception to
 * onResult on the main thread. The cancel flag is checked before sending, after the response
 * arrives, before reading the body and again on the main thread, so a cancelled task delivers
 * nothing. addTask must queue each task, because it creates the shared HTTP client that run uses.
 */
package psm.advertising.androidsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class PsmAdDownloader {

    /**
     * Subclasses get onResult on the main thread with either a body string and null, or null and
     * the exception that ended the request.
     */
    static abstract class DownloadTask implements Runnable {

        private final String serverUrl;
        private final PsmAdParameters psmAdParameters;
        /**
         * Set by cancel from any thread and only read by run and the posted callbacks; nothing
         * resets it.
         */
        private boolean cancelled = false;

        DownloadTask(final String _serverUrl, final PsmAdParameters _psmAdParameters) {
            serverUrl = _serverUrl;
            psmAdParameters = _psmAdParameters;
        }

        abstract void onResult(final String result, final Exception exception);

        public void cancel() {
            cancelled = true;
        }

        @Override
        public final void run() {
            try {
                if (cancelled) {
                    return;
                } else {
                    // Parameters are appended after any query already present in serverUrl; the
                    // space id is always added, and the optional values only when present.
                    final Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon();
                    uriBuilder.appendQueryParameter("as", psmAdParameters.spaceId);
                    if (!TextUtils.isEmpty(psmAdParameters.olaId)) {
                        uriBuilder.appendQueryParameter("olaID", psmAdParameters.olaId);
                    }
                    if (!TextUtils.isEmpty(psmAdParameters.requestId)) {
                        uriBuilder.appendQueryParameter("requestID", psmAdParameters.requestId);
                    }
                    if (!TextUtils.isEmpty(psmAdParameters.deviceUserAgent)) {
                        uriBuilder.appendQueryParameter("ua", psmAdParameters.deviceUserAgent);
                    }
                    if (!TextUtils.isEmpty(psmAdParameters.deviceIfa)) {
                        uriBuilder.appendQueryParameter("gpid", psmAdParameters.deviceIfa);
                    }
                    // A null result leaves the "ate" parameter out entirely.
                    final Integer ate = psmAdParameters.invertDeviceLimitAdTracking();
                    if (null != ate) {
                        uriBuilder.appendQueryParameter("ate", ate.toString());
                    }
                    if (psmAdParameters.geoLatitude != null) {
                        uriBuilder.appendQueryParameter("lat", psmAdParameters.geoLatitude.toString());
                    }
                    if (psmAdParameters.geoLongitude != null) {
                        uriBuilder.appendQueryParameter("long", psmAdParameters.geoLongitude.toString());
                    }
                    if (!TextUtils.isEmpty(psmAdParameters.impDisplayManager)) {
                        uriBuilder.appendQueryParameter("sdk_platform", psmAdParameters.impDisplayManager);
                    }
                    if (!TextUtils.isEmpty(psmAdParameters.impDisplayManagerVersion)) {
                        uriBuilder.appendQueryParameter("sdk_version", psmAdParameters.impDisplayManagerVersion);
                    }
                    // Extra pairs with an empty key or value are skipped, and these come after the
                    // fixed parameters, so a key that repeats a fixed name appears twice.
                    for (int i = 0; i < psmAdParameters.otherParams.size(); i++) {
                        final String key = psmAdParameters.otherParams.keyAt(i);
                        final String value = psmAdParameters.otherParams.valueAt(i);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            uriBuilder.appendQueryParameter(key, value);
                        }
                    }
                    final String requestUrl = uriBuilder.build().toString();
                    final String requestBody = psmAdParameters.constructRequestJsonString();
                    // With a null media type the body itself adds no Content-Type; only the
                    // OpenRTB version header is set explicitly.
                    final Request request = new Request.Builder()
                            .header("x-openrtb-version", "2.3")
                            .url(requestUrl)
                            .post(RequestBody.create(null, requestBody))
                            .build();
                    PsmLOG.d("PsmAdDownloader", "OpenRTB Request Url -- " + requestUrl);
                    PsmLOG.d("PsmAdDownloader", "OpenRTB Request Body -- " + requestBody);
                    // This call blocks the executor thread, bounded by the five-second connect and
                    // read timeouts set in buildHttpClient.
                    final Response response = httpClient.newCall(request).execute();
                    if (cancelled) {
                        response.close();
                        return;
                    } else if (response.code() != HttpURLConnection.HTTP_OK) {
                        PsmLOG.d("PsmAdDownloader", "ad request fail");
                        response.close();
                        throw new RuntimeException("bad response code: " + response.code());
                    } else {
                        final String status = response.header("AdGateway-Status");
                        final String statusDescription = response.header("AdGateway-Status-Description");
                        PsmLOG.d("PsmAdDownloader", "success status " + status + ": " + statusDescription);
                        // The header must equal "6200" exactly; a missing header is null and also
                        // fails.
                        if (!"6200".equals(status)) {
                            response.close();
                            throw new RuntimeException("bad gateway response " + status + ": " + statusDescription);
                        } else if (cancelled) {
                            response.close();
                            return;
                        } else {
                            // The body is read on the worker thread, which also consumes and
                            // closes it, and only the string crosses to the main thread.
                            final String result = response.body().string();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled) {
                                        onResult(result, null);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onResult(null, e);
                        }
                    }
                });
            }
        }

    }

    /**
     * Null until the first addTask call; run reads this field directly, so a task run without
     * addTask has no client.
     */
    private static OkHttpClient httpClient;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static OkHttpClient buildHttpClient(final Context context) {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(5000, TimeUnit.MILLISECONDS);
        // The response cache holds at most 10485760 bytes (10 × 1024 × 1024) in a "psmcache"
        // folder under the app's cache directory.
        httpClientBuilder.cache(new Cache(new File(context.getCacheDir(), "psmcache"), 10485760));
        return httpClientBuilder.build();
    }

    /**
     * Only the context of the first call builds the client; later contexts are used for nothing.
     */
    static void addTask(final Context context, final DownloadTask task) {
        if (null == httpClient) {
            httpClient = buildHttpClient(context);
        }
        executorService.execute(task);
    }

}
