/*
 * Holds a banner ad and a close button for non-premium users, and keeps the ad fresh with a
 * java.util.Timer. A RotateAdTask asks for a new ad every rotateInterval seconds. Closing the ad
 * hides it for 45 seconds, after which a ShowAdTask shows it again on the UI thread. Leaving the
 * window cancels and drops the timer, and getTimer builds a new one when it is next needed, so
 * schedules survive a detach and re-attach.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdView extends FrameLayout {

	AdMarvelView ad;
	View close_button;
	Timer timer;
	RotateAdTask rotateAdTask;
	ShowAdTask showAdTask;
	/**
	 * Seconds; 45 gives a first delay and period of 45000 ms.
	 */
	int rotateInterval = 45;
	
	public AdView(Context context) {
		super(context);
		constructUI(context);
	}

	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		constructUI(context);
	}

	private void constructUI(Context context) {
		// Premium users get an empty frame, and ad stays null, which turns off the timer logic in
		// onAttachedToWindow.
		if (!BaseActivity.is_premium) {
			try {
			      LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			      View vi = li.inflate(R.layout.adview, null);
			      addView(vi);
				  close_button = vi.findViewById(R.id.close_ad);
				  close_button.setOnClickListener(listener);
				  ad = (AdMarvelView)vi.findViewById(R.id.ad1);
				  requestAd();
				  scheduleUpdates();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

			}
		}
	}	
	
	public void scheduleUpdates() {
		// Cancels any earlier rotation task so the ad never rotates twice.
		cancelUpdates();
		rotateAdTask = new RotateAdTask();
		getTimer().schedule(rotateAdTask, rotateInterval * 1000, rotateInterval * 1000);
	}

	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// timer is null only after a detach, because construction already starts one; this branch
		// therefore restores schedules when a view is re-attached.
		if (ad != null && timer == null) {
			scheduleUpdates();
			// A GONE close button means the ad was closed before the detach, so its delayed
			// re-show is scheduled again.
			if (close_button.getVisibility() == GONE) {
				showAdTask = new ShowAdTask();
				getTimer().schedule(showAdTask, 45000L);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			// A cancelled Timer can't take new tasks, so it is dropped; getTimer makes a fresh one
			// later.
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	public void cancelUpdates() {
		if (rotateAdTask != null) {
			rotateAdTask.cancel();
		}
	}
	
	private void requestAd() {
		// Assumes the view was created with an Activity context; any other context throws here.
		Activity activity =  (Activity)getContext();
		if (!activity.isFinishing())
		{	
			Map<String,String> targetParams = new HashMap<String,String>();
			targetParams.put("APP_VERSION", TimelineActivity.getVersion(activity));
			ad.requestNewAd( targetParams);
		}
	}
	
	class RotateAdTask extends TimerTask {
		/**
		 * Runs on the Timer thread; exceptions are caught so one failed request doesn't stop the
		 * schedule.
		 */
		public void run() {
			try {
				requestAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class ShowAdTask extends TimerTask {
		public void run() {
			Activity activity = (Activity)getContext();
			if (!activity.isFinishing())
			{				
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						close_button.setVisibility(VISIBLE);
						ad.setVisibility(VISIBLE);
					}
				});				
			}			
		}
	}
	
	private OnClickListener listener = new OnClickListener()
	{
		public void onClick(View v)
		{
			close_button.setVisibility(GONE);
			// INVISIBLE keeps the ad's space in the layout while it is hidden.
			ad.setVisibility(INVISIBLE);
			showAdTask = new ShowAdTask();
			getTimer().schedule( showAdTask, 45000L);
		}
	};
}
