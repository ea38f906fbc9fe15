/*
 * Shows date and time pickers and returns a future moment as a Calendar. The constructor sets the
 * time picker to the current hour and minute, in the device's 12- or 24-hour style, and wires the
 * OK and cancel buttons. OK rejects a past time with a toast and keeps the dialog open. Otherwise
 * it calls the listener and dismisses the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.handmark.tweetcaster.R;

import java.util.Calendar;

public class SelectDateAndTimeDialogBuilder extends BuilderAbs<CustomDialog> {
    private final View view;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnSelectListener selectListener;
    private CustomDialog dialog;

    private final View.OnClickListener OkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Calendar currTime = Calendar.getInstance();
            // Seconds and milliseconds are not set, so they come from this second getInstance,
            // taken just after currTime. At 14:30:25, picking 14:30 today gives a time that is not
            // before now, so it is accepted. Picking 14:29 is before now and shows the toast.
            Calendar selectedTime = Calendar.getInstance();

            // DatePicker months are zero-based like Calendar's, and getCurrentHour returns 0 to 23
            // whatever the display style, so the values pass straight in.
            selectedTime.set(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());


            if (selectedTime.before(currTime)) {
                Toast.makeText(getContext().getApplicationContext(), R.string.bad_time_message, Toast.LENGTH_SHORT).show();
            } else {
                if (selectListener != null) {
                    selectListener.onSelect(selectedTime);
                }
                dialog.dismiss();
            }
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };

    public SelectDateAndTimeDialogBuilder(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_select_date_and_time, null);
        datePicker = (DatePicker) view.findViewById(R.id.date);
        timePicker = (TimePicker) view.findViewById(R.id.time);

        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));

        Calendar currTime = Calendar.getInstance();

        timePicker.setCurrentHour(currTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(currTime.get(Calendar.MINUTE));

        view.findViewById(R.id.button_ok).setOnClickListener(OkClickListener);
        view.findViewById(R.id.button_cancel).setOnClickListener(cancelClickListener);
    }

    public SelectDateAndTimeDialogBuilder setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    @Override
    protected CustomDialog onCreateDialog() {
        dialog = new CustomDialog(getContext());
        dialog.setHeader(-1, getContext().getString(R.string.draft_shedule));
        dialog.setView(view);
        return dialog;
    }

    public interface OnSelectListener {
        void onSelect(Calendar selectedCalendar);
    }

}
