/*
 * Shows a preference row whose widget area holds a delete button, visible only when a listener is
 * registered and the button is not blocked. Clicking the button passes this preference to the
 * listener, which decides what deleting means. setBlockDeleteButton calls notifyChanged so the new
 * visibility shows without waiting for another bind.
 */
package com.handmark.tweetcaster.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PreferenceWithDeleteButton extends Preference {

	/**
	 * Null hides the button at bind time and makes clicks do nothing.
	 */
	private OnDeleteOptionSelectedListener deleteOptionSelectedListener = null;
	private boolean blockDeleteButton = false;

	public PreferenceWithDeleteButton(Context context) {
		super(context);
		// The widget layout should provide a view with id delete; if it does not, the row binds
		// with no button.
		setWidgetLayoutResource(R.layout.preference_widget_delete);
	}

	public PreferenceWithDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_delete);
	}

	public PreferenceWithDeleteButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.preference_widget_delete);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PreferenceWithDeleteButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		setWidgetLayoutResource(R.layout.preference_widget_delete);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		View delete = view.findViewById(R.id.delete);
		if(delete != null) {
			// Both conditions must hold: a listener set but blocked gives GONE, and no listener
			// gives GONE whatever the block flag says.
			ViewHelper.setVisibleOrGone(delete, deleteOptionSelectedListener != null && !blockDeleteButton);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time because the listener can be cleared after the
					// row was bound with a visible button.
					if(deleteOptionSelectedListener != null)
						deleteOptionSelectedListener.onDeleteOptionsSelected(PreferenceWithDeleteButton.this);
				}
			});
		}
	}

	/**
	 * This does not trigger a rebind, so set it before the row is first shown for the button to
	 * appear.
	 */
	public void setOnDeleteOptionsSelectedListener(OnDeleteOptionSelectedListener listener) {
		this.deleteOptionSelectedListener = listener;
	}

	public void setBlockDeleteButton(boolean value) {
		blockDeleteButton = value;
		// notifyChanged makes the hosting list bind this row again, which reruns onBindView and
		// applies the new visibility.
		notifyChanged();
	}

	public interface OnDeleteOptionSelectedListener {
		void onDeleteOptionsSelected(PreferenceWithDeleteButton preference);
	}

}
