/*
 * Keeps per-user and per-list color tags in two LongSparseArrays that are loaded from
 * AppPreferences when the class loads. Every change rewrites the whole preference string. Each
 * string holds id_color pairs joined by ";", for example "12_-65536;40_255". A color of 0 means no
 * tag: setting 0 removes the entry, and the getters return 0 for unknown ids.
 * SelectColorDialogFragment returns the picked color through the hosting activity's
 * OnResultListener, keyed by the caller's tag.
 */
package com.handmark.tweetcaster.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.NoTitleDialogFragment;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.preference.ViewColorPicker;

@SuppressWarnings("WeakerAccess")
public class ColorCodeHelper {
    private static final String USERS_COLORS_PREF_KEY = "key_code_colors";
    private static final String LISTS_COLORS_PREF_KEY = "key_lists_code_colors";

    private static final LongSparseArray<Integer> userColors = new LongSparseArray<>();
    private static final LongSparseArray<Integer> listColors = new LongSparseArray<>();

    static {
        readCodeColorsFromSettings(userColors, USERS_COLORS_PREF_KEY);
        readCodeColorsFromSettings(listColors, LISTS_COLORS_PREF_KEY);
    }

    private static void readCodeColorsFromSettings(@NonNull LongSparseArray<Integer> colors, @NonNull final String key) {
        try {
            // A missing or empty preference splits into one empty piece, which the length checks
            // skip.
            final String[] pairs = AppPreferences.getString(key, "").split(";");
            for (String s : pairs) {
                final String[] str = s.split("_");
                // Pieces such as "12" or "_5" are skipped. A non-numeric part throws instead, and
                // the catch stops loading while keeping the pairs read before it.
                if (str.length == 2 && str[0].length() > 0 && str[1].length() > 0) {
                    colors.put(
                            Long.parseLong(str[0]),
                            Integer.parseInt(str[1])
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static void setColorAndSave(long id, @ColorInt int color, @NonNull LongSparseArray<Integer> colors, @NonNull String prefKey) {
        // 0 is Color.TRANSPARENT, the value the dialog's default button sets, so choosing default
        // clears the tag.
        if (color == 0) colors.remove(id);
        else colors.put(id, color);

        final StringBuilder values = new StringBuilder();
        // LongSparseArray iterates in ascending key order, so the saved string is sorted by id.
        for (int i = 0; i < colors.size(); i++) {
            if (i > 0) values.append(";");
            values.append(colors.keyAt(i)).append("_").append(colors.valueAt(i));
        }
        AppPreferences.putString(prefKey, values.toString());
    }

    @ColorInt
    public static int getUserColor(long userId) {
        return userColors.get(userId, 0);
    }

    public static void setUserColor(long userId, @ColorInt int color) {
        setColorAndSave(userId, color, userColors, USERS_COLORS_PREF_KEY);
    }

    @ColorInt
    public static int getListColor(long listId) {
        return listColors.get(listId, 0);
    }

    public static void setListColor(long listId, @ColorInt int color) {
        setColorAndSave(listId, color, listColors, LISTS_COLORS_PREF_KEY);
    }


    public static class SelectColorDialogFragment extends NoTitleDialogFragment {
        private static final String ARG_TAG = "com.handmark.tweetcaster.tag";
        private static final String ARG_INITIAL_COLOR = "com.handmark.tweetcaster.initial_color";

        public static void show(
                @NonNull FragmentActivity activity,
                @NonNull String tag,
                @ColorInt int startColor) {
            Bundle args = new Bundle();
            args.putString(ARG_TAG, tag);
            args.putInt(ARG_INITIAL_COLOR, startColor);

            SelectColorDialogFragment fragment = new SelectColorDialogFragment();
            fragment.setArguments(args);
            // The caller's tag travels in the fragment arguments rather than the fragment tag, so
            // onCreateView can hand it back with the result.
            fragment.show(activity.getSupportFragmentManager(), "selectColorDialog");
        }


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.select_color_dialog_fragment, container, false);

            final ViewColorPicker colorPicker = (ViewColorPicker) view.findViewById(R.id.color_picker);
            // The picker starts at the color passed to show().
            colorPicker.setColor(getArguments().getInt(ARG_INITIAL_COLOR));

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_ok:
                            // Only a host activity implementing OnResultListener receives the
                            // result, with success true and the picked color. Otherwise OK just
                            // closes the dialog.
                            if (getActivity() instanceof OnResultListener) {
                                ((OnResultListener) getActivity()).onResult(getArguments().getString(ARG_TAG), true, colorPicker.getColor());
                            }
                            dismiss();
                            break;
                        case R.id.button_cancel:
                            dismiss();
                            break;
                        case R.id.button_default:
                            // Resets the picker without closing the dialog. Pressing OK afterwards
                            // returns 0, which setUserColor and setListColor treat as removing the
                            // tag.
                            colorPicker.setColor(Color.TRANSPARENT);
                            break;
                    }
                }
            };
            view.findViewById(R.id.button_ok).setOnClickListener(clickListener);
            view.findViewById(R.id.button_cancel).setOnClickListener(clickListener);
            view.findViewById(R.id.button_default).setOnClickListener(clickListener);

            return view;
        }
    }

}
