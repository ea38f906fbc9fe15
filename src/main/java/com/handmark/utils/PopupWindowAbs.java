/*
 * Places a popup next to an anchor view and closes it when the user touches outside it, while
 * subclasses supply the content through onCreateView. The constructor reads the visible display
 * frame's top and bottom once, and calculateY uses them to keep the popup on screen. Each show
 * builds a new PopupWindow, measures its content with no size limits and turns the anchor's screen
 * position into window coordinates. dismiss, isShowing and updatePosition all use mWindow, which
 * only createPopupWindow assigns, so show must run before any of them.
 */
package com.handmark.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.handmark.tweetcaster.R;

public abstract class PopupWindowAbs
{
	/**
	 * Smallest allowed gap between the popup's top edge and the top of the visible frame: 45 dp in
	 * pixels, computed once when the class loads.
	 */
	private static final int Offset = DensityHelper.dipsToPixels(45);
	/**
	 * When true, the popup sits at fixed dp offsets to the right of and below the anchor's
	 * top-left corner, and the default left placement and vertical clamping are skipped.
	 */
	public boolean useAnchorXPosition = false;
	protected PopupWindow mWindow;
	private int maxY = 10000;
	private final Activity mActivity;
	private final View mAnchor;
	private int topPadding = 0;

	public PopupWindowAbs(Activity activity, View anchor)
	{
		mActivity = activity;
		mAnchor = anchor;
		
		Rect rectgle= new Rect();
		Window window = activity.getWindow();
		// The visible display frame leaves out system decorations such as the status bar, so its
		// top is the first usable row and its bottom replaces the 10000 default of maxY.
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		topPadding = rectgle.top;
		maxY = rectgle.bottom;
	}

	private final OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean handle = false;

			// Only ACTION_OUTSIDE is consumed, after closing the window. All other events return
			// false, so the popup's own views still receive them.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
			{
				mWindow.dismiss();
				handle = true;
			}

			return handle;
		}
	};

	protected abstract View onCreateView();

	private void createPopupWindow()
	{
		// A new window is made on every show, so onCreateView builds fresh content each time.
		mWindow = new PopupWindow(mActivity);
		mWindow.setTouchInterceptor(touchListener);

		mWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		// Outside-touchable is what lets touches outside the window reach touchListener as
		// ACTION_OUTSIDE.
		mWindow.setOutsideTouchable(true);
		mWindow.setAnimationStyle(R.style.Animation_PopupWindow);
		mWindow.setContentView(onCreateView());
	}

	public void show()
	{
		createPopupWindow();
		// The position is computed after the content view is set, because measuring it needs that
		// view.
		Position windowPosition = calculateWindowPosition();
		mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, windowPosition.getX(), windowPosition.getY());
	}

	private Position calculateWindowPosition()
	{
		Position windowPos = new Position();
		Position anchorPosition = getAnchorPosition();
		Size contentViewMeasureSize = getContentViewMeasureSize();
		windowPos.setX(calculateX(anchorPosition.getX(), contentViewMeasureSize.getWidth()));
		windowPos.setY(calculateY(anchorPosition.getY(), contentViewMeasureSize.getHeight()));
		return windowPos;
	}

	private int calculateX(int anchorX, int contentWidth)
	{
		// By default the popup's right edge meets the anchor's left edge. If that would go past
		// the left of the screen, it moves to the anchor's right side. For example, anchorX 100
		// and width 300 give -200, so x becomes 100 plus the anchor's width.
		int x = anchorX - contentWidth;
		if (useAnchorXPosition)
		{
			x = anchorX + DensityHelper.dipsToPixels(68);
		} else
		{
			if (x < 0)
				x = anchorX + mAnchor.getWidth();
		}
		return x;
	}

	private int calculateY(int anchorY, int contentHeight)
	{
		// Centers the popup vertically on the anchor: anchorY 500, anchor height 40 and content
		// 200 give 500+20-100 = 420. The bottom clamp runs first and the top clamp last, so the
		// top limit wins when the content is taller than the frame.
		int y = anchorY + mAnchor.getHeight() / 2 - contentHeight / 2;
		if (useAnchorXPosition)
			y = anchorY + DensityHelper.dipsToPixels(48);
		else
		{
			if (y + contentHeight > maxY)
				y = maxY - contentHeight;
			if (y < Offset + topPadding)
				y = Offset + topPadding;
		}

		return y;
	}

	private Position getAnchorPosition()
	{
		int[] position = new int[2];
		mAnchor.getLocationOnScreen(position);
		return new Position(position);
	}

	private Size getContentViewMeasureSize()
	{

		// UNSPECIFIED on both axes lets the content report its natural size, which is read right
		// after.
		mWindow.getContentView().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return new Size(mWindow.getContentView().getMeasuredWidth(), mWindow.getContentView().getMeasuredHeight());
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public void dismiss()
	{
		mWindow.dismiss();
	}

	public boolean isShowing()
	{
		return mWindow.isShowing();
	}

	private class Position
	{
		private int x = 0;
		private int y = 0;

		public Position()
		{

		}

		public Position(int[] position)
		{
			x = position[0];
			y = position[1];
		}

		public int getX()
		{
			return x;
		}

		public int getY()
		{
			return y;
		}

		public void setX(int x)
		{
			this.x = x;
		}

		public void setY(int y)
		{
			this.y = y;
		}

	}

	private class Size
	{
		private int width = 0;
		private int height = 0;

		public Size(int width, int height)
		{
			this.width = width;
			this.height = height;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeight()
		{
			return height;
		}
	}

	/**
	 * Moves the open window and keeps its current size, recomputing from the anchor's current
	 * screen position. It depends on show having created mWindow.
	 */
	public void updatePosition()
	{
		if (mWindow.getContentView() != null)
		{
			Position newPosition = calculateWindowPosition();
			mWindow.update(newPosition.getX(), newPosition.getY(), mWindow.getWidth(), mWindow.getHeight());
		}
	}

}
