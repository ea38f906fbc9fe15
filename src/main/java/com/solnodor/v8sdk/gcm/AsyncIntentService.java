package com.solnodor.v8sdk.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base API Service that offloads processing to a worker thread and OS internal
 * wakelock and maintains a wakelock during processing.
 *
 */
public abstract class AsyncIntentService extends Service {

    /**
     * Start ids seen since onCreate. The set keeps a repeated id only once, and onComplete
     * compares its completion count against the set's size.
     */
    private volatile Set<Integer> mStartIds;
    private volatile int mCompleteTasks;
    private volatile int mLastStartId;
    private PowerManager.WakeLock mWakelock;
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mStartIds = Collections.synchronizedSet(new HashSet<Integer>());
        mCompleteTasks = 0;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wakelock keeps the CPU running with the screen off. It is acquired once per
        // service instance and released in onDestroy, so it is held for the whole life of the
        // service.
        mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getTag());
        mWakelock.acquire();

        HandlerThread thread = new HandlerThread(getTag());
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the HandlerThread started in onCreate. Work still queued on getHandler() is
        // dropped.
        mServiceLooper.quit();
        mWakelock.release();
    }

    /**
     * Do not override
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Until we have all our start requests handled
        // don't let us get killed
        this.mStartIds.add(startId);
        this.mLastStartId = startId;
        // Runs on the main thread. Subclasses post their work to getHandler() and call onComplete
        // when it is done.
        onHandleIntent(intent, startId);
        // If the process dies before stopSelf, the system restarts the service and redelivers this
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent, int startId);

    protected abstract String getTag();

    protected final Handler getHandler() {
        return mServiceHandler;
    }

    protected final void onComplete() {
        mCompleteTasks++;
        // Example: with start ids 1, 2 and 3 recorded, the third completion stops the service.
        if (mCompleteTasks >= mStartIds.size()) {
            // done with all start requests,
            // we can die now.
            stopSelf(mLastStartId);
        }
    }

    protected final void onComplete(int startId) {
        mCompleteTasks++;
        // The system ignores stopSelf(startId) if a newer start id has arrived since.
        if (mCompleteTasks >= mStartIds.size()) {
            // done with all start requests,
            // we can die now.
            stopSelf(startId);
        }
    }
}
