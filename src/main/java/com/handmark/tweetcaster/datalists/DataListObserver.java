package com.handmark.tweetcaster.datalists;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Keeps the change listeners of a data list. Lists change on worker threads, so listeners are
 * always called through handler, on the main thread.
 */
public abstract class DataListObserver {
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private final ArrayList<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

    public synchronized void addOnChangeListener(OnChangeListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    protected void notifyOnChangeListeners() {
        notifyOnChangeListeners(false);
    }

    protected void notifyOnChangeListeners(final boolean forceReload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final OnChangeListener[] array;
                synchronized (DataListObserver.this) {
                    array = listeners.toArray(new OnChangeListener[listeners.size()]);
                }
                for (OnChangeListener listener : array) {
                    listener.onChange(forceReload);
                }
            }
        });
    }
}
