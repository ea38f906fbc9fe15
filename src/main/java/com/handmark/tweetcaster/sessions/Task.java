/*
 * Runs `onWork` on a background thread and hands its result, or its TwitException, to a listener
 * on the main thread. Progress callbacks are posted to the main thread in the same way.
 */
package com.handmark.tweetcaster.sessions;

import android.os.Handler;
import android.os.Looper;

import com.handmark.tweetcaster.twitapi.TwitException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class Task<T> implements Runnable
{
	/**
	 * This single thread is static and shared, so all tasks run one at a time, in the order
	 * execute() was called.
	 */
	private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final OnReadyListener<T> readyListener;

	public Task(OnReadyListener<T> onReadyListener)
	{
		readyListener = onReadyListener;
	}

	public abstract T onWork() throws TwitException;

	@Override
	public final void run()
	{
		try
		{
			T result = onWork();
			notifyReady(result, null);
		}
		catch (TwitException e)
		{
			// Only TwitException is passed to the listener, with a null result; other exceptions
			// are not caught here.
			notifyReady(null, e);
		}
	}

	private void notifyReady(final T result, final TwitException error)
	{
		if (readyListener != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					readyListener.onReady(result, error);
				}
			});
		}
	}

	/**
	 * Subclasses call this from onWork to report progress, such as current 3 of count 10, on the
	 * main thread.
	 */
	protected void notifyProgress(final OnProgressListener progressListener, final int current, final int count)
	{
		if (progressListener != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					progressListener.onProgress(current, count);
				}
			});
		}
	}

	public final void execute()
	{
		executorService.execute(this);
	}
}
