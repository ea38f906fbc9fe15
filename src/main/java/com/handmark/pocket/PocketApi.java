/*
 * Saves Pocket credentials to app preferences and posts a link to Pocket's add endpoint, returning
 * an HTTP-style status code. The publish method sends a JSON POST, reads the reply body only on
 * 200, and turns failures into 401 or -1. The connection is disconnected in finally on every path.
 */
package com.handmark.pocket;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.Helper;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PocketApi {

    public static final String consumer_key = "YOUR_POCKET_CONSUMER_KEY";
    public static final String redirect_uri = "pocketapp2695:authorizationFinished";

    public static final String BASE_URL="https://getpocket.com/v3";

    /**
     * Both values are stored under keys taken from string resources, so later code reads them back
     * through AppPreferences with the same resource ids.
     */
    public static void saveAccessToken(Activity activity, String username, String access_token) {
        AppPreferences.putString(R.string.key_pocket_username, username);
        AppPreferences.putString(R.string.key_pocket_access_token, access_token);
    }

    /**
     * The result is the server's status code, 401 when an IOException message mentions
     * "authentication", or -1 for invalid HTTP and any other failure.
     */
    public static int publish (String add_url, String title, long tweetId, String username, String access_token) {

        int response_code = 0;
        HttpURLConnection con = null;

        try {
            URL url = new URL(BASE_URL + "/add");
            con = (HttpURLConnection) url.openConnection();

            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);

            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            final String requestMethod = "POST";
            con.setRequestMethod(requestMethod);

            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("X-Accept", "application/json");

            // The URL and token pass through JSONObject.quote, so embedded quotes and backslashes
            // are escaped. The tweet id is sent as a JSON string, so 42 becomes "42".
            final String request_body = "{\"url\":" + JSONObject.quote(add_url) + ",\"consumer_key\":\"" + consumer_key + "\",\"access_token\":" + JSONObject.quote(access_token) + ",\"tweet_id\":\"" + tweetId + "\"" +
                    "}";

            // Writing the body sends the request, and getResponseCode then waits for the reply
            // within the 30-second timeouts.
            con.getOutputStream().write(request_body.getBytes("UTF-8"));

            response_code = con.getResponseCode();
            if (response_code == -1) {
                // -1 means the response was not valid HTTP
                throw new IOException("Network request failed");
            }

            // Only a 200 reply has its body read and printed, and other codes skip reading.
            if (response_code == 200) {
                String result = Helper.convertStreamToString(con.getInputStream());

                System.out.println("publish pocket result: " + result);
            }

            response_code = con.getResponseCode();

        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null && e.getMessage().contains("authentication")) {
                response_code = 401;
            } else {
                response_code = -1;
            }
        } catch (Throwable e) {
            response_code = -1;
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return response_code;
    }
}
