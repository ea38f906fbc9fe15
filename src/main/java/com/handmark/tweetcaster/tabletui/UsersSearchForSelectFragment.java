/*
 * Wraps a search box around a child UsersSelectFragment in search mode, so the user can search for
 * users and tick several of them. The search button passes the typed text to the child and hides
 * the soft keyboard. Selected ids are read back through the child, so the child must be set up in
 * onCreate before getCheckedUsersIds is called.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.handmark.tweetcaster.R;

import java.util.ArrayList;

public class UsersSearchForSelectFragment extends Fragment {

    private EditText editText;
    private UsersSelectFragment usersSelectFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // After recreation the child fragment manager already holds the tagged child, so a new one
        // is added only when the lookup fails; this prevents duplicate result lists.
        usersSelectFragment = (UsersSelectFragment)getChildFragmentManager().findFragmentByTag("search_results");

        if (usersSelectFragment == null) {
            usersSelectFragment = UsersSelectFragment.create(UsersSelectFragment.SOURCE_SEARCH);
            fragmentTransaction.add(R.id.search_results_container, usersSelectFragment, "search_results");
        }

        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_users_search_for_select_fragment, container, false);
        editText = (EditText)result.findViewById(R.id.search_query);
        result.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child stores the query and triggers its own rebind; this fragment keeps no
                // copy of the query.
                usersSelectFragment.setSearchQuery(editText.getText().toString());

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        return result;
    }

    public ArrayList<Long> getCheckedUsersIds() {
        return usersSelectFragment.getCheckedUsersIds();
    }
}
