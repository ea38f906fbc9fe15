/*
 * Base class for popups shown centered over an activity's window. A subclass supplies the content
 * through onCreateView, and each call to show builds a fresh focusable, outside-touchable
 * PopupWindow around that content and centers it relative to the anchor's window. A touch outside
 * the popup closes it through the interceptor. dismiss and isShowing act on the window that show
 * last created, so show must run before either of them.
 */
package com.handmark.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.handmark.tweetcaster.R;

public abstract class CenterPopupWindowAbs
{
	private final Activity mActivity;
	private final View mAnchor;

	private PopupWindow mWindow;

	public CenterPopupWindowAbs(Activity activity, View anchor)
	{
		this.mActivity = activity;
		this.mAnchor = anchor;
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// ACTION_OUTSIDE reaches this listener because the window is outside-touchable;
			// consuming it closes the popup, and all other events return false so the window
			// handles them normally.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{
				mWindow.dismiss();
				return true;
			}
			else
			{
				return false;
			}
		}
	};

	private void createPopupWindow()
	{
		mWindow = new PopupWindow(this.mActivity);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setTouchInterceptor(touchListener);
		mWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setAnimationStyle(R.style.Animation_PopupWindow);

		mWindow.setContentView(onCreateView());
	}

	public void show()
	{
		createPopupWindow();
		mWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * @return the content view shown inside the popup window
	 */
	protected abstract View onCreateView();

	public Activity getActivity()
	{
		return this.mActivity;
	}

	public void dismiss()
	{
		mWindow.dismiss();

	}

	public boolean isShowing()
	{
		return mWindow.isShowing();

	}

}
