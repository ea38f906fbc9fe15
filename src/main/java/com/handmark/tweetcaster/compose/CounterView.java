package com.handmark.tweetcaster.compose;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.handmark.utils.ViewHelper;

public class CounterView {

	private final View container;
	private final TextView counter;

	/**
	 * Pass null as container to bind visibility to counter, not container.
	 * 
	 * @param container
	 * @param counter
	 */
	public CounterView(View container, TextView counter) {
		this.container = container;
		this.counter = counter;
	}

	/**
	 * Values below 9 show as digits and 9 or more as "*". Zero or negative counts hide the
	 * container, or the counter when no container was given.
	 */
	public void setCount(long count) {
		counter.setText(count < 9 ? count + "" : "*");
		ViewHelper.setVisibleOrGone(container != null ? container : counter,
				count > 0);
	}

	public void animate(Animation anim) {
		counter.startAnimation(anim);
	}

}
