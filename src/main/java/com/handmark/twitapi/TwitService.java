/*
 * Turns typed Java calls into signed HTTP requests against the Twitter REST API 1.1 and returns
 * the parsed JSON responses. Each public method collects its arguments as name=value strings
 * through the addParam overloads, which drop nulls and zeros. It then hands them to doRequestGET
 * or doRequestPOST, which prefix the API base URL and call doRequest. doRequest opens the
 * connection with createConnection and signs it with an OAuth header built from the token and the
 * HMAC fixed in the constructor. For POST it writes a body through fillConnectionBody, and it
 * turns the status code into either a parsed result or a TwitException subclass. The upload
 * methods call doRequest directly with a full URL and a prebuilt multipart body.
 */
package com.handmark.twitapi;

import android.text.TextUtils;
import android.util.Log;

import com.handmark.json.Json;
import com.handmark.services.fileHosting.TwitterUploadResponse;
import com.handmark.utils.Helper;
import com.handmark.utils.MultipartMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;

/**
 * All fields are final and set once in the constructor, so one instance stays bound to a single
 * token and secret for its whole life; using another account means building another instance.
 */
public final class TwitService {
    /**
     * Prefix for every path passed to doRequestGET and doRequestPOST; the upload methods near the
     * end spell out their own full URLs instead, and one of them uses a different host.
     */
    private static final String REST_API_BASE_URL = "https://api.twitter.com/1.1";
    private static final String TAG = "Tweetcaster.TwitService";

    /**
     * Both timeouts are in milliseconds, as setConnectTimeout and setReadTimeout expect, so
     * connecting and each read give up after 8 seconds.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 8000;
    private static final int HTTP_READ_TIMEOUT = 8000;
    
    private final OAuth oauth;
    /**
     * Keyed once from the token secret in the constructor and reused for the Authorization header
     * of every signed request.
     */
    private final Mac oauth_hmac;
    /**
     * May be null; doRequest then sends the request without any Authorization header.
     */
    private final String oauth_token;
    

    /**
     * The HMAC is built here, before any request can run; the token itself is only stored and
     * handed to the signer on each call.
     */
    public TwitService(String oauth_token, String oauth_token_secret) {
        oauth = new OAuth();

        this.oauth_token = oauth_token;
        this.oauth_hmac = oauth.createHmac(oauth_token_secret);
    }

    /**
     * Exposes the same signing that doRequest uses, with this instance's token and HMAC, for
     * requests that are built elsewhere.
     */
    public String createOauthAuthorizationHeader(String method, String url, ArrayList<String> params) {
        return oauth.createOauthAuthorizationHeader(method, url, params, oauth_token, oauth_hmac);
    }

    /**
     * Only the value goes through ParamEncoder; the name is used as written. A null value drops
     * the parameter entirely, so userShow(12, null) sends user_id=12 and include_entities=1 but no
     * screen_name.
     */
    private void addParam(List<String> params, String name, String value) {
        if (value != null) params.add(name + "=" + ParamEncoder.encode(value));
    }

    /**
     * Zero means absent, so an id of 0 can never be sent through this overload; getHomeTimeline(0,
     * 500, 20) yields only max_id=500 and count=20.
     */
    private void addParam(List<String> params, String name, long value) {
        if (value != 0) params.add(name + "=" + value);
    }

    /**
     * Also chosen for Integer arguments such as page and per_page in searchUsers and blockedUsers,
     * which are unboxed at the call, so those Integers must not be null.
     */
    private void addParam(List<String> params, String name, int value) {
        if (value != 0) params.add(name + "=" + value);
    }

    /**
     * Paths here are relative, for example /users/show.json, and are appended to the 1.1 base URL.
     */
    private Object doRequestGET(String url, ArrayList<String> param, Class<?> response_class) throws TwitException {
        return doRequest(REST_API_BASE_URL + url, "GET", param, null, response_class);
    }

    private Object doRequestPOST(String url, ArrayList<String> param, Class<?> response_class) throws TwitException {
        return doRequest(REST_API_BASE_URL + url, "POST", param, null, response_class);
    }

    /**
     * param_values may be null, which gives an empty parameter string. postData, when not null,
     * replaces the form body and must already be a complete multipart payload. With a null
     * response_class a successful response is not parsed and null is returned.
     */
    private Object doRequest(String url, String method, ArrayList<String> param_values, byte[] postData, Class<?> response_class) throws TwitException {
        final boolean isPostMethod = "POST".equals(method);
        // Joined in list order, so the query or body keeps the order in which the caller's
        // addParam calls added the entries.
        final String params = param_values != null ? TextUtils.join("&", param_values) : "";
        // GET appends the parameters as a query, e.g. url?max_id=500&count=20, while POST keeps
        // url bare and sends them in the body; an empty parameter string adds no question mark.
        final String requestUrl = (!isPostMethod && params.length() > 0) ? (url + "?" + params) : url;

        Log.i(TAG, method + " " + url + " " + params);
        HttpURLConnection connection = null;
        InputStream is = null;
        try{
            connection = createConnection(requestUrl, method);
            if (oauth_token != null) {
                // The signature is given the bare url and the separate parameter list, not
                // requestUrl with its query attached. It has to be set here, because request
                // properties can no longer change once fillConnectionBody has opened the output
                // stream.
                connection.setRequestProperty("Authorization", oauth.createOauthAuthorizationHeader(method, url, param_values, oauth_token, oauth_hmac));
            }

            if (isPostMethod) {
                fillConnectionBody(connection, postData, params);
            }

            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line; for POST the body has already been written by this point.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300){
                is = connection.getInputStream();

                // The stream obtained above is still closed in finally even though nothing is read
                // from it; updateProfileBannerImage relies on this path and gets null.
                if (response_class == null) {
                    return null;
                }

                // Callers of array endpoints pass the element class, such as TwitStatus.class, and
                // cast the returned object to an ArrayList of that class.
                Object result_response = Json.read(new BufferedInputStream(is, 4096), response_class);
                return result_response;
            }
            else{
                // The message from the error body is preferred; the HTTP reason phrase is the
                // fallback when parseError finds nothing.
                String message = parseError(connection);
                if (message == null) message = connection.getResponseMessage();
                if (code == 429) {
                    // The reset header is parsed by Helper.parseLong and carried in the exception
                    // together with the code and message.
                    final long reset = Helper.parseLong(connection.getHeaderField("X-Rate-Limit-Reset"));
                    throw new TwitExceptionRateLimitError(code, message, reset);
                }
                throw new TwitExceptionProtocolError(code, message);
            }            
        } catch (TwitExceptionRateLimitError e) {
            e.printStackTrace();
            throw e;
        } catch (TwitExceptionProtocolError e) {
            // 401, 403, 404 and any 5xx code are only printed; every other non-2xx code is also
            // passed to Helper.reportError with the base URL. In every case the same exception is
            // rethrown.
            if (e.code == 404 || e.code == 401 || e.code == 403) {
                // we ignore permission errors and 404 not found errors
                e.printStackTrace();
            } else if (e.code >= 500 && e.code < 600) {
                // we ignore 500-599 server errors
                e.printStackTrace();
            } else {
                e.printStackTrace();
                Helper.reportError(e, "url=" + url);
            }
            throw e;
        } catch(IOException e){
            e.printStackTrace();
            throw new TwitExceptionNetworkError(e);
        } catch (Exception e) {
            e.printStackTrace();
            Helper.reportError(e, "url=" + url);
            throw new TwitExceptionNetworkError(e);
        } finally {
            // is is only assigned after a 2xx response; disconnect runs whenever a connection
            // object was created, whether or not the request got that far.
            Helper.closeStream(is);
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Only creates and configures the connection object; nothing is sent until the request
     * headers, body or response are asked for.
     */
    private HttpURLConnection createConnection(String requestUrl, String method) throws IOException {
        final URL url = new URL(requestUrl);
        final HttpURLConnection result = (HttpURLConnection) url.openConnection();
        
        result.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        result.setReadTimeout(HTTP_READ_TIMEOUT);
        
        result.setDoInput(true);
        // Output is enabled only for POST, the only method for which doRequest writes a body.
        if ("POST".equals(method)){
            result.setDoOutput(true);
        }

        result.setUseCaches(false);
        result.setAllowUserInteraction(false);

        result.setRequestMethod(method);

        Helper.addConnectionClose(result);
        
        return result;
    }

    /**
     * Called only for POST, after the Authorization header has been set.
     */
    private void fillConnectionBody(HttpURLConnection connection, byte[] postData, String params) throws IOException {
        final byte[] data;
        if(postData != null){
            data = postData;
            // The header names the boundary from MultipartMessage.getBoundary(), so the bytes in
            // postData have to be built with that same boundary for the parts to be split.
            final String boundary = MultipartMessage.getBoundary();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
            // With no parameters this is an empty array, so a call like statusDestroy posts a
            // zero-length form body.
            data = params.getBytes();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        // The exact length must be set before getOutputStream; the request then carries a fixed
        // Content-Length and the bytes are streamed rather than buffered.
        connection.setFixedLengthStreamingMode(data.length);
        OutputStream os = connection.getOutputStream();
        os.write(data);
    }

    /**
     * Never throws: a missing error stream or a body that does not read as TwitErrors ends in the
     * empty catch and leaves message null.
     */
    private String parseError(HttpURLConnection connection) {
        String message = null;
        try {
            TwitErrors errors = (TwitErrors) Json.read(new BufferedInputStream(connection.getErrorStream(), 4096), TwitErrors.class);
            // A single error field wins over the errors array; from the array only the first
            // message is used, and an empty array gives null.
            message = errors.error != null ? errors.error : (errors.errors != null && errors.errors.size() > 0 ? errors.errors.get(0).message : null);
        } catch (Exception ex) {}
        return message;
    }

    /**
     * Any argument of 0 is left out, so getHomeTimeline(0, 0, 0) sends no parameters and gets the
     * endpoint's defaults.
     */
    public ArrayList<TwitStatus> getHomeTimeline(long since_id, long max_id, int count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        return (ArrayList<TwitStatus>) doRequestGET("/statuses/home_timeline.json", params, TwitStatus.class);
    }

    /**
     * The user is named by user_id, screen_name or both; a 0 id or null name is dropped.
     * include_rts=1 is always sent.
     */
    public ArrayList<TwitStatus> getUserTimeline(long user_id, String screen_name, long since_id, long max_id, int count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        addParam(params, "include_rts", "1");
        return (ArrayList<TwitStatus>) doRequestGET("/statuses/user_timeline.json", params, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getMentions(long since_id, long max_id, int count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        return (ArrayList<TwitStatus>) doRequestGET("/statuses/mentions_timeline.json", params, TwitStatus.class);
    }

    public ArrayList<TwitStatus> getRetweetsOfMe(long since_id, long max_id, int count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        return (ArrayList<TwitStatus>) doRequestGET("/statuses/retweets_of_me.json", params, TwitStatus.class);
    }

    /**
     * Added without addParam since the constant needs no encoding; the id itself goes into the
     * path.
     */
    public TwitStatus statusShow(long status_id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        params.add("include_entities=1");
        return (TwitStatus) doRequestGET("/statuses/show/" + status_id + ".json", params, TwitStatus.class);
    }

    /**
     * lat and lon are strings and go out as given; mediaIds are joined with commas before
     * encoding, so ids 11 and 22 become the single value 11,22. An in_reply_to_status_id of 0 is
     * omitted.
     */
    public TwitStatus statusUpdate(String status, long in_reply_to_status_id, String placeId, String lat, String lon, ArrayList<String> mediaIds) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "status", status);
        addParam(params, "in_reply_to_status_id", in_reply_to_status_id);
        addParam(params, "place_id", placeId);
        addParam(params, "lat", lat);
        addParam(params, "lon", lon);
        if(mediaIds != null) addParam(params, "media_ids", TextUtils.join(",", mediaIds));
        return (TwitStatus) doRequestPOST("/statuses/update.json", params, TwitStatus.class);
    }

    /**
     * Null params become an empty POST body; the status id travels only in the path.
     */
    public TwitStatus statusDestroy(long status_id) throws TwitException {
        return (TwitStatus) doRequestPOST("/statuses/destroy/" + status_id + ".json", null, TwitStatus.class);
    }

    public TwitStatus statusRetweet(long status_id) throws TwitException {
        return (TwitStatus) doRequestPOST("/statuses/retweet/" + status_id + ".json", null, TwitStatus.class);
    }

    /**
     * count is a String here, so null rather than 0 is what leaves it out.
     */
    public ArrayList<TwitStatus> getRetweets(long status_id, String count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "count", count);
        addParam(params, "include_entities", "1");
        return (ArrayList<TwitStatus>) doRequestGET("/statuses/retweets/" + status_id + ".json", params, TwitStatus.class);
    }

    public TwitUser userShow(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "include_entities", "1");
        return (TwitUser) doRequestGET("/users/show.json", params, TwitUser.class);
    }

    public TwitObjectList getFriendsIds(long user_id, String screen_name, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "cursor", cursor);
        return (TwitObjectList) doRequestGET("/friends/ids.json", params, TwitObjectList.class);
    }

    public TwitObjectList getFollowersIds(long user_id, String screen_name, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "cursor", cursor);
        return (TwitObjectList) doRequestGET("/followers/ids.json", params, TwitObjectList.class);
    }

    public TwitUserList getFollowers(long user_id, String screen_name, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "cursor", cursor);
        return (TwitUserList) doRequestGET("/followers/list.json", params, TwitUserList.class);
    }

    public ArrayList<TwitUser> searchUsers(String query, Integer page, Integer per_page) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "q", query);
        addParam(params, "per_page", per_page);
        addParam(params, "page", page);
        return (ArrayList<TwitUser>) doRequestGET("/users/search.json", params, TwitUser.class);
    }

    /**
     * Sent as POST, so the comma-joined list, e.g. 1,2,3, travels in the body rather than the
     * query. An empty list still adds the parameter with an empty value, since the joined string
     * is not null.
     */
    public ArrayList<TwitUser> usersLookup(ArrayList<Long> userIds, ArrayList<String> screenNames) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        if (userIds != null) addParam(params, "user_id", TextUtils.join(",", userIds));
        if (screenNames != null) addParam(params, "screen_name", TextUtils.join(",", screenNames));
        addParam(params, "include_entities", "1");
        return (ArrayList<TwitUser>) doRequestPOST("/users/lookup.json", params, TwitUser.class);
    }

    /**
     * count is a String and is dropped when null, while since_id and max_id are dropped at 0.
     */
    public ArrayList<TwitMessage> getMessages(long since_id, long max_id, String count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        addParam(params, "include_entities", "1");
        return (ArrayList<TwitMessage>) doRequestGET("/direct_messages.json", params, TwitMessage.class);
    }

    public ArrayList<TwitMessage> getSentMessages(long since_id, long max_id, String count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        addParam(params, "include_entities", "1");
        return (ArrayList<TwitMessage>) doRequestGET("/direct_messages/sent.json", params, TwitMessage.class);
    }

    /**
     * The recipient is given by user_id, screen_name or both, with the same dropping rules as
     * elsewhere.
     */
    public TwitMessage newMessage(long user_id, String screen_name, String text) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "text", text);
        return (TwitMessage) doRequestPOST("/direct_messages/new.json", params, TwitMessage.class);
    }

    public TwitMessage removeMessage(long message_id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "id", message_id);
        return (TwitMessage) doRequestPOST("/direct_messages/destroy.json", params, TwitMessage.class);
    }

    public ArrayList<TwitStatus> getFavorites(long user_id, String screen_name, long since_id, long max_id, int count) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        return (ArrayList<TwitStatus>) doRequestGET("/favorites/list.json", params, TwitStatus.class);
    }

    public TwitStatus setFavorite(long id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "id", id);
        return (TwitStatus) doRequestPOST("/favorites/create.json", params, TwitStatus.class);
    }

    public TwitStatus destroyFavorite(long id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "id", id);
        return (TwitStatus) doRequestPOST("/favorites/destroy.json", params, TwitStatus.class);
    }

    /**
     * follow is sent only when not null; the target user is chosen as in userShow.
     */
    public TwitUser createFriendship(long user_id, String screen_name, String follow) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        addParam(params, "follow", follow);
        return (TwitUser) doRequestPOST("/friendships/create.json", params, TwitUser.class);
    }

    public TwitUser destroyFriendship(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        return (TwitUser) doRequestPOST("/friendships/destroy.json", params, TwitUser.class);
    }

    public TwitRelationshipResponse showFriendship(long source_id, long target_id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "source_id", source_id);
        addParam(params, "target_id", target_id);
        return (TwitRelationshipResponse) doRequestGET("/friendships/show.json", params, TwitRelationshipResponse.class);
    }

    /**
     * The boolean always produces a parameter, true or false, unlike the numeric overloads, which
     * skip 0.
     */
    public TwitRelationshipResponse updateWantRetweets(long user_id, boolean retweets) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "retweets", retweets ? "true" : "false");
        return (TwitRelationshipResponse) doRequestPOST("/friendships/update.json", params, TwitRelationshipResponse.class);
    }

    /**
     * No parameters are sent; the JSON array of ids is cast to a list of Long.
     */
    public ArrayList<Long> getHideRetweets() throws TwitException {
        return (ArrayList<Long>) doRequestGET("/friendships/no_retweets/ids.json", null, Long.class);
    }

    public TwitObjectList getFriendshipsIncoming(String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "cursor", cursor);
        return (TwitObjectList) doRequestGET("/friendships/incoming.json", params, TwitObjectList.class);
    }

    public TwitUser createBlock(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        return (TwitUser) doRequestPOST("/blocks/create.json", params, TwitUser.class);
    }

    public TwitUser destroyBlock(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        return (TwitUser) doRequestPOST("/blocks/destroy.json", params, TwitUser.class);
    }

    /**
     * Unwraps the ids field, so the caller gets the bare list rather than the IdList wrapper.
     */
    public ArrayList<Long> getBlocks() throws TwitException {
        IdList list = (IdList) doRequestGET("/blocks/ids.json", null, IdList.class);
        return list.ids;
    }

    /**
     * Always adds skip_status=1 and returns only the items of the parsed TwitUserList, leaving out
     * its other fields.
     */
    public ArrayList<TwitUser> blockedUsers(Integer page, Integer per_page) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "per_page", per_page);
        addParam(params, "page", page);
        addParam(params, "skip_status", "1");
        TwitUserList res = (TwitUserList) doRequestGET("/blocks/list.json", params, TwitUserList.class);
        return res.items;
    }

    public TwitUser mutesUsersDestroy(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        return (TwitUser) doRequestPOST("/mutes/users/destroy.json", params, TwitUser.class);
    }

    public TwitUser reportSpam(long user_id, String screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "screen_name", screen_name);
        return (TwitUser) doRequestPOST("/users/report_spam.json", params, TwitUser.class);
    }

    public ArrayList<TwitSavedSearch> getSavedSearches() throws TwitException {
        return (ArrayList<TwitSavedSearch>) doRequestGET("/saved_searches/list.json", null, TwitSavedSearch.class);
    }

    public TwitSavedSearch createSavedSearch(String query) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "query", query);
        return (TwitSavedSearch) doRequestPOST("/saved_searches/create.json", params, TwitSavedSearch.class);
    }

    public TwitSavedSearch destroySavedSearch(long search_id) throws TwitException {
        return (TwitSavedSearch) doRequestPOST("/saved_searches/destroy/" + search_id + ".json", null, TwitSavedSearch.class);
    }

    /**
     * Takes no parameters; like every call here, it goes out unsigned if the instance was built
     * with a null token.
     */
    public TwitUser verifyCredentials() throws TwitException {
        return (TwitUser) doRequestGET("/account/verify_credentials.json", null, TwitUser.class);
    }

    /**
     * doRequest is called directly to pass raw bytes, so the full URL is written out. params are
     * null, so the signer gets no parameters and the bytes go out as multipart.
     */
    public TwitUser updateProfileImage(byte[] raw_post_data) throws TwitException {
        return (TwitUser) doRequest("https://api.twitter.com/1.1/account/update_profile_image.json", "POST", null, raw_post_data, TwitUser.class);
    }

    /**
     * A null response_class skips parsing: success returns nothing, while errors still throw as
     * usual.
     */
    public void updateProfileBannerImage(byte[] raw_post_data) throws TwitException {
        doRequest("https://api.twitter.com/1.1/account/update_profile_banner.json", "POST", null, raw_post_data, null);
    }


    /**
     * The only call to the upload host instead of the api host; the body is parsed as
     * TwitterUploadResponse.
     */
    public TwitterUploadResponse mediaUpload(byte[] raw_post_data) throws TwitException {
        return (TwitterUploadResponse)doRequest("https://upload.twitter.com/1.1/media/upload.json", "POST", null, raw_post_data, TwitterUploadResponse.class);
    }

    public TwitUser updateProfile(String name, String url, String location, String description) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "name", name);
        addParam(params, "url", url);
        addParam(params, "location", location);
        addParam(params, "description", description);
        return (TwitUser) doRequestPOST("/account/update_profile.json", params, TwitUser.class);
    }

    /**
     * A list is named either by list_id or by slug with owner_screen_name or owner_id; each unset
     * identifier is dropped.
     */
    public TwitList getList(long list_id, String slug, long owner_id, String owner_screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", slug);
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "owner_id", owner_id);
        return (TwitList) doRequestGET("/lists/show.json", params, TwitList.class);
    }

    /**
     * Uses the same list identification as getList, followed by the paging fields and
     * include_rts=1.
     */
    public ArrayList<TwitStatus> getListStatuses(long list_id, long since_id, long max_id, int count, String list_slug, long list_owner_id, String list_owner_screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", list_slug);
        addParam(params, "owner_screen_name", list_owner_screen_name);
        addParam(params, "owner_id", list_owner_id);
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "count", count);
        addParam(params, "include_rts", "1");
        return (ArrayList<TwitStatus>) doRequestGET("/lists/statuses.json", params, TwitStatus.class);
    }

    public TwitLists getListSubscriptions(long userId, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", userId);
        addParam(params, "cursor", cursor);
        return (TwitLists) doRequestGET("/lists/subscriptions.json", params, TwitLists.class);
    }

    public TwitLists getListOwnerships(long userId, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", userId);
        addParam(params, "cursor", cursor);
        return (TwitLists) doRequestGET("/lists/ownerships.json", params, TwitLists.class);
    }

    public TwitList deleteList(String owner_screen_name, String slug) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "slug", slug);
        return (TwitList) doRequestPOST("/lists/destroy.json", params, TwitList.class);
    }

    /**
     * filter_to_owned_lists is added only when true, so false sends nothing at all.
     */
    public TwitLists getListMemberships(long user_id, String cursor, boolean filter_to_owned_lists) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "user_id", user_id);
        addParam(params, "cursor", cursor);
        if (filter_to_owned_lists) addParam(params, "filter_to_owned_lists", "true");
        return (TwitLists) doRequestGET("/lists/memberships.json", params, TwitLists.class);
    }

    /**
     * mode is always sent, so every update states the visibility as private or public along with
     * the other fields.
     */
    public TwitList updateList(String owner_screen_name, String slug, String name, boolean is_private, String description) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "slug", slug);
        addParam(params, "name", name);
        addParam(params, "description", description);
        addParam(params, "mode", is_private ? "private" : "public");

        return (TwitList) doRequestPOST("/lists/update.json", params, TwitList.class);
    }

    public TwitList createList(String name, boolean is_private, String description) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "name", name);
        addParam(params, "description", description);
        addParam(params, "mode", is_private ? "private" : "public");

        return (TwitList) doRequestPOST("/lists/create.json", params, TwitList.class);
    }

    public TwitUserList getListMembers(String owner_screen_name, String slug, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "slug", slug);
        addParam(params, "cursor", cursor);

        return (TwitUserList) doRequestGET("/lists/members.json", params, TwitUserList.class);
    }

    public TwitList listMemberCreate(long list_id, String slug, String owner_screen_name, long user_id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", slug);
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "user_id", user_id);

        return (TwitList) doRequestPOST("/lists/members/create.json", params, TwitList.class);
    }

    public TwitList listMemberDestroy(long list_id, String slug, String owner_screen_name, long user_id) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", slug);
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "user_id", user_id);

        return (TwitList) doRequestPOST("/lists/members/destroy.json", params, TwitList.class);
    }

    public TwitUserList getListSubscribers(String owner_screen_name, String slug, String cursor) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "owner_screen_name", owner_screen_name);
        addParam(params, "slug", slug);
        addParam(params, "cursor", cursor);

        return (TwitUserList) doRequestGET("/lists/subscribers.json", params, TwitUserList.class);
    }

    public TwitList listSubscriberCreate(long list_id, String slug, String owner_screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", slug);
        addParam(params, "owner_screen_name", owner_screen_name);

        return (TwitList) doRequestPOST("/lists/subscribers/create.json", params, TwitList.class);
    }

    public TwitList listSubscriberDestroy(long list_id, String slug, String owner_screen_name) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "list_id", list_id);
        addParam(params, "slug", slug);
        addParam(params, "owner_screen_name", owner_screen_name);

        return (TwitList) doRequestPOST("/lists/subscribers/destroy.json", params, TwitList.class);
    }

    /**
     * Returns only the statuses field of the parsed TwitSearchItemList.
     */
    public ArrayList<TwitStatus> search(String query, String geocode, String lang, int count, long since_id, long max_id, String result_type) throws TwitException {
        ArrayList<String> params = new ArrayList<String>();
        addParam(params, "q", query);
        addParam(params, "geocode", geocode);
        addParam(params, "lang", lang);
        addParam(params, "count", count);
        addParam(params, "since_id", since_id);
        addParam(params, "max_id", max_id);
        addParam(params, "result_type", result_type);
        addParam(params, "include_entities", "true");

        final TwitSearchItemList searchResultList = (TwitSearchItemList) doRequestGET("/search/tweets.json", params, TwitSearchItemList.class);
        return searchResultList.statuses;
    }

    /**
     * The response array is read as TwitTrendList elements, and only the first element's trends
     * are returned; an empty array makes get(0) throw IndexOutOfBoundsException, which nothing
     * here catches.
     */
    public ArrayList<TwitTrend> trends(String locationId) throws TwitException {
        final ArrayList<String> params = new ArrayList<String>();
        addParam(params, "id", locationId);

        final ArrayList<TwitTrendList> trendList =(ArrayList<TwitTrendList>) doRequestGET("/trends/place.json", params, TwitTrendList.class);
        return trendList.get(0).trends;
    }

    public ArrayList<TrendsAvailable> trendsAvailable() throws TwitException {
        final ArrayList<TrendsAvailable> availableList =(ArrayList<TrendsAvailable>) doRequestGET("/trends/available.json", null, TrendsAvailable.class);
        return availableList;
    }

    public ArrayList<TwitSuggestion> suggestions() throws TwitException {
        final ArrayList<TwitSuggestion> availableList =(ArrayList<TwitSuggestion>) doRequestGET("/users/suggestions.json", null, TwitSuggestion.class);
        return availableList;
    }

    /**
     * The slug is URL-encoded by Helper into the path, and the cursor goes in the query.
     */
    public TwitUserList suggestedUsers(String slug, String cursor) throws TwitException {
        final ArrayList<String> params = new ArrayList<String>();
        addParam(params, "cursor", cursor);

        final TwitUserList availableList =(TwitUserList) doRequestGET("/users/suggestions/" + Helper.urlEncode(slug) + ".json", params, TwitUserList.class);
        // A missing next_cursor is replaced with "0", so callers always receive a non-null cursor
        // string.
        if (availableList.next_cursor == null) availableList.next_cursor = "0";
        return availableList;
    }

    /**
     * The longitude goes out under the name long, not lon.
     */
    public GeoSearchResult geoSearch(String query, String lat, String lon, String lang) throws TwitException {
        final ArrayList<String> params = new ArrayList<String>();
        addParam(params, "lat", lat);
        addParam(params, "long", lon);
        addParam(params, "query", query);
        addParam(params, "lang", lang);
        return (GeoSearchResult) doRequestGET("/geo/search.json", params, GeoSearchResult.class);
    }
}
