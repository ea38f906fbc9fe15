/*
 * A dialog preference that edits a whole percentage from 50 to 200 with a seek bar and stores it
 * as an int, with 100 as the default. The bar runs from 0 to the width of the range, so its
 * progress is the value minus 50. The value is written only when the dialog closes with the
 * positive button, and the summary always shows the stored number.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.tweetcaster.R;

public final class PreferenceSeekBar extends DialogPreference {

  private static final int DEFAULT_MIN_VALUE = 50;
  private static final int DEFAULT_MAX_VALUE = 200;
  private static final int DEFAULT_CURRENT_VALUE = 100;
  /**
   * Reloaded from the persisted value each time the dialog view is created.
   */
  private int mCurrentValue = getPersistedInt(DEFAULT_CURRENT_VALUE);

  public PreferenceSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected View onCreateDialogView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_slider, null);
    mCurrentValue = getPersistedInt(DEFAULT_CURRENT_VALUE);

    final TextView mValueText = (TextView) view.findViewById(R.id.current_value);
    mValueText.setText(Integer.toString(mCurrentValue) + "%");

    SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
    // A bar maximum of 150 maps progress 0..150 to values 50..200; a stored 120 sets the progress
    // to 70.
    mSeekBar.setMax(DEFAULT_MAX_VALUE - DEFAULT_MIN_VALUE);
    mSeekBar.setProgress(mCurrentValue - DEFAULT_MIN_VALUE);

    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mCurrentValue = progress + DEFAULT_MIN_VALUE;
        mValueText.setText(Integer.toString(mCurrentValue) + "%");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    return view;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    if (positiveResult) {
      if (shouldPersist()) {
        // The value is saved first and the change listener is told afterwards; notifyChanged
        // refreshes the displayed summary.
        persistInt(mCurrentValue);
      }
      notifyChanged();
      callChangeListener(mCurrentValue);
    }
  }

  @Override
  public CharSequence getSummary() {
    // Reads storage rather than mCurrentValue, so moving the bar without pressing OK leaves the
    // summary unchanged.
    return Integer.toString(getPersistedInt(DEFAULT_CURRENT_VALUE)) + "%";
  }
}
