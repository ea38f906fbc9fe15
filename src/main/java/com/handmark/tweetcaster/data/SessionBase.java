/*
 * Runs Twitter API requests for one session on a single background worker thread and hands the
 * results back to callers. Each request method wraps a service call in a command object and queues
 * it on TaskList. The worker takes commands one at a time, runs them and records success or the
 * TwitException. It then calls finish, which runs the command's ready step and delivers the result
 * to the callback, on the activity's UI thread when that activity is still alive. Blocking
 * commands show a progress dialog from construction until delivery. Network and protocol failures
 * of interactive commands pause the queue behind an alert dialog that offers retry, cancel or OK.
 * Paged sources are returned as CursorDataList or PageDataList subclasses whose loadData queues
 * one command per page.
 */
package com.handmark.tweetcaster.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.handmark.tweetcaster.db.ITweetStorage;
import com.handmark.twitapi.GeoSearchResult;
import com.handmark.twitapi.RelatedResult;
import com.handmark.twitapi.TrendsAvailable;
import com.handmark.twitapi.TrendsList;
import com.handmark.twitapi.TwitException;
import com.handmark.twitapi.TwitExceptionNetworkError;
import com.handmark.twitapi.TwitExceptionProtocolError;
import com.handmark.twitapi.TwitExceptionRateLimitError;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitLists;
import com.handmark.twitapi.TwitObjectList;
import com.handmark.twitapi.TwitService;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitSuggestion;
import com.handmark.twitapi.TwitTrend;
import com.handmark.twitapi.TwitUser;
import com.handmark.twitapi.TwitUserList;
import com.handmark.twitapi.TwitterConsumerData;
import com.handmark.utils.DateParseHelper;
import com.handmark.utils.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the shared service client, the worker queue, the default page size and the dialog texts.
 * Every command below reaches the network only through twitService and reaches the queue only
 * through taskList.
 */
public class SessionBase {

    /**
     * Account key passed to dataHelper when storing lists, users, following ids and follower ids.
     * It is 0 unless other code assigns it, and getUser and getStatus pass a literal 0 instead of
     * reading it.
     */
    long account_id=0;

    /**
     * Local store that several commands write fetched users, tweets, lists and id sets into. Most
     * of these writes happen on the worker thread.
     */
    ITweetStorage dataHelper;


    public long getAccountId() {
        return account_id;
    }

    /**
     * A single client shared by every command. Queued calls into it run on the worker thread,
     * while the OAuth header helpers call it directly on the caller's thread.
     */
    protected final TwitService twitService;
    /**
     * volatile because the worker replaces it with a new TaskList when it dies from an unexpected
     * exception. Request methods running on other threads must see the replacement when they
     * queue.
     */
    protected volatile TaskList taskList;

    /**
     * Default page size, kept as a String because the service methods take counts as strings. Some
     * overloads copy it at call time, while several commands read it inside run, so a later
     * setLoadingCount also affects those commands that are still waiting in the queue.
     */
    private String loadingCount;

    /**
     * The dialog texts are public, non-final and read each time a dialog is built, so assigning
     * new values changes every dialog built afterwards.
     */
    public String title_attention = "Attention";
    public String title_protocol_error = "A protocol error has occurred.";
    public String title_network_error = "A network error has occurred.";
    public String label_retry = "Retry";
    public String label_cancel = "Cancel";
    public String label_ok = "OK";
    public String title_processing_long = "Processing ...";
    /**
     * getAlertMessage appends a space, the formatted reset time and a period to this text.
     */
    public String rate_limit_message = "You have hit Twitter's limit for performing this type of action. Please try again after approximately";

    /**
     * Outcome shared by the worker and the callback. success is reset to false before each run and
     * set to true only when run returns without throwing. error is set only on the paths where the
     * command ends with a TwitException.
     */
    public static class TwitSerivceResult {
        public boolean success;
        public TwitException error;
    }

    public static final class TwitSerivceResultEmpty extends TwitSerivceResult {
    }

    public static final class TwitSerivceResultData<T> extends TwitSerivceResult {
        public T data;
    }

    public static final class TwitSerivceResultData2<T, D> extends TwitSerivceResult {
        public T data1;
        public D data2;
    }

    /**
     * Receives the finished result: on the activity's UI thread when the activity was alive at
     * finish time, otherwise inline on the thread that called finish.
     */
    public abstract static class TwitSerivceCallback<T extends TwitSerivceResult> {
        public abstract void ready(T result);
    }

    public abstract static class TwitSerivceCallbackResultEmpty extends TwitSerivceCallback<TwitSerivceResultEmpty> {
    }

    public abstract static class TwitSerivceCallbackResultData<T> extends TwitSerivceCallback<TwitSerivceResultData<T>> {
    }

    public abstract static class TwitSerivceCallbackResultData2<T, D>
            extends TwitSerivceCallback<TwitSerivceResultData2<T, D>> {
    }

    /**
     * Base of every queued unit of work. The worker calls run for the network call, then finish,
     * which calls ready and then delivers result. blocking shows a progress dialog and puts the
     * command at the end of the queue so that it runs next. noninteractive suppresses the error
     * dialog, so failures go straight to the callback with error set.
     */
    protected abstract class TwitSerivceCommand<T extends TwitSerivceResult> {
        private boolean blocking;
        private boolean noninteractive;

        private TwitSerivceCallback<T> callback;
        private ProgressDialog pd;
        private Activity activity;

        /**
         * Created by each subclass constructor right after super, so it exists before the command
         * can be queued. The same object is reused when a command is retried.
         */
        protected T result;

        /**
         * Runs on the thread that builds the command, which is usually the caller of a request
         * method, so the progress dialog is shown from that thread. No dialog is created when the
         * activity is null or finishing, and then pd stays null.
         */
        protected TwitSerivceCommand(boolean blocking, boolean noninteractive, Activity activity,
                TwitSerivceCallback<T> callback) {
            this.activity = activity;
            this.blocking = blocking;
            this.noninteractive = noninteractive;
            this.callback = callback;
            if (blocking && activity != null && !activity.isFinishing()) {
                pd = ProgressDialog.show(activity, null, title_processing_long);
            }
        }

        /**
         * Performs the service call on the worker thread. Throwing TwitException routes the
         * command into the error handling in TaskList.run; any other exception ends the worker
         * loop.
         */
        protected abstract void run() throws TwitException;

        /**
         * Called by finish before the callback. It normally runs on the worker thread, but on the
         * UI thread when the user dismisses an error dialog. Most implementations copy a value
         * stashed by run into result, and only when success is true.
         */
        protected abstract void ready();

        /**
         * ready is called first so that result is complete before delivery. Dismissing the
         * progress dialog and calling the callback then happen together in one runnable, so the
         * callback never runs while the dialog is still up.
         */
        final void finish() {
            ready();
            Runnable cb = new Runnable() {
                public void run() {
                    if (pd != null && blocking && activity != null && !activity.isFinishing()) {
                        pd.dismiss();
                    }
                    if (callback != null) {
                        callback.ready(result);
                    }
                    // Dropping the references means any later finish on this command still calls
                    // ready but skips both the dialog and the callback.
                    activity = null;
                    callback = null;
                }
            };
            // Posts to the UI thread while the activity is alive. Otherwise the runnable runs
            // inline on the current thread, which is the worker thread on the normal path.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(cb);
            } else {
                cb.run();
            }
        }

    }

    /**
     * The three command subclasses differ only in which result holder they create. result is
     * therefore never null once construction finishes.
     */
    protected abstract class TwitServiceCommandResultEmpty extends TwitSerivceCommand<TwitSerivceResultEmpty> {
        protected TwitServiceCommandResultEmpty(boolean blocking, boolean noninteractive, Activity activity,
                TwitSerivceCallback<TwitSerivceResultEmpty> callback) {
            super(blocking, noninteractive, activity, callback);
            this.result = new TwitSerivceResultEmpty();
        }
    }

    protected abstract class TwitServiceCommandResultData<T> extends TwitSerivceCommand<TwitSerivceResultData<T>> {
        protected TwitServiceCommandResultData(boolean blocking, boolean noninteractive, Activity activity,
                TwitSerivceCallback<TwitSerivceResultData<T>> callback) {
            super(blocking, noninteractive, activity, callback);
            this.result = new TwitSerivceResultData<T>();
        }
    }

    protected abstract class TwitServiceCommandResultData2<T, D>
            extends TwitSerivceCommand<TwitSerivceResultData2<T, D>> {
        protected TwitServiceCommandResultData2(boolean blocking, boolean noninteractive, Activity activity,
                TwitSerivceCallback<TwitSerivceResultData2<T, D>> callback) {
            super(blocking, noninteractive, activity, callback);
            this.result = new TwitSerivceResultData2<T, D>();
        }
    }

    /**
     * Starts the worker thread at once, so commands can be queued as soon as the session exists.
     * initial_loading_count becomes the default page size; for example, 20 is stored as "20".
     */
    public SessionBase(ITweetStorage dataHelper, int initial_loading_count, TwitterConsumerData consumer_data) {
        this.dataHelper = dataHelper;
        twitService = new TwitService(consumer_data);
        taskList = new TaskList();
        taskList.start();
        loadingCount = String.valueOf(initial_loading_count);
    }

    public String getLoadingCount() {
        return loadingCount;
    }

    /**
     * Affects overloads that copy loadingCount at call time, and also commands already queued that
     * read it inside run.
     */
    public void setLoadingCount(int loadingCount) {
        this.loadingCount = String.valueOf(loadingCount);
    }

    /**
     * Single worker thread that owns the list of pending commands. The end of the list runs next,
     * so commands appended with add run before those inserted at index 0. Every change to the list
     * happens inside synchronized on this object and is followed by notifyAll.
     */
    protected class TaskList extends Thread {

        private ArrayList<TwitSerivceCommand<?>> task_list = new ArrayList<TwitSerivceCommand<?>>();

        /**
         * True while an error dialog is open. The worker takes no new command while it is set, and
         * the dialog's retry and cancel handlers clear it and wake the worker.
         */
        private boolean error_dialog_showing;

        @Override
        public void run() {
            // Set only when wait is interrupted. This is the one way the loop can end without the
            // finally block starting a replacement thread.
            boolean exit = false;
            try {
                while (true) {
                    final TwitSerivceCommand<?> task;
                    synchronized (this) {
                        // Sleeps when the queue is paused by an error dialog or when nothing is
                        // queued. addTask and the dialog handlers call notifyAll to wake it.
                        if (this.error_dialog_showing || this.task_list.size() == 0) {
                            try {
                                this.wait();
                            } catch (InterruptedException ie) {
                                exit = true;
                                break;
                            }
                        }
                        // Checked again after waking, because notifyAll also fires when a command
                        // is queued while a dialog is still open. In that case continue goes back
                        // to waiting.
                        if (this.error_dialog_showing || this.task_list.size() == 0) {
                            continue;
                        }
                        // Takes the last element. Example: for the queue [A, B], where B was added
                        // as blocking, B runs first and then A.
                        task = this.task_list.remove(this.task_list.size() - 1);
                    }
                    // Reset because a retried command reuses the same result object, which may
                    // still carry state from its failed attempt.
                    task.result.success = false;
                    try {
                        task.run();
                        task.result.success = true;
                    } catch (TwitException ex) {
                        ex.printStackTrace();
                        final boolean is_ne = ex instanceof TwitExceptionNetworkError;
                        final boolean is_pe = ex instanceof TwitExceptionProtocolError;
                        // Only network and protocol errors of interactive commands with a live
                        // activity get a dialog. Every other TwitException just records the error
                        // and falls through to finish at the bottom of the loop.
                        if (!task.noninteractive && (is_ne || is_pe) && task.activity != null && !task.activity.isFinishing()) {
                            // The dialog is built on the UI thread. finish is not called on this
                            // path, so the callback waits until the user picks retry, cancel or
                            // OK.
                            task.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Rechecked on the UI thread because the activity may have
                                    // started finishing after the post. In that case the command
                                    // finishes with the error and no dialog is shown.
                                    if (task.activity != null && !task.activity.isFinishing()) {
                                        error_dialog_showing = true;
                                        // Hides rather than dismisses the progress dialog, so it
                                        // can be shown again on retry or cancel; finish dismisses
                                        // it later.
                                        if (task.blocking) {
                                            task.pd.hide();
                                        }
                                        AlertDialog.Builder adb = new AlertDialog.Builder(task.activity)
                                                .setTitle(getAlertTitle(ex)).setMessage(getAlertMessage(ex, is_ne))
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    // Every way of closing the dialog except retry ends
                                                    // here: cancel and OK both call di.cancel(), and the
                                                    // back key cancels it as well. It records the error,
                                                    // finishes the command on the UI thread and unpauses
                                                    // the queue.
                                                    public void onCancel(DialogInterface di) {
                                                        // show progress if
                                                        // necessary
                                                        if (task.blocking && task.activity != null) {
                                                            // onCancel already runs on the UI thread, so
                                                            // runOnUiThread runs this at once. The progress
                                                            // dialog reappears and the finish call below
                                                            // dismisses it straight away.
                                                            task.activity.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    task.pd.show();
                                                                }
                                                            });
                                                        }
                                                        // The error must be set before finish so that ready
                                                        // and the callback see it. success stays false from
                                                        // the failed run.
                                                        task.result.error = ex;
                                                        task.finish();
                                                        // Cleared under the list lock and followed by
                                                        // notifyAll, so the worker, which waits on the same
                                                        // object, goes on with the next command.
                                                        synchronized (TaskList.this) {
                                                            error_dialog_showing = false;
                                                            TaskList.this.notifyAll();
                                                        }
                                                    }
                                                });
                                        // retry, cancel
                                        if (is_ne) {
                                            // Retry is offered only for network errors. Protocol
                                            // errors get a single OK button.
                                            adb.setPositiveButton(label_retry, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface di, int which) {
                                                    // show progress if
                                                    // necessary
                                                    if (task.blocking) {
                                                        // Restores the progress dialog that was hidden
                                                        // above, since the command is about to run again.
                                                        task.activity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                task.pd.show();
                                                            }
                                                        });
                                                    }
                                                    // put command back for next
                                                    // execution
                                                    synchronized (TaskList.this) {
                                                        // Appended to the end, so the retried command runs
                                                        // before anything queued while the dialog was open,
                                                        // whatever its original priority was.
                                                        task_list.add(task);

                                                        error_dialog_showing = false;
                                                        TaskList.this.notifyAll();
                                                    }
                                                }
                                            });
                                            adb.setNegativeButton(label_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface di, int which) {
                                                    // Cancelling triggers the cancel listener, which
                                                    // finishes the command with the error.
                                                    di.cancel();
                                                }
                                            });
                                        } else {
                                            // ok
                                            adb.setNeutralButton(label_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface di, int which) {
                                                    // OK also goes through the cancel listener, so a
                                                    // protocol error is delivered the same way as a
                                                    // cancelled network error.
                                                    di.cancel();
                                                }
                                            });
                                        }
                                        adb.show();
                                    } else {
                                        // The activity began finishing before the dialog could be
                                        // built, so the command is delivered at once with its
                                        // error.
                                        task.result.error = ex;
                                        task.finish();
                                    }
                                }
                            });
                            // Skips the finish at the bottom of the loop, because the dialog
                            // handlers or the fallback branch above finish the command instead.
                            continue;
                        } else {
                            // A failure without a dialog: the error is recorded and the command
                            // finishes below with success false.
                            task.result.error = ex;
                        }
                    }
                    // Runs ready on the worker thread, then delivers the result.
                    task.finish();
                }
            } finally {
                // Any exception other than a TwitException ends the loop, for example a
                // RuntimeException from run(), from ready() or from a callback run inline. In that
                // case a replacement thread is started, stored in taskList, and handed the pending
                // list. The command that threw is not queued again, and error_dialog_showing is
                // not carried over. The new thread is handed the list before it is published or
                // started, so it runs the handed-over commands without waiting for another add.
                if (!exit) {
                    // The thread have been stopped because of the unknown exception, restart it
                    TaskList next = new TaskList();
                    next.task_list = this.task_list;
                    taskList = next;
                    next.start();
                }
            }
        }

        /**
         * Normal priority: the command goes to the front of the list and runs after everything
         * already queued, unless it is blocking.
         */
        void addTask(TwitSerivceCommand<?> task) {
            addTask(task, false);
        }

        /**
         * Blocking or high-priority commands are appended and run next, so among them later ones
         * run first. All other commands go to index 0 and wait behind the whole queue. Example:
         * with [A] queued, a normal B gives [B, A] and A runs first; a blocking C then gives [B,
         * A, C] and C runs first.
         */
        void addTask(TwitSerivceCommand<?> task, boolean high_priority) {
            synchronized (this) {
                if (task.blocking || high_priority) {
                    task_list.add(task);
                } else {
                    task_list.add(0, task);
                }
                this.notifyAll();
            }

        }
    }

    /**
     * Builds the header synchronously on the caller's thread instead of going through the queue.
     */
    public String createOauthAuthorizationHeader(String method, String url, ArrayList<String> extra_parameters) {

        return twitService.createOauthAuthorizationHeader(method, url, extra_parameters);
    }

    /**
     * Signs a GET of callback_url with no extra parameters.
     */
    public String getVerifyCredentialsSignature(String callback_url) {
        return createOauthAuthorizationHeader("GET", callback_url, null);
    }

    public TwitService getTwitService() {
        return twitService;
    }

    // TIMELINES

    public void getHomeTimeline(final String since_id, final String max_id, final String count,
            final boolean transparent, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        // Non-blocking. transparent becomes noninteractive, so true means failures skip the dialog
        // and reach the callback directly. run writes result.data itself, which leaves ready with
        // nothing to do.
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false, transparent, activity, callback) {
            @Override
            public void run() throws TwitException {
                result.data = twitService.getHomeTimeline(since_id, max_id, count);
            }

            @Override
            public void ready() {
            }
        });
    }

    public void getHomeTimeline(String since_id, String max_id, boolean transparent, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        // Copies the page size that is current at call time.
        getHomeTimeline(since_id, max_id, loadingCount, transparent, activity, callback);
    }

    public void getMentions(final String since_id, final String max_id, final String count,
            final boolean transparent, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false, transparent, activity, callback) {
            @Override
            public void run() throws TwitException {
                result.data = twitService.getMentions(since_id, max_id, count, null);
            }

            @Override
            public void ready() {
            }
        });
    }

    public void getMentions(final String since_id, final String max_id, final boolean transparent, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        // Like the home timeline overload, it fixes the page size at call time.
        getMentions(since_id, max_id, loadingCount, transparent, activity, callback);
    }

    // SEARCH API

    public final void reverseGeo(boolean blocking, Activity activity, final String lat, final String lon,
            final int max_results, final String lang,
            TwitSerivceCallbackResultData<GeoSearchResult> callback) {
        // Always noninteractive, so geo failures never open a dialog. The value is stashed in a
        // field and copied into result in ready only on success, so data stays null after a
        // failure.
        taskList.addTask(new TwitServiceCommandResultData<GeoSearchResult>(blocking, true, activity, callback) {
            GeoSearchResult searchResultList;

            @Override
            public void run() throws TwitException {
                searchResultList = twitService.reverseGeoSearch(lat, lon, String.valueOf(max_results), lang);
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = searchResultList;
                }
            };
        });
    }

    public final void geoPlaceSearch(boolean blocking, Activity activity, final String lat, final String lon,
            final String query, final String lang, TwitSerivceCallbackResultData<GeoSearchResult> callback) {
        taskList.addTask(new TwitServiceCommandResultData<GeoSearchResult>(blocking, true, activity, callback) {
            GeoSearchResult searchResultList;

            @Override
            public void run() throws TwitException {
                // Same stash-and-copy pattern as reverseGeo, with the free-text query added.
                searchResultList = twitService.geoSearch(query, lat, lon, lang);
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = searchResultList;
                }
            }
        });
    }

    @Deprecated
    public final void search(boolean blocking, String query, String geocode, String lang,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback, Integer results_per_page, String since_id,
            String max_id, Activity activity) {
        // Forwards with a null result_type.
        search(blocking, query, geocode, lang, callback, results_per_page, since_id, max_id, null, activity);
    }

    public final void search(boolean blocking, final String query, final String geocode, final String lang,
            TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback, final Integer results_per_page,
            final String since_id, final String max_id, final String result_type, Activity activity) {
        // Noninteractive whatever blocking says, so a blocking search shows progress but never an
        // error dialog.
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(blocking, true,activity, callback) {
            ArrayList<TwitStatus> searchResultList;

            @Override
            public void run() throws TwitException {
                searchResultList = twitService.search(query, geocode, lang, results_per_page, since_id,
                        max_id, result_type);
                // Fills created_at_long on each returned status on the worker thread, before the
                // list is delivered.
                for (TwitStatus i : searchResultList) {
                    try {
                        i.created_at_long = DateParseHelper.parseTweetDate(i.created_at);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Helper.reportError(e, i.created_at);
                    }
                }
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = searchResultList;
                }
            }
        });
    }

    // TRENDS

    public final void trends(Activity activity, String locationId,
            TwitSerivceCallbackResultData<ArrayList<TwitTrend>> callback) {
        // Convenience form that always blocks with a progress dialog.
        trends(true, activity, locationId, callback);
    }

    public final void trends(boolean blocking, Activity activity, final String locationId,
            TwitSerivceCallbackResultData<ArrayList<TwitTrend>> callback) {
        // Interactive, so network and protocol errors open a dialog when a live activity is given.
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitTrend>>(blocking, false, activity, callback) {
            ArrayList<TwitTrend> trends;

            @Override
            public void run() throws TwitException {
                // A null locationId selects the worldwide call. Any other value, including an
                // empty string, goes to trends(locationId).
                if (locationId == null) {
                    trends = twitService.worldTrends();
                } else {
                    trends = twitService.trends(locationId);
                }
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = trends;
                }
            }
        });
    }

    public final void trendsAvailable(boolean blocking, Activity activity, final String lat, final String lon,
            TwitSerivceCallbackResultData<ArrayList<TrendsAvailable>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TrendsAvailable>>(blocking, false, activity,
                callback) {
            ArrayList<TrendsAvailable> trendsAvailable;

            @Override
            public void run() throws TwitException {
                // Passes the coordinates through to the service; the overload below makes the same
                // request without them.
                trendsAvailable = twitService.trendsAvailable(lat, lon);
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = trendsAvailable;
                }
            }
        });
    }

    public final void trendsAvailable(boolean blocking, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TrendsAvailable>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TrendsAvailable>>(blocking, false, activity,
                callback) {
            ArrayList<TrendsAvailable> trendsAvailable;

            @Override
            public void run() throws TwitException {
                trendsAvailable = twitService.trendsAvailable();
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = trendsAvailable;
                }
            }
        });
    }

    @Deprecated
    public final void trendsDaily(Activity activity, TwitSerivceCallbackResultData<ArrayList<TrendsList>> callback) {
        trendsDaily(true, activity, callback);
    }

    @Deprecated
    public final void trendsDaily(boolean blocking, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TrendsList>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TrendsList>>(blocking, false, activity, callback) {
            ArrayList<TrendsList> trends;

            @Override
            public void run() throws TwitException {
                // The callback receives the trendsLists field of the returned holder, not the
                // holder itself.
                trends = twitService.trendsDaily().trendsLists;
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = trends;
                }
            }
        });
    }

    @Deprecated
    public final void trendsWeekly(Activity activity, TwitSerivceCallbackResultData<ArrayList<TrendsList>> callback) {
        trendsWeekly(true, activity, callback);
    }

    @Deprecated
    public final void trendsWeekly(boolean blocking, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TrendsList>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TrendsList>>(blocking, false, activity, callback) {
            ArrayList<TrendsList> trends;

            @Override
            public void run() throws TwitException {
                trends = twitService.trendsWeekly().trendsLists;
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = trends;
                }
            }
        });
    }

    public final void suggestions(boolean blocking, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitSuggestion>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitSuggestion>>(blocking, false, activity,
                callback) {
            ArrayList<TwitSuggestion> suggestions;

            @Override
            public void run() throws TwitException {
                // Interactive and stash-and-copy like the trends calls.
                suggestions = twitService.suggestions();
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = suggestions;
                }
            }
        });
    }

    @Deprecated
    public void getUser(String screen_name, Activity activity,
            TwitSerivceCallbackResultData<TwitUser> callback, boolean blocking, boolean transparent) {
        // Looks up by screen name only, with a null user id.
        getUser(null, screen_name, activity, callback, blocking, transparent);
    }

    public void getUser(final String userid, final String screen_name, Activity activity,
            TwitSerivceCallbackResultData<TwitUser> callback, boolean blocking, boolean transparent) {
        // Here blocking is the caller's choice and transparent sets noninteractive.
        taskList.addTask(new TwitServiceCommandResultData<TwitUser>(blocking, transparent, activity, callback) {
            TwitUser user;
            @Override
            public void run() throws TwitException {
                user = twitService.getUser(userid, screen_name);
            }
            @Override
            public void ready() {
                if(result.success){
                    result.data = user;
                    // On success the user is also stored under account 0. This normally runs on
                    // the worker thread; on failure nothing is stored.
                    dataHelper.createOrUpdateUser(0, user);
                }
            }
        });
    }

    public void getUserLists(final String screen_name, final String cursor, Activity activity,
            TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
        // data2 is always "0", so this form never yields a further cursor. run writes result
        // directly, so ready is empty.
        taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(false,true, activity,callback) {
            public void run() throws TwitException {
                ArrayList<TwitList> user_list = twitService.getLists(screen_name, cursor);
                result.data1 = user_list;
                result.data2 = "0";
            }

            public void ready() {
            }
        });
    }

    public CursorDataList<TwitList> getUserLists(final String screen_name, final String cursor, final Activity activity) {
        // Delegates with no numeric user id.
        return getUserLists(screen_name, null, cursor, activity);
    }

    public CursorDataList<TwitList> getUserLists(final String screen_name, final Long user_id, final String cursor,
            final Activity activity) {
        // Each page request queues one command that forwards the given cursor to the service.
        // data2 is fixed at "0" on success.
        return new CursorDataList<TwitList>() {
            @Override
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(false,true, activity,
                        callback) {
                    ArrayList<TwitList> lists;

                    @Override
                    public void run() throws TwitException {
                        // A null user_id is passed as null rather than converted to a string.
                        lists = twitService.getLists(screen_name, user_id == null ? null : String.valueOf(user_id),
                                cursor);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = lists;
                            result.data2 = "0";
                        }
                    }
                });

            }
        };
    }

    public final void getStatus(final String id, Activity activity, boolean blocking, boolean transp,
            TwitSerivceCallbackResultData<TwitStatus> callback) {

        // transp becomes noninteractive. On success the tweet is also stored under account 0 from
        // ready.
        taskList.addTask(new TwitServiceCommandResultData<TwitStatus>(blocking, transp, activity, callback) {
            TwitStatus s;
            public void run() throws TwitException {
                s = twitService.statusShow(id);
            }

            public void ready(){
                if(result.success){
                    result.data = s;
                    dataHelper.createOrUpdateTweet(s, 0);
                }
            };
        });
    }

    public final void getStatus(String id, Activity activity,
            TwitSerivceCallbackResultData<TwitStatus> callback) {
        // Non-blocking and transparent, so neither a progress dialog nor an error dialog is shown.
        getStatus(id, activity, false, true, callback);
    }

    public void getUserTimeline(final String user_id, final String since_id, final String max_id, final String count, 
            Activity activity,final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                result.data = twitService.getUserTimeline(user_id, null, since_id, max_id, count, null);
            }

            public void ready() {
            }
        });
    }

    public void getUserTimeline(final String user_id, final String since_id, final String max_id, 
            Activity activity,final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
    	// Copies loadingCount at call time.
    	getUserTimeline(user_id, since_id, max_id, loadingCount, activity, callback);
    }

    public void getRetweetedByUser(final String user_id, final String since_id,
            final String max_id, Activity activity, final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                // Reads loadingCount when the command runs rather than when it is queued.
                result.data = twitService
                        .getRetweetedByUser(user_id, null, since_id, max_id, loadingCount, null);
            }

            public void ready() {
            }
        });
    }

    public void getRetweetedToUser(final String user_id, final String since_id,
            final String max_id, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                result.data = twitService
                        .getRetweetedToUser(user_id, null, since_id, max_id, loadingCount, null);
            }

            public void ready() {
            }
        });
    }

    public void getRetweets(final String id, final String count, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                result.data = twitService.getRetweets(id, count);
            }

            public void ready() {
            }
        });

    }

    public void getList(final Long list_id, final String slug, final String owner_screen_name, final Long owner_id,
            boolean blocking, Activity activity, final TwitSerivceCallbackResultData<TwitList> callback) {
        // Interactive, so a network or protocol error opens a dialog when a live activity is
        // given.
        taskList.addTask(new TwitServiceCommandResultData<TwitList>(blocking,false, activity, callback) {
            public void run() throws TwitException {
                TwitList list = twitService.getList(list_id, slug, owner_screen_name, owner_id);
                result.data = list;
                // Stored inside run, so the list is written to dataHelper before success is set.
                // This line is reached only when getList returned without throwing.
                dataHelper.createOrUpdateList(list, account_id);
            }

            public void ready() {
            }
        });
    }

    public void getListStatuses(final String list_id, final String since_id, final String max_id, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback, final String list_slug, final String list_owner_id, final String list_owner_screen_name,
            final boolean transparent) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,transparent, activity, callback) {
            public void run() throws TwitException {
                // The page size comes from loadingCount at run time, while the list can be named
                // by id, by slug or by owner.
                result.data = twitService.getListStatuses(list_id, since_id, max_id, loadingCount, null,list_slug,list_owner_id,list_owner_screen_name);
            }

            public void ready() {
            }
        });
    }

    public void getUserFavorites(final String user_id, final String since_id,
            final String max_id, final String count, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                result.data = twitService.getFavorites(user_id, null, since_id, max_id, count, null);
            }

            public void ready() {
            }
        });
    }

    public void getUserFavorites(final String user_id, final String since_id,
            final String max_id, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
    	getUserFavorites(user_id, since_id, max_id, loadingCount, activity, callback);
    }

    public void getFavorites(final String since_id, final String max_id, final String count, Activity activity,
            final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false,true, activity, callback) {
            public void run() throws TwitException {
                // Passes null for both user fields and for the trailing argument.
                result.data = twitService.getFavorites(null, null, since_id, max_id, count, null);
            }

            public void ready() {
            }
        });
    }

    public void getFavorites(final String since_id, final String max_id,
            Activity activity, final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
    	getFavorites(since_id, max_id, loadingCount, activity, callback);
    }

    /**
     * hight_priority appends the command so it runs next; otherwise it waits behind the rest of
     * the queue.
     */
    public void lookupUsers(final ArrayList<String> ids, final ArrayList<String> screen_names,
            boolean hight_priority, Activity activity, TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitUser>>(false,true, activity, callback) {
            public void run() throws TwitException {
                result.data = twitService.lookUpUsers(ids, screen_names);
            }

            public void ready() {
            }
        }, hight_priority);
    }

    public void lookupUsers(ArrayList<String> ids, ArrayList<String> screen_names, Activity activity,
            TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback) {
        lookupUsers(ids, screen_names, false, activity, callback);
    }

    /**
     * Pages friends in two steps. An id command fetches a batch of friend ids into ids, then a
     * user command looks up at most 100 of them at a time. The state lives in this anonymous list
     * and carries over between loadData calls until invalidate.
     */
    public CursorDataList<TwitUser> getUserFriends2(final String user_id, final String screen_name) {
        return new CursorDataList<TwitUser>() {
            // Cursor for the next id batch as returned by the service. It is null before the first
            // batch and after invalidate.
            String id_cursor;
            // Ids that have been fetched but not yet looked up, in the order the service returned
            // them.
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<TwitUser> user_list;

            // user_cursor is not read. What to fetch next is decided from ids alone.
            @Override
            void loadData(final String user_cursor, final Activity activity,
                    final TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                // Built on the caller's thread but run only once ids hold data, either queued
                // directly below or by getTwitIds.ready.
                final TwitServiceCommandResultData2<ArrayList<TwitUser>, String> getTwitFriends = new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(
                        false,true, activity, callback) {
                    @Override
                    public void run() throws TwitException {
                        ArrayList<String> next100Ids = new ArrayList<String>();
                        // Takes at most 100 ids per lookup. Example: 250 pending ids give a batch
                        // of indexes 0 to 99 and leave 150 for later pages.
                        if (ids.size() > 100) {
                            for (int i = 0; i < 100; i++) {
                                next100Ids.add(ids.get(i));
                            }
                            // Removes from index 99 down to 0, so each remove leaves the lower
                            // indexes that are still to be removed in place.
                            for (int i = next100Ids.size() - 1; i >= 0; i--) {
                                ids.remove(i);
                            }
                        } else {
                            next100Ids.addAll(ids);
                            ids.clear();
                        }
                        user_list = twitService.lookUpUsers(next100Ids, null);
                        // reorderUserList puts the users in batch order and drops any user whose
                        // id is not in the batch.
                        user_list = reorderUserList(next100Ids, user_list);
                        // Stored on the worker thread before success is set.
                        dataHelper.createOrUpdateUsers(account_id, user_list);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = user_list;
                            // While ids remain, "1" stands in as the next cursor. Once they are
                            // used up, the service's id cursor is passed on instead. The value
                            // only signals whether there are more pages, since loadData ignores
                            // it.
                            result.data2 = (ids.size() == 0 ? id_cursor : "1");
                        }
                    }
                };
                // Has no callback: its result is consumed only by its own ready.
                final TwitServiceCommandResultData<TwitObjectList> getTwitIds = new TwitServiceCommandResultData<TwitObjectList>(
                        false,true, activity, null) {
                    @Override
                    protected void run() throws TwitException {
                        TwitObjectList twitObjects = twitService.getFriendIds(user_id, screen_name, id_cursor);
                        // When the service returns null, ids and id_cursor stay as they are, and
                        // the lookup still runs with whatever ids hold.
                        if (twitObjects != null) {
                            // Ids are recorded as following in the store before they are queued
                            // for lookup.
                            dataHelper.createFollowing(account_id, twitObjects.ids);
                            ids.addAll(twitObjects.ids);
                            id_cursor = twitObjects.next_cursor;
                        }
                    }

                    @Override
                    protected void ready() {
                        if (result.success) {
                            // Queued at normal priority, so the lookup runs after anything already
                            // waiting.
                            taskList.addTask(getTwitFriends);
                        } else {
                            TwitException error = result.error;
                            // On failure the lookup is never queued and the callback given to
                            // loadData is not called. The error goes to updateError instead.
                            updateError(error);
                        }
                    }
                };
                // Fetches the next id batch only when every fetched id has been looked up.
                if (ids.size() == 0) {
                    taskList.addTask(getTwitIds);
                } else {
                    taskList.addTask(getTwitFriends);
                }
            }
            
            @Override
            public void invalidate(){
            	// Dropping pending ids and resetting the id cursor makes the next load start again
            	// from the first id batch.
            	this.ids.clear();
            	super.invalidate();
            	id_cursor = null;
            }
        };
    }

    /**
     * One-step friends paging: each page calls getFriends with the given cursor and returns the
     * service's next_cursor as data2.
     */
    public CursorDataList<TwitUser> getUserFriends(final String user_id) {
        return new CursorDataList<TwitUser>() {
            @Override
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false,true, activity,
                        callback) {
                    TwitUserList user_list;

                    @Override
                    public void run() throws TwitException {
                        user_list = twitService.getFriends(user_id, null, cursor);
                        // users are stored on the worker thread before success is set.
                        dataHelper.createOrUpdateUsers(account_id, user_list.users);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = user_list.users;
                            result.data2 = user_list.next_cursor;
                        }
                    }
                });
            }
        };
    }

    /**
     * Same two-step scheme as getUserFriends2, but over follower ids, which are recorded with
     * createFollowers.
     */
    public CursorDataList<TwitUser> getUserFollowers2(final String user_id, final String screen_name) {
        return new CursorDataList<TwitUser>() {
            String id_cursor;
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<TwitUser> user_list;

            @Override
            void loadData(final String user_cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                final TwitServiceCommandResultData2<ArrayList<TwitUser>, String> getFollowers = new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(
                        false,true, activity, callback) {
                    @Override
                    public void run() throws TwitException {
                        ArrayList<String> next100Ids = new ArrayList<String>();
                        // Same batching as for friends: at most 100 ids per lookup, taken from the
                        // front of ids.
                        if (ids.size() > 100) {
                            for (int i = 0; i < 100; i++) {
                                next100Ids.add(ids.get(i));
                            }
                            for (int i = next100Ids.size() - 1; i >= 0; i--) {
                                ids.remove(i);
                            }
                        } else {
                            next100Ids.addAll(ids);
                            ids.clear();
                        }

                        user_list = twitService.lookUpUsers(next100Ids, null);
                        user_list = reorderUserList(next100Ids, user_list); // order users same as in next100Ids
                        dataHelper.createOrUpdateUsers(account_id, user_list);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = user_list;
                            // "1" marks that ids remain locally; otherwise the service's
                            // follower-id cursor is passed on.
                            result.data2 = (ids.size() == 0 ? id_cursor : "1");
                        }
                    }
                };
                final TwitServiceCommandResultData<TwitObjectList> getTwitIds = new TwitServiceCommandResultData<TwitObjectList>(
                        false,true, activity, null) {
                    @Override
                    protected void run() throws TwitException {
                        TwitObjectList twitObjects = twitService.getFollowersIds(user_id, screen_name, id_cursor);
                        if (twitObjects != null) {
                            dataHelper.createFollowers(account_id, twitObjects.ids);
                            ids.addAll(twitObjects.ids);
                            id_cursor = twitObjects.next_cursor;
                        }
                    }

                    @Override
                    protected void ready() {
                        // On success the lookup is queued at normal priority; on failure the
                        // loadData callback is skipped and the error goes to updateError.
                        if (result.success) {
                            taskList.addTask(getFollowers);
                        } else {
                            TwitException error = result.error;
                            updateError(error);
                        }
                    }
                };
                if (ids.size() == 0) {
                    taskList.addTask(getTwitIds);
                } else {
                    taskList.addTask(getFollowers);
                }
            }
            
            @Override
            public void invalidate(){
            	// Clears pending ids and the cursor before the base reset, so the next load
            	// fetches the first follower batch again.
            	this.ids.clear();
            	id_cursor = null;
            	super.invalidate();
            }
        };
    }

    public void getUserFollowers(final String user_id, Activity activity,
            TwitSerivceCallback<TwitSerivceResultData<TwitUserList>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<TwitUserList>(false,true, activity, callback) {
            public void run() throws TwitException {
                // Fetches only the first page, with a null cursor, in one command.
                result.data = twitService.getFollowers(user_id, null, null);
            }

            public void ready() {
            }
        });
    }

    public CursorDataList<TwitUser> getUserFollowers(final String user_id) {
        return new CursorDataList<TwitUser>() {
            @Override
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false,true, activity,
                        callback) {
                    TwitUserList user_list;

                    @Override
                    public void run() throws TwitException {
                        // The cursor from loadData is forwarded, and next_cursor comes back as
                        // data2.
                        user_list = twitService.getFollowers(user_id, null, cursor);
                        dataHelper.createOrUpdateUsers(account_id, user_list.users);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = user_list.users;
                            result.data2 = user_list.next_cursor;
                        }
                    }
                });
            }
        };
    }

    public final CursorDataList<TwitUser> suggestedUsers(final String slug) {
        return new CursorDataList<TwitUser>() {
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false,true, activity,
                        callback) {
                    TwitUserList list;

                    @Override
                    public void run() throws TwitException {
                        // The slug is fixed for the whole list and the cursor is forwarded for
                        // each page.
                        list = twitService.suggestedUsers(slug, cursor);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = list.users;
                            result.data2 = list.next_cursor;
                        }
                    };
                });

            }
        };
    }

    public final CursorDataList<TwitUser> recommendations(final String user_id, final boolean show_similar) {
        return new CursorDataList<TwitUser>() {
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false,true, activity,
                        callback) {
                    TwitUserList list;

                    @Override
                    public void run() throws TwitException {
                        // user_id and show_similar are fixed for every page. The cursor given to
                        // loadData is not passed to the service, so every page makes the same
                        // request.
                        list = twitService.recommendations(user_id, show_similar);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = list.users;
                            result.data2 = list.next_cursor;
                        }
                    }
                });
            }
        };
    }

    public final PageDataList<TwitUser> searchUsers(final String query) {
        return new PageDataList<TwitUser>() {
            void loadData(final Integer next_page, final Activity activity,
                    TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback) {
                taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitUser>>(false,true, activity, callback) {
                    ArrayList<TwitUser> user_list;

                    @Override
                    public void run() throws TwitException {
                        // next_page is forwarded as the page number, and PER_PAGE from
                        // PageDataList sets the page size.
                        user_list = twitService.searchUsers(query, next_page, PER_PAGE);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data = user_list;
                        }
                    }
                });
            }
        };
    }

    /**
     * Only page 1 loads data: up to 100 retweets are fetched and their authors are collected in
     * retweet order. Any other page completes successfully with an empty list.
     */
    public final PageDataList<TwitUser> retweetedBy(final String tweet_id) {
        return new PageDataList<TwitUser>() {
            void loadData(final Integer next_page, final Activity activity,
                    TwitSerivceCallbackResultData<ArrayList<TwitUser>> callback) {
                taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitUser>>(false,true, activity, callback) {
                    @Override
                    public void run() throws TwitException {
                        // Allocated before the fetch, so pages other than 1 deliver an empty list
                        // rather than null.
                        result.data = new ArrayList<TwitUser>(100);
                        if (next_page == 1) {
                            ArrayList<TwitStatus> tmp = twitService.getRetweets(tweet_id, "100");
                            for (TwitStatus status : tmp) {
                                result.data.add(status.user);
                            }
                        }
                    }

                    @Override
                    public void ready() {
                    }
                });
            }
        };
    }

    public final void getRelated(Activity activity, final String id,
            TwitSerivceCallbackResultData<ArrayList<RelatedResult>> callback) {
        // Interactive and non-blocking, using the stash-and-copy pattern.
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<RelatedResult>>(false, false, activity, callback) {

            ArrayList<RelatedResult> list;

            @Override
            public void run() throws TwitException {
                list = twitService.getRelated(id);
            }

            @Override
            public void ready() {
                if (result.success) {
                    result.data = list;
                }
            }
        });
    }

    public void getRetweetsOfMe(final String since_id, final String max_id, final boolean transparent,
            Activity activity, final TwitSerivceCallbackResultData<ArrayList<TwitStatus>> callback) {
        taskList.addTask(new TwitServiceCommandResultData<ArrayList<TwitStatus>>(false, transparent, activity, callback) {

            @Override
            public void run() throws TwitException {
                // Reads loadingCount at run time.
                result.data = twitService.getRetweetsOfMe(since_id, max_id, loadingCount, null);
            }

            @Override
            public void ready() {
            }
        });
    }

    public void getUserListSubscriptions(final String screen_name, final String cursor, Activity activity,
            TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
        taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(false,true, activity, callback) {
            public void run() throws TwitException {
                // The cursor goes in, and next_cursor comes back as data2, set directly in run.
                TwitLists user_list = twitService.getListSubscriptions(screen_name, cursor);
                result.data1 = user_list.lists;
                result.data2 = user_list.next_cursor;
            }

            public void ready() {
            }
        });
    }

    public CursorDataList<TwitList> getUserListSubscriptions(final String screen_name) {
        return new CursorDataList<TwitList>() {
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(false,true, activity,
                        callback) {
                    TwitLists lists;

                    @Override
                    public void run() throws TwitException {
                        // Stashed in a field and unpacked into data1 and data2 only on success.
                        lists = twitService.getListSubscriptions(screen_name, cursor);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = lists.lists;
                            result.data2 = lists.next_cursor;
                        }
                    };
                });
            }
        };
    }

    public final CursorDataList<TwitUser> getListMembers(final String list_owner_name, final String list_name) {
        return new CursorDataList<TwitUser>() {
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitUser>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitUser>, String>(false,true, activity,
                        callback) {
                    TwitUserList user_list;

                    @Override
                    public void run() throws TwitException {
                        // The owner name and list name are fixed for every page; only the cursor
                        // changes.
                        user_list = twitService.getListMembers(list_owner_name, list_name, cursor);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = user_list.users;
                            result.data2 = user_list.next_cursor;
                        }
                    };
                });
            }
        };
    }

    public CursorDataList<TwitList> getUserListMemberships(final String screen_name) {
        // Delegates with no user id and no owner filter.
        return getUserListMemberships(screen_name, (String) null, false);
    }

    public CursorDataList<TwitList> getUserListMemberships(final String screen_name,
            final boolean filter_to_owned_lists) {
        return getUserListMemberships(screen_name, (String) null, filter_to_owned_lists);
    }

    public CursorDataList<TwitList> getUserListMemberships(final String screen_name, final String user_id,
            final boolean filter_to_owned_lists) {
        return new CursorDataList<TwitList>() {
            void loadData(final String cursor, final Activity activity,
                    TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
                taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(false,true, activity,
                        callback) {
                    TwitLists lists;

                    @Override
                    public void run() throws TwitException {
                        // The cursor, the user id and the owner filter are all passed through for
                        // each page.
                        lists = twitService.getListMemberships(screen_name, user_id, cursor, filter_to_owned_lists);
                    }

                    @Override
                    public void ready() {
                        if (result.success) {
                            result.data1 = lists.lists;
                            result.data2 = lists.next_cursor;
                        }
                    }
                });
            }
        };
    }

    public void getUserListMemberships(String screen_name, String cursor, Activity activity,
            TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
        // Non-blocking and with no owner filter.
        getUserListMemberships(screen_name, cursor, false, false, activity, callback);
    }

    public void getUserListMemberships(final String screen_name, final String cursor,
            final boolean filter_to_owned_lists, boolean blocking, Activity activity,
            TwitSerivceCallbackResultData2<ArrayList<TwitList>, String> callback) {
        // Blocking is the caller's choice, and the command is always noninteractive.
        taskList.addTask(new TwitServiceCommandResultData2<ArrayList<TwitList>, String>(blocking,true, activity,
                callback) {
            public void run() throws TwitException {
                final TwitLists user_list = twitService
                        .getListMemberships(screen_name, cursor, filter_to_owned_lists);
                result.data1 = user_list.lists;
                result.data2 = user_list.next_cursor;
            }

            public void ready() {
            }
        });
    }

    /**
     * Keys the users by id, then walks required_order, so the output follows that order. Ids with
     * no matching user are skipped, and users whose id is not in the order are dropped. Example:
     * the order [a, b, c] with users [c, a] yields [a, c]. A repeated id in the order adds that
     * user again.
     */
    private ArrayList<TwitUser> reorderUserList(ArrayList<String> required_order,
            ArrayList<TwitUser> list_to_reorder) {
        HashMap<String, TwitUser> map = new HashMap<String, TwitUser>();
        for (TwitUser user : list_to_reorder) {
            // If two users share an id, the later one replaces the earlier one in the map.
            map.put(user.id, user);
        }
        ArrayList<TwitUser> list_reordered = new ArrayList<TwitUser>(list_to_reorder.size());
        for (String id : required_order) {
            TwitUser user = map.get(id);
            if (user != null) {
                list_reordered.add(user);
            }
        }
        return list_reordered;
    }

    /**
     * Rate-limit errors get the reset time. Other errors get the network or protocol title, chosen
     * by is_ne, followed by the exception message on a new line.
     */
    private String getAlertMessage(TwitException ex, boolean is_ne) {
        String s;
        if (ex instanceof TwitExceptionRateLimitError) {
            final TwitExceptionRateLimitError rex = (TwitExceptionRateLimitError) ex;
            final SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa"); // e.g. "11:00 PM"
            // reset is multiplied by 1000 to turn seconds into the milliseconds Date expects. The
            // long literal keeps the product in long arithmetic, and the time is formatted in the
            // default time zone.
            final String time = sdf.format(new Date(rex.reset * 1000L));
            s = rate_limit_message + " " + time + ".";
        } else {
            s = (is_ne ? title_network_error : title_protocol_error) + "\n" + ex.getMessage();
        }
        return s;
    }

    private String getAlertTitle(TwitException ex) {
        // Rate-limit errors get a fixed title that is not one of the public text fields; all other
        // errors use title_attention.
        return ex instanceof TwitExceptionRateLimitError ? "Rate limit" : title_attention;
    }

}
