package com.handmark.tweetcaster.ccpa;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.TweetCasterApplication;
import com.handmark.tweetcaster.ccpa.network.VolleySingleton;
import com.handmark.tweetcaster.ccpa.utils.CCPAUtils;
import com.handmark.tweetcaster.ccpa.utils.ConfigConstants;
import com.handmark.tweetcaster.ccpa.utils.Configuration;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device ids to the consent service. On success it schedules a status fetch every seven
 * days; on failure it schedules a resend after one hour.
 */
public class StoreCCPAConsent {

    public static final String TAG = "StoreCCPAConsent";
    private JsonObjectRequest mJsonRequest;
    private String gaid;
    private String hashed_gaid;
    private String device_id;
    private WorkManager mWorkManager;
    private WorkManager mConsentManager;
    private OneTimeWorkRequest mRequest;
    private PeriodicWorkRequest mPeriodicWorkRequest;

    /**
     * Tag that lets the periodic status work be found or cancelled as a group.
     */
    protected static String CCPA_CONSENT_STATUS_TAG = "ccpa_consent_status_tag";

    /**
     * This method will make post call to share ccpa ids
     */
    public void setOptInFlagAndSendIds() {
        try {
            // getUniqueDeviceId also rewrites the current GAID preference, so gaid is read after
            // it and the id sent is the one hashed.
            hashed_gaid = CCPAUtils.getHashId(Configuration.getUniqueDeviceId());
            gaid = AppPreferences.getCurrentGAID();
            device_id = Configuration.getDeviceId();
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("id", gaid);
            jsonParams.put("idType", "GAID");
            jsonParams.put("advertisingId", gaid);
            jsonParams.put("deviceId", device_id);
            jsonParams.put("hashedAdvertisingId", hashed_gaid);
            jsonParams.put("appName", "TWEETCASTER");
            jsonParams.put("deviceType", "ANDROID");
            // A fixed value is sent as appVersion.
            jsonParams.put("appVersion", String.valueOf(135));
            //getting json request to send ccpa ids
            mJsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://consent.example/v1/uc/ccpa/ono",
                    jsonParams,
                    response -> {
                        try {
                            // The fire time is recorded on every outcome, success or error.
                            AppPreferences.setLastCCPAGetApiLastFiredTime(String.valueOf(System.currentTimeMillis()));
                            LogHelper.d(TAG, "CCPA Response :: " + response.toString());
                            // A message other than "success", or a null response, leads to a
                            // resend. A missing message key throws and also resends.
                            if (response != null && response.getString("message") != null) {
                                if (response.getString("message").equals("success")) {
                                    // saving and flurry logging for success case
                                    saveSuccessfulCCPAResponse(gaid);
                                } else {
                                    handleCCPARetry();
                                }
                            } else
                                handleCCPARetry();
                        } catch (JSONException e) {
                            LogHelper.d(TAG, "CCPA Logs - Error JSONException " + e.getMessage());
                            handleCCPARetry();
                        }
                    },
                    error -> {
                        AppPreferences.setLastCCPAGetApiLastFiredTime(String.valueOf(System.currentTimeMillis()));
                        // Reached after Volley's single internal retry has also failed.
                        handleCCPARetry();
                    });
            // Setting retry policy for 30 seconds and single retry
            mJsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            //sending request volley
            VolleySingleton.getInstance(TweetCasterApplication.getApplication()).addToRequestQueue(mJsonRequest);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and no resend is scheduled.
            e.printStackTrace();
        }
    }

    //save successful send id response and start periodic work manager to get status of CCPA at specific time
    private void saveSuccessfulCCPAResponse(String gaid) {
        LogHelper.d(TAG, "CCPA Logs - sending IDs to server success: " + gaid);
        //logging flurry event for success upload
        FlurryAgent.logEvent("EVENT_SENDING_ID_SUCCESS");
        //storing current user id to preference
        AppPreferences.saveCCPAUniqueId(gaid);
        //requesting work manager for getting status of CCPA
        mConsentManager = WorkManager.getInstance();
        Constraints.Builder constraintsBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        // 7 in CCPA_CONSENT_FETCH_INTERVAL_UNIT (days) gives a weekly run, only while a network is
        // connected. This uses plain enqueue, so every successful send adds another periodic
        // request under this tag.
        mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(CCPAConsentStatusWorkManager.class, 7L, ConfigConstants.CCPA_CONSENT_FETCH_INTERVAL_UNIT)
                .setConstraints(constraints)
                .addTag(CCPA_CONSENT_STATUS_TAG)
                .build();
        //starting work manager of getting CCPA status every seven days
        mConsentManager.enqueue(mPeriodicWorkRequest);
    }

    // retrying to send the ids after one hour delay when failed
    private void handleCCPARetry() {
        LogHelper.d(TAG, "CCPA Logs - failed to upload IDs/...retrying");
        //logging flurry event for failed upload of IDs
        FlurryAgent.logEvent("EVENT_SENDING_ID_FAILURE");
        //starting work manager after 1 hour delay to try sending ccpa ids
        mWorkManager = WorkManager.getInstance();
        // 1 in CCPA_CONSENT_UPDATE_INTERVAL_UNIT (hours) gives a one-hour delay. No network
        // constraint is set on this request.
        mRequest = new OneTimeWorkRequest.Builder(CCPAUpdateIDsWorkManager.class)
                .setInitialDelay(1L, ConfigConstants.CCPA_CONSENT_UPDATE_INTERVAL_UNIT)
                .build();
        mWorkManager.enqueue(mRequest);
    }
}
