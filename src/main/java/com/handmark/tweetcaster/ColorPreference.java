/*
 * Provides a preference that stores one color as an int, edited in a dialog that holds a color
 * picker and a button that resets the picker to the default color. When the dialog opens, the
 * picker shows the last saved color. It is saved only when the user confirms and the change
 * listener accepts the value. The default comes from the preference's XML attribute, or from a
 * fixed fallback constant, and can be replaced later through setDefaultValue.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class ColorPreference extends DialogPreference {

    /**
     * Current default color, set from XML in onGetDefaultValue or by setDefaultValue; the dialog's
     * reset button applies it to the picker.
     */
    int default_value;
    /**
     * Last committed color: loaded in onSetInitialValue, shown when the dialog binds, and updated
     * only on an accepted OK.
     */
    private int lastColor = 0;
    private ColorPickerView mixer = null;

    private View.OnClickListener default_click = new View.OnClickListener() {
        public void onClick(View view) {
            mixer.setColor(default_value);
        }
    };
    
    public ColorPreference(Context ctxt)
    {
        this(ctxt, null);
    }

    public ColorPreference(Context ctxt, AttributeSet attrs)
    {
        this(ctxt, attrs, 0);
    }

    public ColorPreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        setPositiveButtonText(ctxt.getText(R.string.label_ok));
        setNegativeButtonText(ctxt.getText(R.string.label_cancel));
    }

    @Override
    protected View onCreateDialogView() {
        View vi = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.color_view, null);
        // The picker is kept in a field so the bind and close callbacks can read and set it; both
        // run after this method has created the view.
        mixer = (ColorPickerView)vi.findViewById(R.id.color1);
        Button button = (Button)vi.findViewById(R.id.button1);
        button.setOnClickListener(default_click);
        return vi;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        mixer.setColor(lastColor);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Either a Cancel or a veto from the change listener leaves lastColor and the stored value
        // unchanged.
        if (positiveResult && callChangeListener(mixer.getColor())) {
            lastColor = mixer.getColor();
            persistInt(lastColor);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // The fallback applies when the attribute has no integer value.
        default_value = typedArray.getInt(index, 0xff763501);
        return default_value;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        int newDefValue = (Integer)defaultValue;
        // A preference still on its old default follows the new default. For example, with default
        // A and lastColor A, setting default B makes lastColor B, while a saved color C stays C.
        if (lastColor == default_value) {
            lastColor = newDefValue;
        }
        default_value = newDefValue;
        super.setDefaultValue(defaultValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current lastColor is the fallback if nothing is persisted. Otherwise
        // the Integer returned by onGetDefaultValue is used.
        lastColor = restoreValue ? getPersistedInt(lastColor) : (Integer)defaultValue;
    }
}
