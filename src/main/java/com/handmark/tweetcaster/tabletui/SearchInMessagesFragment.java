/*
 * Lists the messages of one account session that match a text query. create() stores the session
 * id and the query as arguments. The adapter is built in onCreate and attached in onCreateView to
 * a list that shows a "no results" view when empty. onUpdateData fills the adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.MessagesAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;

public class SearchInMessagesFragment extends SessionedFragment {

    private static final String ARG_SESSION_ID = "com.handmark.tweetcaster.session_id";
    private static final String ARG_QUERY = "com.handmark.tweetcaster.query";

    private MessagesAdapter adapter;

    public static SearchInMessagesFragment create(long sessionId, String query) {
        SearchInMessagesFragment f = new SearchInMessagesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SESSION_ID, sessionId);
        args.putString(ARG_QUERY, query);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so onCreateView can attach it directly.
        adapter = new MessagesAdapter(getActivity(), MessagesAdapter.TABLET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.tablet_search_in_messages_fragment, container, false);
        TextView empty = (TextView)result.findViewById(R.id.empty);
        empty.setText(R.string.no_results);
        ListView listView = (ListView)result.findViewById(R.id.list);
        // The ListView shows this empty view whenever the adapter has no items.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);

        return result;
    }

    @Override
    public void onUpdateData(boolean sessionChanged) {
        // Data is loaded only when the session changes; other updates leave the filtered list as
        // it is.
        if (sessionChanged) {
            // A missing id argument reads as 0. When no session matches the id, the adapter keeps
            // what it had, so a fresh list keeps showing the no-results view.
            long sid = getArguments().getLong(ARG_SESSION_ID, 0);
            Session session = Sessions.getSession(sid);
            if (session != null) {
                // The adapter receives the session id together with that session's messages
                // filtered by the stored query.
                adapter.setData(sid, session.messages.fetchMessagesFilteredByString(getArguments().getString(ARG_QUERY)));
            }
        }
    }
}
