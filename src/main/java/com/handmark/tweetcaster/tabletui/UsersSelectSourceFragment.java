/*
 * Offers a radio choice of where to pick users from (search, followers or following) and remembers
 * the choice. On every change it tells the hosting activity through OnResultListener under the
 * SELECTED key, and the activity then reads getSource.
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

public class UsersSelectSourceFragment extends Fragment {

    public static final int SEARCH = 0;
    public static final int FOLLOWERS = 1;
    public static final int FOLLOWING = 2;
    public static final int NONE = 3;

    public static final String SELECTED = "users_source_selected";

    /**
     * Starts as NONE until a radio button is checked.
     */
    private int selectedSource = NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RadioGroup result = (RadioGroup)inflater.inflate(R.layout.tablet_users_select_source_fragment, container, false);
        result.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches no case, such as -1 when the group is cleared, keeps
                // the previous value but still notifies the activity.
                switch (checkedId) {
                    case R.id.source_followers:
                        selectedSource = FOLLOWERS;
                        break;
                    case R.id.source_following:
                        selectedSource = FOLLOWING;
                        break;
                    case R.id.source_search:
                        selectedSource = SEARCH;
                        break;
                }

                if (getActivity() instanceof OnResultListener) {
                    ((OnResultListener)getActivity()).onResult(SELECTED, true);
                }
            }
        });
        return result;
    }

    public int getSource() {
        return selectedSource;
    }
}
