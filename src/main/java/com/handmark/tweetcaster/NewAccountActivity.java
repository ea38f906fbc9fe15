package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.ParamEncoder;
import com.handmark.tweetcaster.utils.Crypt;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs a Twitter account in through three-legged OAuth: it gets a request token, shows the
 * authorize page in a WebView, and swaps the verifier from the callback redirect for an access
 * token. It adds the account only if no session for that user exists.
 */
public class NewAccountActivity extends BaseActivity {
    private static final String CONSUMER_SUCCESS_URL = "http://www.oauth-callback.example";
    private static final String EXTRA_SELECT_ACCOUNT = "com.handmark.tweetcaster.select_account";
    private static final String EXTRA_SHOW_HINT = "com.handmark.tweetcaster.show_hint";
    private static final String SEED = "CRYPT_KEY_PLACEHOLDER";

    public static boolean showFollowDialog = false;
    public static boolean showDedicationDialog = false;

    private WebView webView;
    private View progress;
    private Pair<String, String> requestToken;


    /**
     * Both flags default to true when a caller builds the intent some other way.
     */
    public static Intent getOpenIntent(final Context context, final boolean selectAccount, final boolean showHint) {
        return new Intent(context, NewAccountActivity.class).putExtra(EXTRA_SELECT_ACCOUNT, selectAccount)
                .putExtra(EXTRA_SHOW_HINT, showHint);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_account);

        webView = (WebView) findViewById(R.id.WebView01);
        Helper.disableSavePassword(webView.getSettings());
        progress = findViewById(R.id.progress);

        // Cookies are cleared before the authorize page loads, so a previous web login is not
        // reused. force_login=true on the authorize URL asks for credentials as well.
        Helper.clearCookies(getApplicationContext());

        reportToFlurry("SIGNIN-CLICK");

        // Runs on the parallel executor, so it is not queued behind other serial AsyncTasks in the
        // app.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Pair<String, String>>() {

            @Override
            protected Pair<String, String> doInBackground(final Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("https://api.twitter.com/oauth/request_token")
                            .openConnection();
                    // 30000 ms, so a stalled connect or read fails after 30 seconds each.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setAllowUserInteraction(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    final ArrayList<String> params2 = new ArrayList<String>();
                    params2.add("oauth_callback=" + ParamEncoder.encode(CONSUMER_SUCCESS_URL));

                    // No token exists yet, so the header is signed with a null token and an empty
                    // token secret. The callback is part of the signed parameters.
                    connection.setRequestProperty("Authorization", Sessions.getAuthorizationHeader("POST",
                            "https://api.twitter.com/oauth/request_token", params2, null, ""));

                    Helper.addConnectionClose(connection);
                    // The body must hold exactly the parameter that was signed into the header.
                    connection.getOutputStream().write(params2.get(0).getBytes());

                    final int response = connection.getResponseCode();
                    if (response != 200) {
                        // getResponseCode gives -1 when the reply is not valid HTTP.
                        throw new Exception(response == -1 ? "Network request failed" : "Code " + response + " : "
                                + connection.getResponseMessage());
                    }

                    final BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line is parsed. An empty body makes s null, split throws, and
                    // the catch turns it into a failed sign-in.
                    final String s = rd.readLine();

                    final String[] results = s.split("&");
                    String token = null;
                    String tokenSecret = null;
                    for (final String result : results) {
                        if (result.startsWith("oauth_token=")) {
                            // 12 is the length of "oauth_token=". The "oauth_token_secret=" prefix
                            // does not match it, so branch order does not matter.
                            token = Helper.urlDecode(result.substring(12));
                        } else if (result.startsWith("oauth_token_secret=")) {
                            // 19 is the length of "oauth_token_secret=".
                            tokenSecret = Helper.urlDecode(result.substring(19));
                        }
                    }

                    if (token == null || tokenSecret == null) {
                        throw new Exception("No token");
                    }

                    return new Pair<String, String>(token, tokenSecret);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            protected void onPostExecute(final Pair<String, String> result) {
                // The activity may have closed while the request ran, so its views must not be
                // touched.
                if (isFinishing())
                    return;
                if (result != null) {
                    requestToken = result;

                    ViewHelper.setVisibleOrGone(webView, true);
                    ViewHelper.setVisibleOrGone(progress, false);

                    webView.requestFocus();
                    webView.getSettings().setJavaScriptEnabled(false);

                    webView.setWebViewClient(new WebViewClient() {
                        private boolean redirected = false;

                        @Override
                        public void onFormResubmission(final WebView view, final Message dontResend,
                                final Message resend) {
                            // Resubmits the form without asking the user.
                            resend.sendToTarget();
                        }

                        @Override
                        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);

                            // The callback URL can start loading more than once. The flag makes
                            // sure only one access-token exchange is started.
                            if (redirected) {
                                return;
                            }

                            try {
                                // The URL is decoded before the prefix test. A null decode becomes
                                // "", which never matches the callback.
                                String url2 = Helper.urlDecode(url);
                                if (url2 != null) {
                                    url2 = url2.trim();
                                } else {
                                    url2 = "";
                                }
                                // Authorization finished once the page redirects to the callback URL
                                if (!url2.startsWith(CONSUMER_SUCCESS_URL)) {
                                    return;
                                }
                                redirected = true;
                                // An '&' is appended so the lazy group also ends when the verifier
                                // is the last parameter. For example,
                                // "...?oauth_token=a&oauth_verifier=xyz" becomes "...xyz&", and
                                // the group is "xyz".
                                final Matcher matcher = Pattern.compile("oauth_verifier=(.*?)&").matcher(url2 + '&');
                                String verifier;
                                if (matcher.find()) {
                                    verifier = matcher.toMatchResult().group(1);
                                } else {
                                    verifier = null;
                                }

                                if (!TextUtils.isEmpty(verifier)) {
                                    ViewHelper.setVisibleOrGone(webView, false);
                                    ViewHelper.setVisibleOrGone(progress, true);
                                    ((TextView) findViewById(R.id.progress_text)).setText(R.string.title_please_wait);

                                    AsyncTaskCompat.executeParallel(new AsyncTask<String, Void, Session>() {

                                        @Override
                                        protected Session doInBackground(final String... params) {
                                            final String verifier = params[0];
                                            HttpURLConnection connection = null;
                                            try {
                                                connection = (HttpURLConnection) new URL(
                                                        "https://api.twitter.com/oauth/access_token").openConnection();
                                                connection.setConnectTimeout(30000);
                                                connection.setReadTimeout(30000);
                                                connection.setDoOutput(true);
                                                connection.setUseCaches(false);
                                                connection.setAllowUserInteraction(false);
                                                connection.setRequestMethod("POST");

                                                final ArrayList<String> requestParams = new ArrayList<String>();
                                                requestParams.add("oauth_verifier=" + ParamEncoder.encode(verifier));

                                                // Signed with the request token pair from the first
                                                // step. That pair is set before the WebView client
                                                // exists, so it is never null here.
                                                connection.setRequestProperty("Authorization", Sessions
                                                        .getAuthorizationHeader("POST",
                                                                "https://api.twitter.com/oauth/access_token",
                                                                requestParams, requestToken.first,
                                                                requestToken.second));
                                                connection.setRequestProperty("Content-Type",
                                                        "application/x-www-form-urlencoded");

                                                Helper.addConnectionClose(connection);
                                                connection.getOutputStream().write(requestParams.get(0).getBytes());

                                                final int response = connection.getResponseCode();
                                                if (response != 200) {
                                                    throw new Exception(response == -1 ? "Network request failed"
                                                            : "Code " + response + " : "
                                                                    + connection.getResponseMessage());
                                                }

                                                final BufferedReader rd = new BufferedReader(new InputStreamReader(
                                                        connection.getInputStream()));
                                                final String s = rd.readLine();

                                                // A null first line throws here, and the catch below
                                                // returns null.
                                                final String[] results = s.split("&");
                                                String token = null;
                                                String tokenSecret = null;
                                                String userId = null;
                                                for (final String result : results) {
                                                    if (result.startsWith("oauth_token=")) {
                                                        token = Helper.urlDecode(result.substring(12));
                                                    } else if (result.startsWith("oauth_token_secret=")) {
                                                        tokenSecret = Helper.urlDecode(result.substring(19));
                                                    } else if (result.startsWith("user_id=")) {
                                                        // 8 is the length of "user_id=".
                                                        userId = Helper.urlDecode(result.substring(8));
                                                    }
                                                }

                                                // If any of the three fields is missing, the sign-in
                                                // is reported as failed.
                                                if (token == null || tokenSecret == null || userId == null) {
                                                    return null;
                                                } else {
                                                    // A non-numeric user_id throws
                                                    // NumberFormatException, which the catch turns into
                                                    // null.
                                                    final long accountUserId = Long.parseLong(userId);
                                                    // An already-known account returns its existing
                                                    // session. onPostExecute then sees it and shows
                                                    // account_exists instead of adding it again.
                                                    Session session = Sessions.getSession(accountUserId);
                                                    if (session == null) {
                                                        session = Session.createAfterLogin(token, tokenSecret);
                                                    }
                                                    return session;
                                                }
                                            } catch (final Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (connection != null) {
                                                    connection.disconnect();
                                                }
                                            }
                                            return null;
                                        }

                                        protected void onPostExecute(final Session result) {
                                            reportToFlurry("SIGNIN-SUCCESS");

                                            // The session is kept unused if the activity is
                                            // already finishing.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            if (result == null) {
                                                Toast.makeText(getApplicationContext(), R.string.title_login_failed,
                                                        Toast.LENGTH_LONG).show();
                                            } else {
                                                final Session session = Sessions.getSession(result.accountUserId);
                                                if (session != null) {
                                                    Toast.makeText(getApplicationContext(), R.string.account_exists,
                                                            Toast.LENGTH_LONG).show();
                                                } else {
                                                    Sessions.add(result);
                                                    // The new account becomes current unless the caller
                                                    // passed false.
                                                    final boolean selectAccount = getIntent().getBooleanExtra(
                                                            EXTRA_SELECT_ACCOUNT, true);
                                                    if (selectAccount) {
                                                        Sessions.setCurrent(result.accountUserId);
                                                    }
                                                    showFollowDialog = true;
                                                    showDedicationDialog = false;

                                                    // This marks the first-messages flag for this
                                                    // account only.
                                                    AppPreferences.putBoolean(R.string.key_first_messages_prefix,
                                                            result.accountUserId, true);

                                                    TweetCasterWidgetsHelper.forceEmptyAppWidgetsToAccount(
                                                            NewAccountActivity.this, result.accountUserId);

                                                    // RESULT_OK is set only for a newly added account. A
                                                    // duplicate or a failure leaves the default canceled
                                                    // result.
                                                    setResult(RESULT_OK);
                                                }
                                            }
                                            finish();
                                        }

                                    }, verifier);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.title_login_failed,
                                            Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (final Exception e) {
                                // The activity stays open here. Because redirected may already be
                                // set, later pages will not start another exchange.
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    webView.loadUrl("https://api.twitter.com/oauth/authorize?oauth_token="
                            + ParamEncoder.encode(requestToken.first) + "&force_login=true");

                    // The sign-in hint dialog is shown only after the authorize page begins
                    // loading.
                    final boolean showHint = getIntent().getBooleanExtra(EXTRA_SHOW_HINT, true);
                    if (showHint) {
                        AlertDialogFragment.show(NewAccountActivity.this, R.string.sign_in,
                                R.string.signin_notification, R.string.im_ready);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.title_login_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

        });
    }

    /**
     * Each value is added only if its lookup and encryption succeed. A failure in one does not
     * skip the other, and the event is always sent, possibly with empty params.
     */
    private void reportToFlurry(final String event) {
        final Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("abc", Crypt.encrypt(SEED,
                    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number()));
        } catch (final Throwable t) {
            Crashlytics.logException(t);
            t.printStackTrace();
        }
        try {
            params.put("def", Crypt.encrypt(SEED,
                    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId()));
        } catch (final Throwable t) {
            Crashlytics.logException(t);
            t.printStackTrace();
        }
        FlurryAgent.onEvent(event, params);
    }

}
