/*
 * Provides a form for a list's name, description and privacy flag, optionally pre-filled from a
 * list in the session cache. The list id comes from the fragment arguments, and an id of 0 leaves
 * the form blank. Each change to the name is reported to an OnResultListener host under
 * NAME_CHANGED, so the host can re-check its own controls. getList reads the form into a new
 * TwitList for the host to validate and submit.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitList;
import com.handmark.tweetcaster.utils.TwitListHelper;

public class ListEditPropertiesFragment extends SessionedFragment {
    private static final String ARG_LIST_ID = "com.handmark.tweetcaster.list_id";

    /**
     * Tag sent to the host after each change to the name text.
     */
    public static final String NAME_CHANGED = "list_edit_properties_name_changed";

    private EditText name;
    private EditText description;
    private CheckBox isPrivate;

    public static ListEditPropertiesFragment create() {
        // Id 0 means no list to load, because onUpdateData only fills the form for positive ids.
        return create(0L);
    }

    public static ListEditPropertiesFragment create(long listId) {
        ListEditPropertiesFragment result = new ListEditPropertiesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LIST_ID, listId);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View thisView = inflater.inflate(R.layout.edit_list_properties_fragment, container, false);
        name = (EditText)thisView.findViewById(R.id.list_name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Also fires for the programmatic setText in onUpdateData, so the host re-evaluates
            // its menu once the cached name is loaded.
            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity() instanceof OnResultListener) {
                    ((OnResultListener) getActivity()).onResult(NAME_CHANGED, true);
                }
            }
        });
        description = (EditText)thisView.findViewById(R.id.list_description);
        isPrivate = (CheckBox)thisView.findViewById(R.id.list_is_private);
        return thisView;
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Fills the form only on a session change, with a current session and a positive id;
        // otherwise the current field contents are kept.
        if (sessionChanged && Sessions.hasCurrent() &&
                getArguments().getLong(ARG_LIST_ID) > 0) {
            TwitList list = Sessions.getCurrent().getListFromCache(
                    getArguments().getLong(ARG_LIST_ID));
            name.setText(list.name);
            description.setText(list.description != null ? list.description : "");
            isPrivate.setChecked(TwitListHelper.isPrivate(list));
        }
    }

    /**
     * Builds a new TwitList on each call with only name, description and privacy mode set from the
     * form; it needs onCreateView to have run, because it reads the views.
     */
    public TwitList getList() {
        TwitList result = new TwitList();
        result.name = name.getText().toString();
        result.description = description.getText().toString();
        TwitListHelper.setMode(result, isPrivate.isChecked());
        return result;
    }
}
