/*
 * RelativeLayout whose checked state is the opposite of its child check box with id item_checked,
 * which is looked up once inflation finishes. When a list marks a row as checked, its box
 * therefore shows unchecked, and the reverse.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.handmark.tweetcaster.R;

public class CheckableCheckBoxInvertLayout extends RelativeLayout  implements Checkable {

	private CheckBox checkBox;
	
	public CheckableCheckBoxInvertLayout(Context context) {
		this(context, null);
	}

	public CheckableCheckBoxInvertLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckableCheckBoxInvertLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkBox = (CheckBox)findViewById(R.id.item_checked);
	}
	
	@Override
	public boolean isChecked() {
		// Needs onFinishInflate to have run and an item_checked child to exist, since checkBox is
		// only set there.
		return !checkBox.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(!checked);
	}

	@Override
	public void toggle() {
		// Flipping the box also flips the inverted state, so no negation is needed here.
		checkBox.toggle();
	}

}
