/*
 * Shows a radio group for choosing where users come from: search, followers or following. Each
 * choice is forwarded to the host activity as one of three int codes. The activity must implement
 * OnSourceSelectedListener, and this is checked when the fragment attaches.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.handmark.tweetcaster.R;

@TargetApi(11)
public class SelectUsersSourceFragment extends Fragment {
    
    /**
     * These codes are what onSourceSelected receives; they are separate from the radio button view
     * ids.
     */
    public static final int SEARCH = 0;
    public static final int FOLLOWERS = 1;
    public static final int FOLLOWING = 2;
    
    public interface OnSourceSelectedListener {
        void onSourceSelected(int sourceId);
    }
    
    private OnSourceSelectedListener sourceSelectedListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            sourceSelectedListener = (OnSourceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectUsersSourceFragment.OnSourceSelectedListener");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root must be the RadioGroup itself.
        RadioGroup result = (RadioGroup) inflater.inflate(R.layout.tablet_select_users_source_fragment, null);
        result.setOnCheckedChangeListener(checkedListener);
        return result;
    }

    /**
     * Assigned at construction, so it is ready before onCreateView attaches it.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other id, including the -1 RadioGroup reports when the check is cleared, matches
            // no case and is ignored.
            switch (checkedId) {
            case R.id.source_search :
                sourceSelectedListener.onSourceSelected(SEARCH);
                break;
            case R.id.source_following :
                sourceSelectedListener.onSourceSelected(FOLLOWING);
                break;
            case R.id.source_followers :
                sourceSelectedListener.onSourceSelected(FOLLOWERS);
                break;
            }
        }
    };

}
