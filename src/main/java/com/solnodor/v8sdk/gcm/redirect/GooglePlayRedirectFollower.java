/*
 * Resolves a URL by following HTTP redirects one hop at a time and emits the final address through
 * an RxJava Observable. Automatic redirects are switched off on the base client, so redirectHelper
 * can read each Location header, rewrite its query macros with UriUpdater and recurse with one
 * fewer hop allowed. Each returned Observable uses its own cloned client and tag, so unsubscribing
 * cancels that chain's requests. The chain ends by emitting one URL and completing, or by an
 * error, unless the subscriber has already left.
 */
package com.solnodor.v8sdk.gcm.redirect;

import android.content.Context;
import android.net.Uri;

import com.solnodor.v8sdk.gcm.data.network.NoInternetException;
import com.solnodor.v8sdk.gcm.redirect.macro.UriMacro;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class GooglePlayRedirectFollower {

    private static final String TAG = "GooglePlayRedirectFollower";
    /**
     * Caps the number of requests per chain, counting retries after 5xx responses as well as
     * redirects; reaching zero reports MaxRedirectsException without making another request.
     */
    private static final int MAX_REDIRECTS = 10;

    /**
     * Base client whose settings each call to getRedirectObservable copies via clone.
     */
    private final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final Object mRedirectGroup = new Object();

    private final UriMacro[] mMacrosToUpdate;
    private final Context mContext;

    public GooglePlayRedirectFollower(Context context,
                                      UriMacro[] macrosToUpdate) {
        mContext = context;
        mMacrosToUpdate = macrosToUpdate;
        // This must be off so that 3xx responses reach redirectHelper instead of being followed
        // inside OkHttp; clones made later inherit the setting.
        HTTP_CLIENT.setFollowRedirects(false);
    }

    public Observable<String> getRedirectObservable(final String url) {
        // A fresh tag per call marks this chain's requests so that client.cancel can target them.
        final Object tag = new Object();
        final OkHttpClient client = HTTP_CLIENT.clone();

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                // Runs on an io thread because of subscribeOn, and events are delivered on the
                // main thread because of observeOn.
                redirectHelper(subscriber, tag, client, url, MAX_REDIRECTS);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                    // Cancels in-flight requests carrying this chain's tag; any later events are
                    // dropped by the isUnsubscribed checks.
                    client.cancel(tag);
                    }
                });
    }

    /**
     * Makes one blocking request and decides by status. A 2xx emits the current URL. A 3xx with an
     * http(s) Location recurses on the macro-updated location, and a 3xx with another scheme emits
     * that location unchanged. A 304 without Location emits the current URL, while other 3xx
     * without Location, every 4xx and every status below 200 give RedirectError. A 5xx retries the
     * same URL and uses up a hop.
     */
    private void redirectHelper(final Subscriber<? super String> subscriber,
                                final Object tag,
                                final OkHttpClient client,
                                final String url,
                                final int redirectsLeft) {

        // Exit if at max redirects
        if (redirectsLeft == 0) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(new MaxRedirectsException());
            }
        // Exit if not connected to the internet.
        } else if (!ConnectionDetector.isConnected(mContext)) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(new NoInternetException());
            }

        } else {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.tag(tag);

            try {
                Request requeset = builder.build();
                Response response = client.newCall(requeset).execute();
                int status = response.code();
                // Only the status and headers are needed, so the body is closed at once to release
                // the connection; the headers remain readable afterwards.
                response.body().close();

                if (status >= 200 && status < 300) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(url);
                        subscriber.onCompleted();
                    }
                } else if (status >= 300 && status < 400) {
                    Headers responseHeaders = response.headers();
                    String newUrl = responseHeaders.get("Location");

                    if (newUrl != null) {
                        Uri uri = Uri.parse(newUrl);
                        // Keep following http(s) locations; for any other scheme, stop redirecting
                        // and emit the location as is.
                        if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                            // Macros are replaced only in the query, and the updated URL is what
                            // the next hop requests.
                            newUrl = UriUpdater.updateUri(mContext, uri, mMacrosToUpdate)
                                    .toString();
                            redirectHelper(subscriber, tag, client, newUrl, redirectsLeft - 1);
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(newUrl);
                                subscriber.onCompleted();
                            }
                        }

                    } else {
                        if (status == 304) {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(url);
                                subscriber.onCompleted();
                            }
                        } else {
                            String message = "No Location found for " + url;
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(new RedirectError(message));
                            }
                        }
                    }
                } else if (status >= 500) {
                    redirectHelper(subscriber, tag, client, url, redirectsLeft - 1);
                } else {
                    // Locale.US keeps the number formatting fixed, for example "Got status 404 on
                    // " followed by the URL.
                    String s = String.format(Locale.US, "Got status %d on %s", status, url);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new RedirectError(s));
                    }
                }

            } catch (IOException e) {
                // I/O failures reach the subscriber as the original IOException, unwrapped.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }
    }
}
