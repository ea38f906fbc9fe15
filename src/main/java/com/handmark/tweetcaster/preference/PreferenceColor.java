/*
 * A dialog preference that lets the user pick a color in a ViewColorPicker and stores it as an
 * int. The current color is kept in lastColor, which is loaded from storage or the default when
 * the preference starts and pushed into the picker each time the dialog binds. It is saved only
 * when the dialog closes with the positive button and the change listener accepts it.
 */
package com.handmark.tweetcaster.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.handmark.tweetcaster.R;

public class PreferenceColor extends DialogPreference {
  private int lastColor = 0;
  private int defaultValue;
  private ViewColorPicker mixer = null;

  public PreferenceColor(Context ctxt, AttributeSet attrs) {
    super(ctxt, attrs);
  }

  /**
   * Only this constructor sets the OK and Cancel labels; the two-argument one keeps whatever
   * labels the attributes or the framework supply.
   */
  public PreferenceColor(Context ctxt, AttributeSet attrs, int defStyle) {
    super(ctxt, attrs, defStyle);

    setPositiveButtonText(ctxt.getText(R.string.label_ok));
    setNegativeButtonText(ctxt.getText(R.string.label_cancel));
  }

  @Override
  protected View onCreateDialogView() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View vi = inflater.inflate(R.layout.color_view, null);

    mixer = (ViewColorPicker) vi.findViewById(R.id.color1);

    Button button = (Button) vi.findViewById(R.id.button1);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resets only the picker to the default color; nothing is stored until OK is pressed.
        mixer.setColor(defaultValue);
      }
    });

    return vi;
  }

  @Override
  protected void onBindDialogView(View v) {
    super.onBindDialogView(v);
    // mixer is set in onCreateDialogView, which the dialog runs before binding.
    mixer.setColor(lastColor);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);

    if (positiveResult && callChangeListener(mixer.getColor())) {
      lastColor = mixer.getColor();
      persistInt(lastColor);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    // The constant is used when the XML default is absent or not an int; the result is also kept
    // for the reset button.
    defaultValue = a.getInt(index, 0xff763501);
    return defaultValue;
  }

  @Override
  public void setDefaultValue(Object defaultValue) {
    int newDefValue = ((Integer) defaultValue).intValue();
    // A color still equal to the old default follows the new default, while a color the user chose
    // is kept.
    if (lastColor == this.defaultValue) {
      lastColor = newDefValue;
    }
    this.defaultValue = newDefValue;
    super.setDefaultValue(defaultValue);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    lastColor =
        restoreValue ? getPersistedInt(lastColor) : ((Integer) defaultValue).intValue();
  }
}
