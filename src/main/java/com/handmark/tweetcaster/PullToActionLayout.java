/*
 * A FrameLayout that lets the user pull its content down past the top to trigger an action, with a
 * header parked just above the visible area. onInterceptTouchEvent takes over touches only while
 * the controller is enabled and the content is scrolled to its top, handing them to onTouchEvent.
 * That method scrolls the whole layout by the pull distance and swaps the header label. Releasing
 * deeper than the header height calls the controller's onActionRelease, after which the layout
 * eases back to its resting scroll.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.utils.ViewHelper;

public class PullToActionLayout extends FrameLayout {

	private static final int PULL_TO_ACTION = 0;

	private static final int RELEASE_TO_ACTION = 1;

	private final String pullLabel;

	private final String releaseLabel;

	private final String infoLabel;

	private final View header;

	private final TextView headerText;

	private ActionController actionController;
	private View contentView;

	/**
	 * Holds RELEASE_TO_ACTION only while the pull is deeper than the header's height; it is reset
	 * on release.
	 */
	private int state = PULL_TO_ACTION;

	/**
	 * startY is -1 while no pull is in progress; the three lastY fields hold the latest move
	 * positions, oldest first, with 0 meaning not yet sampled.
	 */
	private float startY = -1f;
	private float lastY1 = 0f, lastY2 = 0f, lastY3 = 0f;

	public interface ActionController {
		boolean isEnabled();

		boolean isShowInfoMessage();

		void onActionRelease();
	}

	public PullToActionLayout(final Context context) {
		this(context, null);
	}

	public PullToActionLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		infoLabel = context.getString(R.string.streaming_pulltorefresh);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_action_header, this, false);
		headerText = (TextView) header.findViewById(R.id.text);
		// Added at index 0, before any children from XML, so the content becomes child 1.
		addView(header, 0);

		ViewGroup.MarginLayoutParams params = (MarginLayoutParams) header.getLayoutParams();
		final int widthMeasureSpec = getChildMeasureSpec(0, 0, params.width);
		final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		header.measure(widthMeasureSpec, heightMeasureSpec);

		// A negative top margin equal to the measured height parks the header just above the
		// visible area; scrolling by a negative amount reveals it.
		params.topMargin = -header.getMeasuredHeight();
		header.setLayoutParams(params);
	}

	public void setActionController(final ActionController actionController) {
		this.actionController = actionController;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (contentView == null) {
			// Looked up once, on the first intercepted touch, after inflation has added the
			// content child.
			contentView = getChildAt(1);
		}
		// canScrollVertically(-1) is false when the content is at its top, so only then can a
		// downward drag become a pull.
		return (actionController.isEnabled() && !ViewCompat.canScrollVertically(contentView, -1) && onTouchEvent(ev))
				|| super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(@NonNull final MotionEvent e) {
		boolean result = false;

		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastY1 = lastY2;
			lastY2 = lastY3;
			lastY3 = e.getY() + contentView.getTop();
			// A pull starts when the newest of three samples is more than 10 pixels below the
			// oldest, e.g. 100 then 115.
			if (startY == -1f && lastY1 != 0f && lastY3 != 0f && Math.abs(lastY1 - lastY3) > 10 && lastY1 < lastY3) {
				startY = e.getY();
				ViewHelper.setVisibleOrInvisible(header, true);
				headerText.setText(actionController.isShowInfoMessage() ? infoLabel : pullLabel);
				result = true;
			} else if (startY != -1 && !contentView.isPressed()) {
				// Averaging the three samples smooths the pull distance, which is clamped at zero
				// so dragging above the start does not scroll the other way.
				final float lastY = (lastY1 + lastY2 + lastY3) / 3;
				final int y = (int) Math.max(lastY - startY, 0);
				scrollTo(0, -y);
				if (!actionController.isShowInfoMessage() && state == PULL_TO_ACTION
						&& y - header.getMeasuredHeight() > 0) {
					state = RELEASE_TO_ACTION;
					headerText.setText(releaseLabel);
				}
				if (state == RELEASE_TO_ACTION && y - header.getMeasuredHeight() <= 0) {
					state = PULL_TO_ACTION;
					headerText.setText(pullLabel);
				}
				result = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			lastY1 = 0f;
			lastY2 = 0f;
			lastY3 = 0f;
			startY = -1f;
			if (state == RELEASE_TO_ACTION) {
				state = PULL_TO_ACTION;
				ViewHelper.setVisibleOrInvisible(header, false);
				// Shifts the scroll back by one header height as the header is hidden.
				scrollTo(0, getScrollY() + header.getMeasuredHeight());
				actionController.onActionRelease();
			}
			// Eases any remaining negative scroll back to 0 every 20 ms with a growing step of
			// 5*k: from -100 it goes -100, -95, -85, -70, -50, -25, then 0.
			post(new Runnable() {
				private int k = 0;

				@Override
				public void run() {
					if (getScrollY() < 0) {
						scrollTo(0, Math.min(getScrollY() + 5 * k++, 0));
						postDelayed(this, 20);
					}
				}
			});
			break;
		default:
			break;
		}
		return result;
	}
}
