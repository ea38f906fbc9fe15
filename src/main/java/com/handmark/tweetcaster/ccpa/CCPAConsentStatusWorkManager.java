/*
 * Runs as a WorkManager job that fetches the user's CCPA consent state and stores it in app
 * preferences. doWork builds a GET request with the CCPA unique id saved after a successful ID
 * upload. It queues that request on the shared Volley queue and returns success at once, before
 * any reply arrives. A reply whose message is "success" goes to saveCCPAResponseConsent, which
 * sets the opt-out flag and tracks the privacy-policy version.
 */
package com.handmark.tweetcaster.ccpa;

import android.content.Context;

import android.support.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.ccpa.network.VolleySingleton;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CCPAConsentStatusWorkManager extends Worker {
    private StringRequest mStringRequest;
    public static final String TAG = "CCPAConsentStatusWorkManager";

    public CCPAConsentStatusWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogHelper.d(TAG, "CCPA Logs - periodic work manager started");
        getCCPAConsetStatus();
        // The request runs asynchronously, so the result reported to WorkManager never reflects
        // the fetch outcome.
        return Result.success();
    }

    /*
     * This method will call api to get privacy setting of user
     *
     */
    public void getCCPAConsetStatus() {
        String ccpaUrl = "https://consent.example/v1/uc/ccpa/ono" + "?id=" + AppPreferences.getCCPAUniqueId() + "&appName=" + "TWEETCASTER";
        LogHelper.d(TAG, "CCPA get url " + ccpaUrl);
        mStringRequest = new StringRequest(Request.Method.GET,
                ccpaUrl,
                response -> {
                    try {
                        // The fire time is stored before parsing, so even an unparseable reply
                        // counts as an attempt.
                        AppPreferences.setLastCCPAGetApiLastFiredTime(String.valueOf(System.currentTimeMillis()));
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("message") != null) {
                            // Only a message of exactly "success" is acted on; a missing message
                            // or body key throws JSONException and lands in the catch below.
                            if (jsonObject.getString("message").equals("success")) {
                                saveCCPAResponseConsent(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        LogHelper.d(TAG, "CCPA Logs - Error fetching status " + e.getMessage());
                    }
                },
                error -> {
                    LogHelper.d(TAG, "CCPA Logs - Error fetching status of CCPA");
                    // The error path records the same timestamp, so readers of that preference
                    // cannot tell a failure from a reply.
                    AppPreferences.setLastCCPAGetApiLastFiredTime(String.valueOf(System.currentTimeMillis()));

                });
        //setting retry policy to a single retry with the timeout of 30 seconds
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        //sending request for getting status of privacy policy
        VolleySingleton.getInstance(TweetCasterApplication.getApplication()).addToRequestQueue(mStringRequest);
    }

    /* This method will check opt in and opt out flag and store into preference*/
    public void saveCCPAResponseConsent(JSONObject jsonObject) throws JSONException {
        // The body is read here, before the check below, so a missing body or ccpa_collect_data
        // throws to the caller's catch.
        LogHelper.d(TAG, "CCPA Logs - CCPA Consent status" + jsonObject.getJSONObject("body").getBoolean("ccpa_collect_data"));
        if (jsonObject.getJSONObject("body") != null) {
            boolean ccpaCollectData = jsonObject.getJSONObject("body").getBoolean("ccpa_collect_data");
            int version = 0;
            if (jsonObject.getJSONObject("body").has("privacy_policy_version"))
                version = jsonObject.getJSONObject("body").getInt("privacy_policy_version");
            LogHelper.d(TAG, "CCPA Logs - ccpaCollectData =" + ccpaCollectData + " privacy_version=" + version);
            // The opt-out flag is only ever set here, never cleared, so an opted-in reply leaves
            // an earlier opt-out in place.
            if (!ccpaCollectData) {
                //setting CCPA opt out flag to preference
                AppPreferences.setCCPAOptOutFlag(true);
                LogHelper.d(TAG, "CCPA Logs - User is Opted out");
            } else {
                LogHelper.d(TAG, "CCPA Logs - User is opted in");
            }
            // A stored version of 0 counts as none seen yet: stored 2 with reply 3 flags an
            // update, while stored 0 with reply 3 only stores 3.
            if (AppPreferences.getPrivacyPolicyVersion() != 0 && version > AppPreferences.getPrivacyPolicyVersion()) {
                LogHelper.d(TAG, "CCPA Logs - privacy policy update,version=" + version);
                AppPreferences.setPrivacyPolicyVersionUpdate(true);
            }
            // The reply's version is always stored, including 0 when the key is absent, and
            // becomes the baseline for the next fetch.
            AppPreferences.setPrivacyPolicyVersion(version);
        }
    }
}
