/*
 * Shows and edits an account's sleep-mode start and end times. The account id comes in through
 * create() and is read in onCreate to point the preference manager at that account's own
 * shared-preferences file. Tapping either preference opens TimePickerDialogFragment with the
 * stored time. OK in that dialog sends the chosen hour and minute to the hosting activity's
 * onResult, so this fragment's onResult only runs if the activity passes results on. Both
 * preferences use the one TIME_CHANGED tag, so isStartTimeChanging records which end was tapped
 * and is kept in saved state.
 */
package com.handmark.tweetcaster.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.utils.Helper;

public class PrefsSleepModeFragment extends PreferenceFragment implements OnResultListener {
    private static final String ARG_ACCOUNT_ID = "com.handmark.tweetcaster" + "account_id";
    private static final String TIME_CHANGED = "sleep_mode_time_changed";
    private static final String STATE_IS_START_TIME_CHANGING = "is_start_time_changing";
    private Preference sleepModeStartPref;
    private Preference sleepModeEndPref;
    private NotifyPrefsHelper notifyPrefsHelper;
    /**
     * True while the start time is being edited and false for the end time; onResult reads it
     * because the dialog result carries only the shared tag.
     */
    private boolean isStartTimeChanging = true;

    public static PrefsSleepModeFragment create(long accId) {
        PrefsSleepModeFragment fragment = new PrefsSleepModeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ACCOUNT_ID, accId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores which end was being edited, so a result that arrives after the fragment is
            // recreated still updates the right preference.
            isStartTimeChanging = savedInstanceState.getBoolean(STATE_IS_START_TIME_CHANGING, true);
        }

        long accId = getArguments().getLong(ARG_ACCOUNT_ID);
        notifyPrefsHelper = new NotifyPrefsHelper(accId);
        // Must run before addPreferencesFromResource so the loaded preferences read and write the
        // per-account file, not the default one.
        getPreferenceManager().setSharedPreferencesName(NotifyPrefsHelper.getPrefsName(accId));

        addPreferencesFromResource(R.xml.prefs_sleep_mode);
        sleepModeStartPref = findPreference(getString(R.string.key_sleep_mode_start));
        sleepModeEndPref = findPreference(getString(R.string.key_sleep_mode_end));

        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Set before the dialog opens because the reply comes back later through onResult,
                // which has no other way to tell start from end.
                isStartTimeChanging = preference == sleepModeStartPref;
                if (preference == sleepModeStartPref) {
                    // getStartTime supplies a Pair whose first value is the hour and second the
                    // minute, and show() unboxes them into the dialog arguments.
                    TimePickerDialogFragment.show((FragmentActivity)getActivity(), TIME_CHANGED, R.string.label_sleep_mode_start, notifyPrefsHelper.getStartTime());
                } else if (preference == sleepModeEndPref) {
                    TimePickerDialogFragment.show((FragmentActivity)getActivity(), TIME_CHANGED, R.string.label_sleep_mode_end, notifyPrefsHelper.getEndTime());
                }
                return true;
            }
        };

        sleepModeStartPref.setOnPreferenceClickListener(clickListener);
        sleepModeEndPref.setOnPreferenceClickListener(clickListener);
        // Summaries are filled once here from the stored times; after that only onResult refreshes
        // them.
        sleepModeStartPref.setSummary(notifyPrefsHelper.getSleepModeStartString());
        sleepModeEndPref.setSummary(notifyPrefsHelper.getSleepModeEndString());
    }

    /**
     * A time-picker dialog that reports back through the activity, not through a target fragment;
     * the tag given to show() is passed back with the result so the receiver can route it.
     */
    public static class TimePickerDialogFragment extends NoTitleDialogFragment {
        private static final String ARG_TAG = "com.handmark.tweetcaster." + "tag";
        private static final String ARG_TITLE = "com.handmark.tweetcaster." + "title";
        private static final String ARG_HOUR = "com.handmark.tweetcaster." + "hour";
        private static final String ARG_MINUTE = "com.handmark.tweetcaster." + "minute";

        public static void show(FragmentActivity parent, String tag, int title, Pair<Integer, Integer> initialTime) {
            Bundle args = new Bundle();
            args.putString(ARG_TAG, tag);
            args.putInt(ARG_TITLE, title);
            args.putInt(ARG_HOUR, initialTime.first);
            args.putInt(ARG_MINUTE, initialTime.second);

            TimePickerDialogFragment fragment = new TimePickerDialogFragment();
            fragment.setArguments(args);
            fragment.show(parent.getSupportFragmentManager(), "timePicker");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.time_picker_dialog_fragment, container, false);

            final Toolbar headerTb = (Toolbar) view.findViewById(R.id.header_toolbar);
            headerTb.setTitle(getArguments().getInt(ARG_TITLE));

            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            // The picker follows the device's 12- or 24-hour setting, while the values passed in
            // and read back are always the picker's hour and minute.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
            Helper.setHour(timePicker, getArguments().getInt(ARG_HOUR));
            Helper.setMinute(timePicker, getArguments().getInt(ARG_MINUTE));

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only OK reports a result, with result true, hour in arg[0] and minute in
                    // arg[1]; Cancel just dismisses without calling onResult.
                    if (view.getId() == R.id.button_ok) {
                        ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG), true, Helper.getHour(timePicker), Helper.getMinute(timePicker));
                    }
                    dismiss();
                }
            };

            view.findViewById(R.id.button_ok).setOnClickListener(clickListener);
            view.findViewById(R.id.button_cancel).setOnClickListener(clickListener);

            return view; 
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves which end was being edited, so a recreated fragment still knows it when the
        // picker's result arrives.
        outState.putBoolean(STATE_IS_START_TIME_CHANGING, isStartTimeChanging);
    }

    @Override
    public void onResult(String tag, boolean result, Object... arg) {
        // Other tags, and any result that is false, are ignored.
        if (tag.equals(TIME_CHANGED) && result) {
            NotifyPrefsHelper notifyPrefsHelper = new NotifyPrefsHelper(getArguments().getLong(ARG_ACCOUNT_ID));
            if (isStartTimeChanging) {
                // The picker's values arrive as boxed Integers in arg[0] (hour) and arg[1]
                // (minute) and are cast back here; the summary is then rebuilt from the newly
                // stored value.
                notifyPrefsHelper.setStartTime((Integer)arg[0], (Integer)arg[1]);
                sleepModeStartPref.setSummary(notifyPrefsHelper.getSleepModeStartString());
            } else {
                notifyPrefsHelper.setEndTime((Integer)arg[0], (Integer)arg[1]);
                sleepModeEndPref.setSummary(notifyPrefsHelper.getSleepModeEndString());
            }
        }
    }
}
