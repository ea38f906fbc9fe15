/*
 * Offers a radio choice between creating a new list and searching for one. Each change of the
 * checked button stores a source code and sends SELECTED to the hosting activity, if it is an
 * OnResultListener, which then reads getSelectedSource.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;

public class ListSelectSourceFragment extends Fragment {

    public static final String SELECTED = "list_source_selected";

    /**
     * This holds SOURCE_NONE until one of the two buttons is checked.
     */
    private int selectedSource = SOURCE_NONE;

    public static final int SOURCE_NEW = 20;
    public static final int SOURCE_SEARCH = 21;
    public static final int SOURCE_NONE = 22;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup result = (RadioGroup) inflater.inflate(R.layout.tablet_list_select_source_fragment, container, false);
        result.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves the previous source in place, but the host is still
                // notified.
                switch (checkedId) {
                    case R.id.source_new_list:
                        selectedSource = SOURCE_NEW;
                        break;
                    case R.id.source_search_list:
                        selectedSource = SOURCE_SEARCH;
                        break;
                }

                if (getActivity() instanceof OnResultListener) {
                    ((OnResultListener) getActivity()).onResult(SELECTED, true);
                }
            }
        });

        return result;
    }

    public int getSelectedSource() {
        return selectedSource;
    }
}
