/*
 * One-shot WorkManager job that reruns the CCPA ID upload; StoreCCPAConsent enqueues it an hour
 * after a failed upload, and each further failure enqueues another.
 */
package com.handmark.tweetcaster.ccpa;

import android.content.Context;

import android.support.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.handmark.tweetcaster.utils.LogHelper;

public class CCPAUpdateIDsWorkManager extends Worker {
    public static final String TAG = "CCPAUpdateIDsWorkManager";

    public CCPAUpdateIDsWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogHelper.d(TAG, "CCPA Logs - work manager started");
        StoreCCPAConsent storeCCPAConsent = new StoreCCPAConsent();
        // The upload is queued asynchronously, so success is returned before its outcome is known.
        storeCCPAConsent.setOptInFlagAndSendIds();
        return Result.success();
    }
}
