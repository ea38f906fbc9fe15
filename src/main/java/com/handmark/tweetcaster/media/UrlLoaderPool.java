/*
 * Runs background tasks on five low-priority daemon threads and delivers results on the main
 * thread, merging concurrent requests for the same URL. The requests map, guarded by its own lock,
 * holds the list of waiting tasks for each URL in flight. Only the first task added for a URL is
 * executed. When it finishes, its result is posted to the main looper, the URL's entry is removed,
 * and every waiting task receives that one result.
 */
package com.handmark.tweetcaster.media;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UrlLoaderPool {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService executorService =
            Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread t = new Thread(runnable);
            // Daemon threads don't keep the process alive.
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY); // for background work
            return t;
        }
    });

    private static final HashMap<String, List<UrlLoaderPoolTask>> requests
            = new HashMap<String, List<UrlLoaderPoolTask>>();

    /**
     * Later tasks for a URL in flight only join its list; their own doInBackground never runs.
     */
    public static <T> void addTask(UrlLoaderPoolTask<T> task) {
        synchronized (requests) {
            List<UrlLoaderPoolTask> list = requests.get(task.getUrl());
            if (list != null) {
                list.add(task);
                return;
            }
            List<UrlLoaderPoolTask> queue = new ArrayList<UrlLoaderPoolTask>();
            queue.add(task);

            requests.put(task.getUrl(), queue);
        }
        // Executed outside the lock, so queueing the work doesn't hold it.
        executorService.execute(new BackgroundRunnable<T>(task));
    }

    public abstract static class UrlLoaderPoolTask<T> {

        private final String url;

        protected UrlLoaderPoolTask(String url) {
            this.url = url;
        }

        protected String getUrl() {
            return url;
        }

        protected abstract T doInBackground();

        protected abstract void onPostExecute(T result);
    }

    private static class ResultRunnable<T> implements Runnable {

        private final String url;
        private final T result;

        public ResultRunnable(String url, T result) {
            this.url = url;
            this.result = result;
        }

        @Override
        public void run() {
            synchronized (requests) {
                // Removing first means a task added from inside onPostExecute, on this same thread
                // under the reentrant lock, starts a new load instead of joining a finished list.
                List<UrlLoaderPoolTask> list = requests.remove(url);
                if (list != null) {
                    for (UrlLoaderPoolTask t : list) {
                        // Callbacks run while the lock is held, so addTask on another thread waits
                        // until delivery finishes.
                        t.onPostExecute(result);
                    }
                }
            }
        }
    }

    private static class BackgroundRunnable<T> implements Runnable {

        private final UrlLoaderPoolTask<T> task;

        private BackgroundRunnable(UrlLoaderPoolTask<T> task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Background work runs on the pool, but every onPostExecute runs on the main thread.
            // A result is always posted so the URL entry is removed even if the load fails.
            T result = null;
            try {
                result = task.doInBackground();
            } finally {
                mainHandler.post(new ResultRunnable<T>(task.getUrl(), result));
            }
        }
    }
}
