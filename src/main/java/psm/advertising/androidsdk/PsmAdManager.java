/*
 * A process-wide singleton that holds the settings shared by every ad request: the user agent,
 * global custom parameters, location strings, and an OkHttp client whose 10 MiB disk cache is set
 * up by initialize. getAdRequestObservable builds a lazy chain on an io thread. It looks up the
 * advertising id (falling back to null on failure), builds the request URL from the ad view and
 * the globals, runs the HTTP call, and emits the body on the main thread, where the view is then
 * marked to report an impression. initialize must run first, because it supplies the context used
 * for the id lookup and the user agent.
 */
package psm.advertising.androidsdk;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Core class for building ad requests and setting globals
 * that are shared among all ad requests.
 */
public class PsmAdManager {

    /**
     * A shared base client. Each request works on a clone of it, so its per-request timeouts do
     * not change this instance.
     */
    private static final OkHttpClient HTTP_CLIENT;
    static {
        HTTP_CLIENT = new OkHttpClient();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PsmAdManager _instance = null;

    /**
     * Written by setIsExpanded, which the interstitial calls from show (true) and dismiss (false).
     */
    private boolean isFullScreen = false;
    /**
     * Global parameters added to every request URL unless the ad view has its own value for the
     * same key. Callers change them through the map that getCustomParameters returns.
     */
    private ArrayMap<String, String> _customParameters = new ArrayMap<String, String>();
    /**
     * The latitude and longitude are sent only when both strings are non-empty, so leaving either
     * one empty turns location targeting off.
     */
    private String _latitude = "";
    private String _longitude = "";
    private String _logLevel = "NONE";
    /**
     * This stays empty until initialize runs. Its emptiness also serves as the "not yet
     * initialized" check in initialize.
     */
    private String _userAgent = "";
    private Context _context;

    /**
     * Returns the singleton instance of PsmAdManager.
     */
    public static PsmAdManager getInstance() {
        if (_instance == null)
            _instance = new PsmAdManager();
        return _instance;
    }

    private PsmAdManager() {
    }

    /**
     * Initializes the Solnodor+ SDK. The context parameter should be a reference to the application context, not an activity 
     * or other UI reference.  This should be called only once, at application start, before any other use of the SDK. 
     * @param cntxt A reference to the application context.
     */
    public void initialize(final Context cntxt) {
        // Only the first call does any work, because it sets a non-empty user agent. A later call,
        // even with another context, keeps the first application context and cache.
        if (_userAgent.length() == 0) {
            // The application context, not the caller's, is stored so that it outlives any
            // activity. AdIdOnSubscribe uses it for the advertising id lookup.
            this._context = cntxt.getApplicationContext();
            PsmLOG.d("PsmAdManager", "MileLix+ ad SDK intitializing. Version:5.0.4");

            // A throwaway WebView is created only to read the platform's default user agent, which
            // is then sent as "ua" with every request.
            WebView webView = new WebView(cntxt);
            _userAgent = webView.getSettings().getUserAgentString();

            // The cache lives in the "psmcache" directory under the app cache directory, with a
            // limit of 10 * 1024 * 1024 = 10,485,760 bytes.
            HTTP_CLIENT.setCache(new Cache(new File(cntxt.getCacheDir(), "psmcache"), 10 * 1024 * 1024));
        }
    }

    /**
     * Sets the log level for the SDK.  The default value is "NONE".
     * @param logLevel The log level name.
     */
    public void setLogLevel(final String logLevel) {
        if (logLevel.equals(PsmLOG.LOG_LEVEL.NONE) || logLevel.equals(PsmLOG.LOG_LEVEL.DEBUG)) {
            this._logLevel = logLevel;
        }
    }

    /**
     * Builds the GET URL, and changes the ad view along the way. It fills in a default ad space id
     * and stores a new requestID custom parameter. Because requestID is stored before the view's
     * parameters are appended, it goes out as a query parameter too.
     */
    private String buildURL(final IPsmAd adView, final Info advertisingInfo) {
        Map<String, String> adManagerCustomParameters = PsmAdManager.getInstance().getCustomParameters();
        Map<String, Object> adViewCustomParameters = adView.getCustomParameters();

        String gatewayUrl = PsmProperties.getServerUrl();
        // An empty ad space id is replaced with the configured default, and the view keeps it for
        // later requests.
        if (adView.getAdSpaceId().equals("")) {
            adView.setAdSpaceId(PsmProperties.getAdSpace());
        }
        // A new UUID is made on every call and overwrites the previous request's id in the view's
        // parameters.
        String requestId = UUID.randomUUID().toString();
        adView.putCustomParameter("requestID", requestId);

        Uri.Builder builder = Uri.parse(gatewayUrl).buildUpon();
        builder.appendQueryParameter("as", adView.getAdSpaceId());
        builder.appendQueryParameter("ua", this._userAgent);

        if (!TextUtils.isEmpty(adView.getOlaID()))
            builder.appendQueryParameter("olaID", adView.getOlaID());
        if (adView.getAdSpaceFormat() != null) {
            // This uses the enum's toString, so the value stays upper case (for example "XHTML"),
            // unlike AdFormat.convertToString.
            builder.appendQueryParameter("format", adView.getAdSpaceFormat().toString());
        }

        // When the id lookup failed, info is null, and both gpid and ate are left out.
        if (advertisingInfo != null && advertisingInfo.getId() != null) {
            builder.appendQueryParameter("gpid", advertisingInfo.getId());
            // The value is inverted: limit-ad-tracking enabled sends "0", disabled sends "1".
            builder.appendQueryParameter("ate", advertisingInfo.isLimitAdTrackingEnabled() ? "0" : "1");
        }

        // Add any custom parameters associated with the original ad view
        if (adViewCustomParameters.size() > 0) {
            for (Object o : adViewCustomParameters.keySet()) {
                Object key = o;
                // Each key is cast to String and each value is sent through toString.
                builder.appendQueryParameter((String) key, adViewCustomParameters.get(key).toString());
            }
        }

        // Now add in any global custom parameters
        // if a global parameter conflicts with one from the ad view, ignore the
        // global parameter and honor the ad view's param
        if (adManagerCustomParameters.size() > 0) {
            for (String key : adManagerCustomParameters.keySet()) {
                // A global value is added only if it is non-null and the view has no non-null
                // value for the same key. For example, view {requestID} plus globals {requestID,
                // site} sends the view's requestID and the global site.
                if ((adManagerCustomParameters.get(key) != null) &&
                        (adViewCustomParameters.get(key) == null)) {
                    builder.appendQueryParameter(key, adManagerCustomParameters.get(key));
                }
            }
        }

        // The keywords are joined with "|", so ["a","b","c"] becomes "a|b|c". An empty array
        // leaves the parameter out.
        if (adView.getKeywords().length > 0) {
            String keywords = "";
            for (int cnt = 0; cnt < adView.getKeywords().length; cnt++) {
                keywords += adView.getKeywords()[cnt];
                if (cnt < adView.getKeywords().length - 1) {
                    keywords += "|";
                }
            }
            builder.appendQueryParameter("keywords", keywords);
        }

        // The negative keywords are joined the same way into "nkeywords".
        if (adView.getNegativeKeywords().length > 0) {
            String nKeywords = "";
            for (int cnt = 0; cnt < adView.getNegativeKeywords().length; cnt++) {
                nKeywords += adView.getNegativeKeywords()[cnt];
                if (cnt < adView.getNegativeKeywords().length - 1) {
                    nKeywords += "|";
                }
            }
            builder.appendQueryParameter("nkeywords", nKeywords);
        }

        if ((this.getLatitude().length() != 0) && (this.getLongitude().length() != 0)) {
            builder.appendQueryParameter("lat", this.getLatitude());
            builder.appendQueryParameter("long", this.getLongitude());
        }
        // The SDK version and platform are always appended last.
        builder.appendQueryParameter("sdk_version", "5.0.4");
        builder.appendQueryParameter("sdk_platform", "android");

        return builder.build().toString();
    }

    public void setIsExpanded(final boolean isExpanded) {
        isFullScreen = isExpanded;
    }

    /**
     * Custom parameters are appended to all subsequent ad requests.  You can set custom parameters on a
     * per ad basis by using a PsmAdView object to set them.
     */
    public Map<String, String> getCustomParameters() {
        return this._customParameters;
    }

    /**
     * Gets the current latitude value used for location based ad targeting.
     */
    public String getLatitude() {
        return this._latitude;
    }

    /**
     * Gets the current longitude value used for location based ad targeting.
     */
    public String getLongitude() {
        return this._longitude;
    }

    /**
     * Completes rxjava http request. onNext will be called when request returns ad. Unsubscribe from the observable to cancel the ad request.
     */
    public Observable<String> getAdRequestObservable(final PsmSimpleAdView adView) {
        // The clone carries this request's timeouts without touching the shared client.
        OkHttpClient client = HTTP_CLIENT.clone();
        client.setConnectTimeout(PsmProperties.getConnectionTimeoutMs(), TimeUnit.MILLISECONDS);
        client.setReadTimeout(PsmProperties.getRequestTimeoutMs(), TimeUnit.MILLISECONDS);
        // doOnNext comes after applySchedulers, so setNeedsReportImpression runs on the main
        // thread once for each emitted body.
        return adRequestObservable(client, adView).compose(this.<String>applySchedulers())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(final String s) {
                        adView.setNeedsReportImpression();
                    }
                });
    }

    /**
     * Background work on io thread, emit results on main thread
     */
    private <T> Observable.Transformer<T, T> applySchedulers() {
        // The ad id lookup and execute() both block, so subscription runs on the io scheduler,
        // while results are delivered on the Android main thread.
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(final Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Fetches advertising id. Constructs request. Returns observable which emits response when subscribed to.
     */
    private Observable<String> adRequestObservable(final OkHttpClient client, final PsmSimpleAdView adView) {
        // onErrorReturn turns any id lookup error into a null Info. The ad request then still goes
        // ahead, just without gpid and ate.
        return Observable.create(new AdIdOnSubscribe(this._context))
                .onErrorReturn(new Func1<Throwable, Info>() {
                    @Override
                    public Info call(final Throwable throwable) {
                        PsmLOG.e("PsmAdManager", "couldn't get adid", throwable);
                        return null;
                    }
                })
                .flatMap(new Func1<Info, Observable<String>>() {
                    @Override
                    public Observable<String> call(final Info info) {
                        // tag(adView) lets the unsubscribe action below cancel this call by its
                        // view.
                        final Request request = new Request.Builder()
                                .url(PsmAdManager.this.buildURL(adView, info))
                                .tag(adView)
                                .build();
                        PsmLOG.d("PsmAdManager", request.httpUrl().toString());

                        // flatMap subscribes to this inner observable only after the Info arrives,
                        // so the URL is built on the io thread.
                        return Observable.create(new ResponseOnSubscribe(client, request))
                                .doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        PsmLOG.d("onSubscribe ad");
                                    }
                                })
                                .doOnUnsubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        // Unsubscribing cancels any call on this cloned client
                                        // that is tagged with the view.
                                        client.cancel(adView);
                                    }
                                });
                    }
                });

    }

    /**
     * Emits the advertising id info once, then completes, or reports the lookup's error.
     */
    private class AdIdOnSubscribe implements Observable.OnSubscribe<Info> {

        final Context context;

        public AdIdOnSubscribe(final Context context) {
            this.context = context;
        }

        @Override
        public void call(final Subscriber<? super Info> subscriber) {
            try {
                PsmLOG.d("fetching adid");
                // This is a blocking lookup. It runs on the io thread that applySchedulers
                // selects.
                Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                PsmLOG.d("adid " + adInfo.getId());
                subscriber.onNext(adInfo);
                subscriber.onCompleted();
            } catch (Throwable throwable) {
                // An error is passed on only while someone is still subscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(throwable);
                }
            }
        }
    }

    /**
     * Runs the HTTP call synchronously and turns the response into one body or one error.
     */
    private class ResponseOnSubscribe implements Observable.OnSubscribe<String> {

        final OkHttpClient client;

        final Request request;

        public ResponseOnSubscribe(final OkHttpClient client, final Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public void call(final Subscriber<? super String> subscriber) {
            try {
                String responseBody;
                PsmLOG.d("making ad request");
                // execute() blocks until the response headers arrive. A cancellation from
                // unsubscribe surfaces here as an IOException.
                Response response = client.newCall(this.request).execute();
                try {

                    // If the subscriber left during the call, the result is dropped, and the
                    // finally block still closes the body.
                    if (subscriber.isUnsubscribed()) return;

                    // Success needs both HTTP 200 and an AdGateway-Status header equal to 6200. A
                    // 200 with any other status value becomes an error that carries the
                    // description header.
                    if (response.code() == 200) {
                        PsmLOG.d("ad request success");
                        int gatewayresponse = Integer.valueOf(response.header("AdGateway-Status"));
                        String gatewaymessage = response.header("AdGateway-Status-Description");
                        PsmLOG.d("PsmAdManager", "gateway response message " + gatewaymessage + " code: " + gatewayresponse);
                        if (gatewayresponse != 6200) {
                            subscriber.onError(new RuntimeException("bad gateway response " + gatewaymessage));
                        } else {
                            // The whole body is read into a string before it is emitted.
                            responseBody = response.body().string();
                            subscriber.onNext(responseBody);
                            subscriber.onCompleted();
                        }
                    } else {
                        PsmLOG.d("ad reqeust fail");
                        subscriber.onError(new RuntimeException("bad response code: " + response.code()));
                    }
                } finally {
                    // The body is closed on every path through the try block, including the early
                    // return.
                    response.body().close();
                }
            } catch (IOException e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }
}
