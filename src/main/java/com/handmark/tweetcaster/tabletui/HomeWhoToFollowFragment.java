/*
 * Shows the suggested-user categories as a list card, using the static
 * WhoToFollowActivity.suggestions list as a shared cache. onCreate creates the adapter and, when
 * that list is empty and a session exists, requests the suggestions; the callback replaces the
 * shared list's contents and posts displayCategories to the UI thread. displayCategories puts a
 * fixed recommended entry first and then each cached category. Tapping a row opens
 * WhoToFollowActivity with the category slug; the title opens an ExploreActivity search of type
 * who_to_follow.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitSuggestion;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeWhoToFollowFragment extends Fragment {
    private ListView list;
    private ArrayAdapter<TwitSuggestion> adapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so onCreateView can attach it directly.
        adapter = new ArrayAdapter<TwitSuggestion>(getActivity(), R.layout.tablet_home_simple_list_item, R.id.text);

        // Fetches only when the shared list is empty; once filled, this fragment uses it without
        // another request.
        if (WhoToFollowActivity.suggestions.size() == 0) {
            if (Sessions.getCurrent() != null) {
                Sessions.getCurrent().suggestions(getActivity(), loadCategoriesCallback);
            }
        }
    }

    private final Session.SessionCallback<ArrayList<TwitSuggestion>> loadCategoriesCallback = new Session.SessionCallback<ArrayList<TwitSuggestion>>() {
        @Override
        public void ready(Session.SessionResult<ArrayList<TwitSuggestion>> result) {
            if (result.success) {
                // Clear then addAll replaces the contents in the same static list object, so other
                // readers of it see the update.
                WhoToFollowActivity.suggestions.clear();
                WhoToFollowActivity.suggestions.addAll(result.data);
            }
            // Checked because the callback can arrive after the fragment is detached, when
            // getActivity() would be null.
            if(isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayCategories();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_home_trends, null);

        TextView title = (TextView) result.findViewById(R.id.title);
        title.setText(R.string.suggested_users);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_wtf_tablet, 0, 0, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Sessions.getCurrent() == null) {
                    if (getActivity() != null) {
                        ((Accounts)getActivity()).displaySigninNotification();
                    }
                    return;
                }

                Intent intent = new Intent(getActivity(), ExploreActivity.class);
                Bundle params = new Bundle();
                params.putString("type", "who_to_follow");

                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.APP_DATA, params);

            	startActivity(intent);
            }
        });

        list = (ListView) result.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WhoToFollowActivity.class);
                // The first row carries the slug "suggestion_slug_recommended"; other rows carry
                // their category's slug.
                intent.putExtra("category_slug", adapter.getItem(position).slug);
            	startActivity(intent);
            }
        });

        displayCategories();

        return result;
    }

    private void displayCategories() {
        // isAdded is needed because getString below requires an attached fragment.
        if (list != null && adapter != null && isAdded()) {
            adapter.clear();
            if (Sessions.hasCurrent()) {

                // Always the first row; with three cached categories the list shows four rows.
                adapter.add(new TwitSuggestion(getString(R.string.item_suggestions), "suggestion_slug_recommended"));

                // Reads the shared static list, which may have been filled by an earlier instance.
                for (TwitSuggestion category : WhoToFollowActivity.suggestions) {
                    adapter.add(category);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    public void clear() {
        // Empties only the adapter; the shared suggestions list is left as it is.
        if (list != null && adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
