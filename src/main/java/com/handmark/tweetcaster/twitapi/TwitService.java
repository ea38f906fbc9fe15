/*
 * Client for the Twitter REST API. Each public method builds a list of already-encoded
 * "name=value" strings, picks an endpoint URL and HTTP method, and passes them to getObject or
 * getArrayList. Both of those only cast the result of doRequest, which is the one place that opens
 * the connection. doRequest signs the request through Sessions with the token and secret held by
 * the instance, sends it, and decodes the JSON reply into the requested class, or throws
 * TwitExceptionRateLimitError, TwitExceptionProtocolError or TwitExceptionNetworkError. Media
 * methods build multipart bodies with MultipartMessage; videoUpload must run its INIT, APPEND and
 * FINALIZE requests in that order against one media id.
 */
package com.handmark.tweetcaster.twitapi;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.json.Json;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.MultipartMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one account's credentials in two final fields and nothing else, so calls share no mutable
 * state and each request is built from scratch.
 */
public final class TwitService {

    /**
     * Access token handed to Sessions.getAuthorizationHeader. When it is null, doRequest sends the
     * request with no Authorization header at all.
     */
    private final String token;
    /**
     * Paired with token only when the Authorization header is built; no other code here reads it.
     */
    private final String secret;

    /**
     * Base for every endpoint except media upload. Endpoint paths such as
     * "statuses/home_timeline.json" are appended straight after it, so it must keep its trailing
     * slash.
     */
    private final static String API_URL_PREFFIX = "https://api.twitter.com/1.1/";
    /**
     * Separate upload host: imageUpload and all three phases of videoUpload post here instead of
     * under API_URL_PREFFIX.
     */
    private static final String UPLOAD_URL = "https://upload.twitter.com/1.1/media/upload.json";

    /**
     * The arguments are stored unchanged and later used only to sign requests.
     */
    public TwitService(String api_key, String api_secret) {
        token = api_key;
        secret = api_secret;
    }

    /**
     * Only null is skipped: an empty string still adds "name=". The value passes through
     * ParamEncoder.encode, but the name does not, so names must already be safe to put in a query
     * string.
     */
    private void addParamIfNotNull(List<String> params, String name, String value) {
        if (value != null) {
            params.add(name + "=" + ParamEncoder.encode(value));
        }
    }

    /**
     * Uses 0 as the "not given" marker, so an id or count of exactly 0 can never be sent. Negative
     * values are not filtered; for example -5 becomes "name=-5".
     */
    private void addParamIfNotZero(List<String> params, String name, long value) {
        if (value != 0) {
            params.add(name + "=" + value);
        }
    }

    /**
     * int overload with the same 0 rule. Integer arguments, as in searchUsers, are unboxed to
     * reach it.
     */
    private void addParamIfNotZero(List<String> params, String name, int value) {
        if (value != 0) {
            params.add(name + "=" + value);
        }
    }

    /**
     * Shared transport for every call. It returns the reply decoded into resultType, or null when
     * resultType is null, and throws for any non-2xx status or I/O failure. When postData is given
     * it becomes the body, and parameters are then only signed and logged, not sent.
     */
    private Object doRequest(String requestUrl, String requestMethod, ArrayList<String> parameters,
                             byte[] postData, Class<?> resultType) throws TwitException {

        // Only POST carries parameters in the body; every other method puts them in the query
        // string.
        boolean asBodyParams = "POST".equals(requestMethod);
        String paramString = parameters != null ? TextUtils.join("&", parameters) : "";
        // This is the URL actually opened. For a GET such as statusShow(5) it becomes
        // ".../statuses/show/5.json?include_entities=1&tweet_mode=extended"; for POST it stays
        // bare because the parameters go in the body.
        String requestUrl1 = !asBodyParams && paramString.length() > 0 ?
                requestUrl + "?" + paramString :
                requestUrl;

        // The log line always appends "?params", even for POST, so GET and POST requests look
        // alike in logs. The same string is attached to Crashlytics reports below.
        String url_str = requestMethod + " " + requestUrl + (paramString.length() > 0 ? "?" + paramString : "");
        Log.d("Tweetcaster.TwitService", url_str);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl1).openConnection();
            // 8000 ms for connect and again for read. A timeout is a SocketTimeoutException, which
            // is an IOException, so it ends up as TwitExceptionNetworkError.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setDoInput(true);
            // Output is turned on only for POST, the one method that writes a body below.
            connection.setDoOutput("POST".equals(requestMethod));
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);

            connection.setRequestMethod(requestMethod);
            Helper.addConnectionClose(connection);

            // The header is signed over the bare requestUrl plus the parameter list, not over
            // requestUrl1. Signing therefore sees the same inputs whether the parameters travel in
            // the URL or in the body.
            if (token != null) {
                connection.setRequestProperty("Authorization",
                        getAuthorizationHeader(requestMethod, requestUrl, parameters));
            }

            if (asBodyParams) {
                // Multipart bytes take priority over form parameters. Without postData, the joined
                // paramString is the body, for example "status=hi&tweet_mode=extended".
                byte[] data = postData != null ? postData : paramString.getBytes();
                // For multipart, the boundary in this header must equal the one that separates the
                // parts inside postData, which MultipartMessage builds.
                connection.setRequestProperty("Content-Type", postData != null ?
                        "multipart/form-data; boundary=---------------------------gc0p4Jq0M2Yt08jU534c0p" :
                        "application/x-www-form-urlencoded");
                // Fixed-length mode sends Content-Length up front and streams the body, so exactly
                // data.length bytes must be written. An empty form body is 0 bytes, as for
                // statusDestroy.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
            }

            // getResponseCode completes the exchange. Any status from 200 to 299 counts as
            // success.
            int response_code = connection.getResponseCode();
            if (response_code < 200 || response_code >= 300) {
                String error_message = null;
                // Reading the error body is best effort: any exception while reading or parsing is
                // swallowed. error_message then stays null instead of hiding the HTTP status
                // behind a parse failure.
                try {
                    // A single TwitErrors.error string wins. Otherwise the message of the first
                    // entry in TwitErrors.errors is used, and any later entries are ignored.
                    TwitErrors errors = (TwitErrors) Json.read(
                            new BufferedInputStream(connection.getErrorStream(), 4096),
                            TwitErrors.class);
                    if (errors.error != null) {
                        error_message = errors.error;
                    } else if (errors.errors != null && errors.errors.size() > 0) {
                        error_message = errors.errors.get(0).message;
                    }
                } catch (Exception ex) {
                }
                // Falls back to the HTTP status text, for example "Not Found" for a 404 whose body
                // could not be parsed.
                if (error_message == null) {
                    error_message = connection.getResponseMessage();
                }
                // Status 429 gets its own exception carrying the X-Rate-Limit-Reset header, parsed
                // by Helper.parseLong. Every other non-2xx status becomes
                // TwitExceptionProtocolError with the code and message.
                if (response_code == 429) {
                    throw new TwitExceptionRateLimitError(response_code, error_message,
                                    Helper.parseLong(connection.getHeaderField("X-Rate-Limit-Reset")));
                } else {
                    throw new TwitExceptionProtocolError(response_code, error_message);
                }
            } else {
                // A null resultType means the caller does not need the reply, as in
                // updateProfileBannerImage and the APPEND step of videoUpload; the input stream is
                // then never read.
                if (resultType != null) {
                    return Json.read(new BufferedInputStream(connection.getInputStream(), 4096), resultType);
                } else {
                    return null;
                }
            }
        } catch (TwitExceptionRateLimitError e) {
            // Rate-limit errors are rethrown unchanged and never reported to Crashlytics.
            e.printStackTrace();
            throw e;
        } catch (TwitExceptionProtocolError e) {
            // 404, 401 and 403 are rethrown without reporting. Any other code outside 500–599 is
            // logged to Crashlytics with the request line. For example, 400 is reported and 503 is
            // not.
            switch (e.code) {
                case 404: // not found
                case 401: // Unauthorized
                case 403: // Forbidden
                    break;
                default:
                    if (e.code < 500 || e.code >= 600) {
                        Crashlytics.log(url_str);
                        Crashlytics.logException(e);
                    }
            }
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            // Network-level failures are wrapped in TwitExceptionNetworkError without being
            // reported, so callers get one exception type for transport problems.
            e.printStackTrace();
            throw new TwitExceptionNetworkError(e);
        } catch (Exception e) {
            // Any other exception, for example one raised while decoding JSON, is reported to
            // Crashlytics with the request line. It is then wrapped as TwitExceptionNetworkError
            // as well.
            e.printStackTrace();
            Crashlytics.log(url_str);
            Crashlytics.logException(e);
            throw new TwitExceptionNetworkError(e);
        }
        finally {
            // Runs on every path, including returns and rethrows. The return value has already
            // been computed by the time the connection is dropped.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The cast to ArrayList is checked at run time, but the element type T is not. A reply decoded
     * into the wrong element class only shows up when the caller reads an element.
     */
    private <T> ArrayList<T> getArrayList(final String requestUrl, final String requestMethod,
                                          ArrayList<String> parameters, byte[] postData, Class<T> resultType)
            throws TwitException {
        return (ArrayList<T>) doRequest(requestUrl, requestMethod, parameters, postData, resultType);
    }

    /**
     * Casts the decoded object to the caller's type. With a null resultType, doRequest returns
     * null and the cast does nothing.
     */
    private <T> T getObject(final String requestUrl, final String requestMethod,
                            ArrayList<String> parameters, byte[] postData, Class<T> resultType)
            throws TwitException {
        return (T) doRequest(requestUrl, requestMethod, parameters, postData, resultType);
    }

    // AUTO JSON METHODS
    public String getAuthorizationHeader(String httpMethod, String requestUrl, ArrayList<String> parameters) {
        // Callable from outside this class as well. It delegates to Sessions with this instance's
        // token and secret, so the header always signs as this account.
        return Sessions.getAuthorizationHeader(httpMethod, requestUrl, parameters, token, secret);
    }

    public ArrayList<TwitStatus> getHomeTimeline(long since_id, long max_id, int count)
            throws TwitException {

        // since_id, max_id and count are sent only when non-zero, and tweet_mode=extended is
        // always sent. For example, (0, 0, 20) queries
        // "home_timeline.json?count=20&tweet_mode=extended".
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/home_timeline.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getUserTimeline(long user_id, String screen_name, long since_id, long max_id, int count)
            throws TwitException {

        // The user is chosen by a non-zero user_id or a non-null screen_name. If both are given,
        // both are sent. include_rts=1 and tweet_mode=extended are always added.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("include_rts=1");
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/user_timeline.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getMentions(long since_id, long max_id, int count)
            throws TwitException {

        // Same paging rules as getHomeTimeline: each zero argument is left out of the query.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/mentions_timeline.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getRetweetsOfMe(long since_id, long max_id, int count)
            throws TwitException {

        // Paging parameters follow the same zero-means-omit rule as the other timelines.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/retweets_of_me.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public TwitStatus statusShow(long status_id)
            throws TwitException {

        // The status id goes into the path rather than the parameters, so it is covered by the
        // signature as part of requestUrl.
        ArrayList<String> params = new ArrayList<String>();
        params.add("include_entities=1");
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/show/" + status_id + ".json";
        return getObject(method, "GET", params, null, TwitStatus.class);
    }

    public TwitStatus statusUpdate(String status, long in_reply_to_status_id,
                                   String place_id, String lat, String lon, ArrayList<String> media_ids, String attachment_url)
            throws TwitException {

        // Sent as a POST form body. Each null string or zero id is dropped, so only status is
        // needed for a plain tweet.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "status", status);
        addParamIfNotZero(params, "in_reply_to_status_id", in_reply_to_status_id);
        addParamIfNotNull(params, "place_id", place_id);
        addParamIfNotNull(params, "lat", lat);
        addParamIfNotNull(params, "lon", lon);
        // Media ids are joined with commas and encoded as a single value, so ["1", "2"] becomes
        // one media_ids parameter holding "1,2". An empty list sends nothing.
        if (media_ids != null && media_ids.size() > 0) {
            params.add("media_ids=" + ParamEncoder.encode(TextUtils.join(",", media_ids)));
        }
        if (attachment_url != null) {
            params.add("attachment_url=" + ParamEncoder.encode(attachment_url));
        }
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/update.json";
        return getObject(method, "POST", params, null, TwitStatus.class);
    }

    public TwitStatus statusDestroy(long status_id)
            throws TwitException {

        // POST with no parameters: the id is only in the path and the body is empty, with
        // Content-Length 0.
        final String method = API_URL_PREFFIX + "statuses/destroy/" + status_id + ".json";
        return getObject(method, "POST", null, null, TwitStatus.class);
    }

    public TwitStatus statusRetweet(long status_id)
            throws TwitException {

        // Same shape as statusDestroy: id in the path, empty POST body.
        final String method = API_URL_PREFFIX + "statuses/retweet/" + status_id + ".json";
        return getObject(method, "POST", null, null, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getRetweets(long status_id, int count)
            throws TwitException {

        // count is dropped when 0, while include_entities and tweet_mode are always sent. The
        // status id is placed in the path.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "count", count);
        params.add("include_entities=1");
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "statuses/retweets/" + status_id + ".json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    // USER //

    public TwitUser userShow(long user_id, String screen_name)
            throws TwitException {

        // Exactly like the timelines, a non-zero user_id and a non-null screen_name are both sent
        // if both are given.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        params.add("include_entities=1");

        final String method = API_URL_PREFFIX + "users/show.json";
        return getObject(method, "GET", params, null, TwitUser.class);
    }

    public TwitObjectList getFriendsIds(long user_id, String screen_name, String cursor)
            throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        // The cursor is a string and is sent only when non-null. Walking through pages is left to
        // the caller.
        addParamIfNotNull(params, "cursor", cursor);

        final String method = API_URL_PREFFIX + "friends/ids.json";
        return getObject(method, "GET", params, null, TwitObjectList.class);
    }

    public TwitObjectList getFollowersIds(long user_id, String screen_name, String cursor)
            throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        // Same parameters and cursor rule as getFriendsIds, against the followers endpoint.
        addParamIfNotNull(params, "cursor", cursor);

        final String method = API_URL_PREFFIX + "followers/ids.json";
        return getObject(method, "GET", params, null, TwitObjectList.class);
    }

    public TwitUserList getFriends(long user_id, String screen_name, String cursor)
            throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotNull(params, "cursor", cursor);
        // The literal 100 goes through addParamIfNotZero, so count=100 is always sent.
        addParamIfNotZero(params, "count", 100);

        final String method = API_URL_PREFFIX + "friends/list.json";
        return getObject(method, "GET", params, null, TwitUserList.class);
    }

    public TwitUserList getFollowers(long user_id, String screen_name, String cursor)
            throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotNull(params, "cursor", cursor);
        // Page size is fixed at 100, as in getFriends.
        addParamIfNotZero(params, "count", 100);

        final String method = API_URL_PREFFIX + "followers/list.json";
        return getObject(method, "GET", params, null, TwitUserList.class);
    }

    public ArrayList<TwitUser> searchUsers(String query, Integer page, Integer per_page) throws TwitException {

        // page and per_page are Integer but unbox into the int overload, so callers must pass
        // non-null values. A value of 0 omits the parameter.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "q", query);
        addParamIfNotZero(params, "per_page", per_page);
        addParamIfNotZero(params, "page", page);

        final String method = API_URL_PREFFIX + "users/search.json";
        return getArrayList(method, "GET", params, null, TwitUser.class);
    }

    public ArrayList<TwitUser> usersLookup(ArrayList<Long> userIds, ArrayList<String> screenNames) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Ids are joined before encoding, so [12, 34] becomes one user_id value holding "12,34".
        // An empty or null list adds nothing.
        if (userIds != null && userIds.size() > 0) {
            params.add("user_id=" + ParamEncoder.encode(TextUtils.join(",", userIds)));
        }
        if (screenNames != null && screenNames.size() > 0) {
            params.add("screen_name=" + ParamEncoder.encode(TextUtils.join(",", screenNames)));
        }
        params.add("include_entities=1");

        final String method = API_URL_PREFFIX + "users/lookup.json";
        // The request is a POST, so the joined id and name lists travel in the body rather than
        // the URL.
        return getArrayList(method, "POST", params, null, TwitUser.class);
    }

    // MESSAGE //

    public ArrayList<TwitMessage> getMessages(long since_id, long max_id, int count)
            throws TwitException {

        // Direct-message reads send full_text=true instead of the tweet_mode=extended used for
        // statuses.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("include_entities=1");
        params.add("full_text=true");

        final String method = API_URL_PREFFIX + "direct_messages.json";
        return getArrayList(method, "GET", params, null, TwitMessage.class);
    }

    public ArrayList<TwitMessage> getSentMessages(long since_id, long max_id, int count)
            throws TwitException {

        // Same parameters as getMessages, against the sent-messages endpoint.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("include_entities=1");
        params.add("full_text=true");


        final String method = API_URL_PREFFIX + "direct_messages/sent.json";
        return getArrayList(method, "GET", params, null, TwitMessage.class);
    }

    public TwitMessage newMessage(long user_id, String screen_name, String text) throws TwitException {

        // The recipient is given by user_id or screen_name. text is dropped only when null, so an
        // empty string is still sent.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotNull(params, "text", text);

        final String method = API_URL_PREFFIX + "direct_messages/new.json";
        return getObject(method, "POST", params, null, TwitMessage.class);
    }

    public TwitMessage removeMessage(long message_id) throws TwitException {

        // The message id travels as a body parameter, not in the path as in statusDestroy. A
        // message_id of 0 sends no id at all.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "id", message_id);

        final String method = API_URL_PREFFIX + "direct_messages/destroy.json";
        return getObject(method, "POST", params, null, TwitMessage.class);
    }

    public ArrayList<TwitStatus> getFavorites(long user_id, String screen_name, long since_id, long max_id, int count) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "favorites/list.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public TwitStatus setFavorite(long id) throws TwitException {

        // The id is sent as a body parameter and is omitted when 0.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "id", id);

        final String method = API_URL_PREFFIX + "favorites/create.json";
        return getObject(method, "POST", params, null, TwitStatus.class);
    }

    public TwitStatus destroyFavorite(long id) throws TwitException {

        // Mirrors setFavorite with the same single id parameter.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "id", id);

        final String method = API_URL_PREFFIX + "favorites/destroy.json";
        return getObject(method, "POST", params, null, TwitStatus.class);
    }

    public TwitUser createFriendship(long user_id, String screen_name, String follow) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // follow is a string and is passed through unchanged when non-null.
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);
        addParamIfNotNull(params, "follow", follow);

        final String method = API_URL_PREFFIX + "friendships/create.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    public TwitUser destroyFriendship(long user_id, String screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);

        final String method = API_URL_PREFFIX + "friendships/destroy.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    public TwitRelationshipResponse showFriendship(long source_id, long target_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Both ids are optional under the zero rule; a 0 drops that side of the query.
        addParamIfNotZero(params, "source_id", source_id);
        addParamIfNotZero(params, "target_id", target_id);

        final String method = API_URL_PREFFIX + "friendships/show.json";
        return getObject(method, "GET", params, null, TwitRelationshipResponse.class);
    }

    public TwitRelationshipResponse updateWantRetweets(long user_id, boolean use_retweets) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        // retweets is always sent explicitly as true or false, so false is never confused with
        // "not given" the way 0 is for numbers.
        params.add(use_retweets ? "retweets=true" : "retweets=false");

        final String method = API_URL_PREFFIX + "friendships/update.json";
        return getObject(method, "POST", params, null, TwitRelationshipResponse.class);
    }

    public ArrayList<Long> getHideRetweets() throws TwitException {

        final String method = API_URL_PREFFIX + "friendships/no_retweets/ids.json";
        // The reply is decoded as a bare array with Long elements, one per user id.
        return getArrayList(method, "GET", null, null, Long.class);
    }

    public TwitObjectList getFriendshipsIncoming(final String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "cursor", cursor);

        final String method = API_URL_PREFFIX + "friendships/incoming.json";
        return getObject(method, "GET", params, null, TwitObjectList.class);
    }

    public TwitUser createBlock(long user_id, String screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);

        final String method = API_URL_PREFFIX + "blocks/create.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    public TwitUser destroyBlock(long user_id, String screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);

        final String method = API_URL_PREFFIX + "blocks/destroy.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    public ArrayList<Long> getBlocks() throws TwitException {

        final String method = API_URL_PREFFIX + "blocks/ids.json";

        // Unlike getHideRetweets, this reply wraps the ids in an object. It is decoded as IdList
        // and only its ids field is returned.
        IdList list = getObject(method, "GET", null, null, IdList.class);
        return list.ids;
    }

    public TwitUserList blockedUsers(String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "cursor", cursor);
        // Both values are fixed: 100 users per page, and skip_status=1 on every call.
        params.add("count=100");
        params.add("skip_status=1");

        final String method = API_URL_PREFFIX + "blocks/list.json";
        return getObject(method, "GET", params, null, TwitUserList.class);
    }

    public TwitUser mutesUsersDestroy(long user_id, String screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // The user is chosen by id or screen name, with the same null and zero rules as
        // createBlock.
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);

        final String method = API_URL_PREFFIX + "mutes/users/destroy.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    public TwitUser reportSpam(long user_id, String screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Sent as a POST form body, with the same user selectors as the block methods.
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "screen_name", screen_name);

        final String method = API_URL_PREFFIX + "users/report_spam.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    // SAVED SEARCH //

    public ArrayList<TwitSavedSearch> getSavedSearches() throws TwitException {

        final String method = API_URL_PREFFIX + "saved_searches/list.json";
        // No parameters, so the GET URL is the bare endpoint.
        return getArrayList(method, "GET", null, null, TwitSavedSearch.class);
    }

    public TwitSavedSearch createSavedSearch(String query) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // query is dropped only when null.
        addParamIfNotNull(params, "query", query);

        final String method = API_URL_PREFFIX + "saved_searches/create.json";
        return getObject(method, "POST", params, null, TwitSavedSearch.class);
    }

    public TwitSavedSearch destroySavedSearch(long search_id) throws TwitException {

        // The search id is in the path, and the POST body is empty.
        final String method = API_URL_PREFFIX + "saved_searches/destroy/" + search_id + ".json";
        return getObject(method, "POST", null, null, TwitSavedSearch.class);
    }

    public TwitUser verifyCredentials() throws TwitException {

        final String url = API_URL_PREFFIX + "account/verify_credentials.json";
        // GET with no parameters; the reply describes the account whose token signs the request.
        return getObject(url, "GET", null, null, TwitUser.class);
    }

    public TwitUser updateProfileImage(InputStream content) throws TwitException, IOException {

        // The stream's bytes become a multipart part named "image" with the file name
        // "profile.jpg". Reading the stream can throw IOException here, before any request is
        // made.
        MultipartMessage params = new MultipartMessage();
        params.setParameter("image", "profile.jpg", content);

        final String url = API_URL_PREFFIX + "account/update_profile_image.json";
        // Passing getData() as postData makes doRequest send multipart with no form parameters.
        return getObject(url, "POST", null, params.getData(), TwitUser.class);
    }

    public void updateProfileBannerImage(InputStream content) throws TwitException, IOException {

        MultipartMessage params = new MultipartMessage();
        // Same multipart pattern under the part name "banner".
        params.setParameter("banner", "profile_banner.jpg", content);

        final String url = API_URL_PREFFIX + "account/update_profile_banner.json";
        // A null resultType discards the reply. Success is signalled only by the absence of an
        // exception.
        getObject(url, "POST", null, params.getData(), null);
    }

    public TwitterUploadResponse imageUpload(InputStream content, ArrayList<Long> media_owner_ids) throws TwitException, IOException {

        // Single multipart POST to UPLOAD_URL with the whole stream in the "media" part.
        MultipartMessage mm = new MultipartMessage();
        mm.setParameter("media", "photo.jpg", content);
        if (media_owner_ids != null && media_owner_ids.size() > 0) {
            // Owner ids become a plain text part joined with commas. Unlike videoUpload's INIT
            // form, the value is not passed through ParamEncoder.
            mm.setParameter("additional_owners", TextUtils.join(",", media_owner_ids));
        }

        return getObject(UPLOAD_URL, "POST", null, mm.getData(), TwitterUploadResponse.class);
    }

    public TwitterUploadResponse videoUpload(InputStream content, long fileSize, ArrayList<Long> media_owner_ids) throws TwitException, IOException {

        // INIT
        ArrayList<String> init_params = new ArrayList<String>();
        // INIT is a form-encoded POST that declares the media type and total_bytes from fileSize
        // before any data is sent.
        init_params.add("command=INIT");
        init_params.add("media_type=video/mp4");
        init_params.add("total_bytes=" + fileSize);
        if (media_owner_ids != null && media_owner_ids.size() > 0) {
            // Owner ids are joined and then encoded as one form value, matching how the other form
            // parameters are built.
            init_params.add("additional_owners=" + ParamEncoder.encode(TextUtils.join(",", media_owner_ids)));
        }
        TwitterUploadResponse initResponse = getObject(UPLOAD_URL, "POST", init_params, null, TwitterUploadResponse.class);
        String mediaId = initResponse != null ? initResponse.media_id_string : "0";

        // APPEND
        int segment = 0;
        // Size limit handed to setParameter for each APPEND part: 5 * 1024 * 1024 = 5242880 bytes.
        final int chunkSize = 5 * 1024 * 1024;
        for (;;) {
            // A fresh MultipartMessage for each segment, so each request carries only its own
            // command, media_id, index and chunk.
            MultipartMessage append_params = new MultipartMessage();
            append_params.setParameter("command", "APPEND");
            append_params.setParameter("media_id", mediaId);
            append_params.setParameter("segment_index", String.valueOf(segment));
            // A false result ends the loop. A true result sends the part and advances segment, so
            // indexes run 0, 1, 2 with no gaps. Each call keeps reading the same content stream.
            if (append_params.setParameter("media", "video.mp4", content, chunkSize)) {
                getObject(UPLOAD_URL, "POST", null, append_params.getData(), null);
                segment++;
            } else {
                // end of stream
                break;
            }
        }

        // FINALIZE
        ArrayList<String> finalize_params = new ArrayList<String>();
        // FINALIZE is sent only after the loop exits, and its decoded reply is what videoUpload
        // returns.
        finalize_params.add("command=FINALIZE");
        finalize_params.add("media_id=" + mediaId);

        return getObject(UPLOAD_URL, "POST", finalize_params, null, TwitterUploadResponse.class);
    }

    public TwitUser updateProfile(String name, String url, String location, String description) throws TwitException {

        // Each field is sent only when non-null, so a caller can change one field and leave the
        // others untouched.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "name", name);
        addParamIfNotNull(params, "url", url);
        addParamIfNotNull(params, "location", location);
        addParamIfNotNull(params, "description", description);

        final String method = API_URL_PREFFIX + "account/update_profile.json";
        return getObject(method, "POST", params, null, TwitUser.class);
    }

    // LISTS

    public TwitList getList(
            long list_id, String slug, long user_id, String screen_name) throws TwitException {

        // A list is named either by list_id or by slug plus an owner name or id. Whatever is
        // non-null or non-zero is sent, and the combination is left to the server.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "list_id", list_id);
        addParamIfNotNull(params, "slug", slug);
        addParamIfNotNull(params, "owner_screen_name", screen_name);
        addParamIfNotZero(params, "owner_id", user_id);

        final String method = API_URL_PREFFIX + "lists/show.json";
        return getObject(method, "GET", params, null, TwitList.class);
    }
    /**
     * Takes the same list selectors as getList, followed by timeline paging under the zero rule.
     * include_rts=1 and tweet_mode=extended are always sent.
     */
    public ArrayList<TwitStatus> getListStatuses(long list_id, long since_id, long max_id, int count,
                                                          String slug, long owner_id, String owner_screen_name) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "list_id", list_id);
        addParamIfNotNull(params, "slug", slug);
        addParamIfNotNull(params, "owner_screen_name", owner_screen_name);
        addParamIfNotZero(params, "owner_id", owner_id);
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotZero(params, "count", count);
        params.add("include_rts=1");
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "lists/statuses.json";
        return getArrayList(method, "GET", params, null, TwitStatus.class);
    }

    public TwitLists getListSubscriptions(long user_id, String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // user_id is dropped when 0, and the cursor is sent only when non-null.
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "cursor", cursor);

        final String method = API_URL_PREFFIX + "lists/subscriptions.json";
        return getObject(method, "GET", params, null, TwitLists.class);
    }

    public TwitLists getListOwnerships(long user_id, String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Same parameters as getListSubscriptions, against the ownerships endpoint.
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "cursor", cursor);

        final String method = API_URL_PREFFIX + "lists/ownerships.json";
        return getObject(method, "GET", params, null, TwitLists.class);
    }

    public TwitList deleteList(long list_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // A list_id of 0 leaves the POST with no list parameter at all.
        addParamIfNotZero(params, "list_id", list_id);

        final String method = API_URL_PREFFIX + "lists/destroy.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    public TwitLists getListMemberships(long user_id, String cursor, boolean onlyMy) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotZero(params, "user_id", user_id);
        addParamIfNotNull(params, "cursor", cursor);
        // The flag is sent only when onlyMy is true; false omits it rather than sending false.
        if (onlyMy) {
            params.add("filter_to_owned_lists=true");
        }

        final String method = API_URL_PREFFIX + "lists/memberships.json";
        return getObject(method, "GET", params, null, TwitLists.class);
    }

    public TwitList updateList(long list_id, String name, String mode, String description) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // The list is chosen by list_id. name, description and mode are each sent only when
        // non-null.
        addParamIfNotZero(params, "list_id", list_id);
        addParamIfNotNull(params, "name", name);
        addParamIfNotNull(params, "description", description);
        addParamIfNotNull(params, "mode", mode);

        final String method = API_URL_PREFFIX + "lists/update.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }
    public TwitList createList(String name, String mode, String description) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Same optional fields as updateList, without a list id.
        addParamIfNotNull(params, "name", name);
        addParamIfNotNull(params, "description", description);
        addParamIfNotNull(params, "mode", mode);

        final String method = API_URL_PREFFIX + "lists/create.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    public TwitUserList getListMembers(String owner_screen_name, String slug, String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // The list is named only by owner_screen_name and slug, and count=100 is fixed.
        addParamIfNotNull(params, "owner_screen_name", owner_screen_name);
        addParamIfNotNull(params, "slug", slug);
        addParamIfNotNull(params, "cursor", cursor);
        params.add("count=100");

        final String method = API_URL_PREFFIX + "lists/members.json";
        return getObject(method, "GET", params, null, TwitUserList.class);
    }

    public TwitList listMemberCreate(long list_id, long user_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Both ids are body parameters and each is dropped when 0.
        addParamIfNotZero(params, "list_id", list_id);
        addParamIfNotZero(params, "user_id", user_id);

        final String method = API_URL_PREFFIX + "lists/members/create.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    public TwitList listMemberDestroy(long list_id, long user_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Mirrors listMemberCreate against the destroy endpoint.
        addParamIfNotZero(params, "list_id", list_id);
        addParamIfNotZero(params, "user_id", user_id);

        final String method = API_URL_PREFFIX + "lists/members/destroy.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    public TwitUserList getListSubscribers(String owner_screen_name, String slug, String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Same list selectors and fixed count as getListMembers.
        addParamIfNotNull(params, "owner_screen_name", owner_screen_name);
        addParamIfNotNull(params, "slug", slug);
        addParamIfNotNull(params, "cursor", cursor);
        params.add("count=100");

        final String method = API_URL_PREFFIX + "lists/subscribers.json";
        return getObject(method, "GET", params, null, TwitUserList.class);
    }

    public TwitList listSubscriberCreate(long list_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Only list_id is sent, so the list is chosen by id alone.
        addParamIfNotZero(params, "list_id", list_id);

        final String method = API_URL_PREFFIX + "lists/subscribers/create.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    public TwitList listSubscriberDestroy(long list_id) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Mirrors listSubscriberCreate.
        addParamIfNotZero(params, "list_id", list_id);

        final String method = API_URL_PREFFIX + "lists/subscribers/destroy.json";
        return getObject(method, "POST", params, null, TwitList.class);
    }

    // SEARCH

    public ArrayList<TwitStatus> search(String query, String geocode, String lang, int count, long since_id, long max_id, String result_type) throws TwitException {

        // Every text argument is dropped when null and every number when 0. include_entities and
        // tweet_mode are always added.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "q", query);
        addParamIfNotNull(params, "geocode", geocode);
        addParamIfNotNull(params, "lang", lang);
        addParamIfNotZero(params, "count", count);
        addParamIfNotZero(params, "since_id", since_id);
        addParamIfNotZero(params, "max_id", max_id);
        addParamIfNotNull(params, "result_type", result_type);
        params.add("include_entities=true");
        params.add("tweet_mode=extended");

        final String method = API_URL_PREFFIX + "search/tweets.json";
        // The reply is decoded as TwitSearchItemList, and only its statuses list is returned to
        // the caller.
        TwitSearchItemList searchResultList = getObject(method, "GET", params, null, TwitSearchItemList.class);
        return searchResultList.statuses;
    }

    // TRENDS

    public ArrayList<TwitTrend> trends(String where) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // where is sent as the "id" parameter and is omitted when null.
        addParamIfNotNull(params, "id", where);

        final String method = API_URL_PREFFIX + "trends/place.json";
        // The reply is decoded as a list of TwitTrendList, and only the first entry's trends are
        // returned.
        ArrayList<TwitTrendList> list = getArrayList(method, "GET", params, null, TwitTrendList.class);
        return list.get(0).trends;
    }

    public ArrayList<TrendsAvailable> trendsAvailable() throws TwitException {

        final String method = API_URL_PREFFIX + "trends/available.json";
        // No parameters, so the request is a bare GET.
        return getArrayList(method, "GET", null, null, TrendsAvailable.class);
    }

    // SUGGESTIONS
    public ArrayList<TwitSuggestion> suggestions() throws TwitException {

        final String method = API_URL_PREFFIX + "users/suggestions.json";
        // Returns the decoded array of suggestion categories.
        return getArrayList(method, "GET", null, null, TwitSuggestion.class);
    }

    // get list of users by slug
    public TwitUserList suggestedUsers(String slug, String cursor) throws TwitException {

        ArrayList<String> params = new ArrayList<String>();
        // Only the cursor is a parameter; the slug goes into the path.
        addParamIfNotNull(params, "cursor", cursor);

        // Because the slug is part of the path, it is encoded with Helper.urlEncode rather than
        // ParamEncoder, and the signature covers the encoded path.
        final String method = API_URL_PREFFIX + "users/suggestions/" + Helper.urlEncode(slug) + ".json";
        TwitUserList result = getObject(method, "GET", params, null, TwitUserList.class);
        // A reply without next_cursor gets "0", so callers always receive a non-null cursor
        // string.
        if (result.next_cursor == null) {
            result.next_cursor = "0";
        }
        return result;
    }

    // GEO

    public GeoSearchResult geoSearch(String query, String latitude, String longitude, String lang) throws TwitException {
        // Coordinates are strings and go out as "lat" and "long" exactly as given. Any of the four
        // arguments may be null and is then omitted.
        ArrayList<String> params = new ArrayList<String>();
        addParamIfNotNull(params, "lat", latitude);
        addParamIfNotNull(params, "long", longitude);
        addParamIfNotNull(params, "query", query);
        addParamIfNotNull(params, "lang", lang);

        final String method = API_URL_PREFFIX + "geo/search.json";
        return getObject(method, "GET", params, null, GeoSearchResult.class);
    }
}
