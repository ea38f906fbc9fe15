/*
 * Builds a dialog around a time picker with Set and Cancel buttons, where Set reports the picked
 * hour and minute to an optional listener. The view and button handlers are made in the
 * constructor. The CustomDialog itself is made in onCreateDialog, which stores it in the field
 * that both handlers dismiss.
 */
package com.handmark.tweetcaster.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.handmark.tweetcaster.R;

public class TimePickerDialog extends BuilderAbs<CustomDialog> {
	
	private OnSelectListener selectListener;
	private final View view;
	private int titleId;
	private TimePicker timePicker;
	
	@SuppressLint("InflateParams")
	public TimePickerDialog(Context context) {
		super(context);
		
		view = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
    	Button btn1 = (Button) view.findViewById(R.id.footer_button_1);
    	btn1.setText(R.string.label_set);
    	// setClickListener is a field initializer, which Java runs before this constructor body,
    	// so it is not null here even though it is declared below.
    	btn1.setOnClickListener(setClickListener);
    	Button btn2 = (Button) view.findViewById(R.id.footer_button_2);
    	btn2.setText(R.string.label_cancel);
    	btn2.setOnClickListener(cancelClickListener);
	}
	
	private View.OnClickListener setClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectListener != null)
				selectListener.onSelect(timePicker.getCurrentHour(),timePicker.getCurrentMinute());
			// Dismisses even when no listener is set; dialog is the one stored by onCreateDialog.
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
	
	public TimePickerDialog setSelectListener(OnSelectListener listener) {
        selectListener = listener;
        return this;
    }
	
	public interface OnSelectListener{
		public void onSelect(int hours,int minutes);
	}
	
	private CustomDialog dialog;
	
	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
		
		// titleId stays 0 unless setHeaderTitle is called, and then no header is set.
		if (titleId > 0)
			dialog.setHeader(-1, getContext().getString(titleId));
		
		dialog.setView(view);
		
		return dialog;
	}
	
	public TimePickerDialog setHeaderTitle(int title_id){
		this.titleId = title_id;
		return this;
	}
	
	public TimePickerDialog setCurrentTime(int hours,int minutes){
		// Sets the picker before the dialog is built, so a value such as 14 and 30 is what Set
		// reports if the user changes nothing.
		timePicker.setCurrentHour(hours);
    	timePicker.setCurrentMinute(minutes);
		return this;
	}
}
