/*
 * Runs added tasks one at a time, in the order added, on a single background thread, and hands
 * results back to the main thread: reportResult posts the task through handler, whose
 * handleMessage then calls the task's own reportResult on the main looper.
 */
package com.handmark.tweetcaster.sessions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TasksWorker {

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final Task<?> task = (Task<?>) msg.obj;
            task.reportResult();
        }
    };

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private TasksWorker() {
    }

    public static void add(final Task<?> task) {
        executorService.execute(task);
    }

    static void reportResult(Task<?> task) {
        handler.obtainMessage(0, task).sendToTarget();
    }
}
