/*
 * Dialog that lists pending follower requests from the current session;
 * UsersListViewItemClickHelper handles tapped rows. The DataList and adapter are made in onCreate
 * and filled at once. A change listener keeps the adapter up to date until onDismiss detaches it.
 * Below the list, a hint text is clickable from its "twitter.com" part to the end and opens the
 * service's follower-requests web page.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;

@TargetApi (11)
public class FollowerRequestsFragment extends DialogFragment {

    public static FollowerRequestsFragment newInstance() {
        FollowerRequestsFragment f = new FollowerRequestsFragment();
        Bundle args = new Bundle();
        // Empty arguments are set so that getArguments() returns a Bundle.
        f.setArguments(args);
        return f;
    }

    private DataList<TwitUser> dataList;
    private UsersAdapter adapter;

    // Fetches the whole list again on each change. Changes are ignored after detach or while the
    // fragment is being removed.
    private final OnChangeListener dataListOnChangeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (getActivity() != null && !isRemoving()) {
                adapter.setData(dataList.fetch());
            }
        }
    };
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DataListItem item = adapter.getItem(position);
            // Handling of each kind of row, users or others, is left to the helper.
            UsersListViewItemClickHelper.onItemClick(getActivity(), item);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = Sessions.getCurrent().getPendingRequestsUsersDataList();
        // Registered here to pair with the removal in onDismiss.
        dataList.addOnChangeListener(dataListOnChangeListener);
        adapter = new UsersAdapter(getActivity(), UsersAdapter.ViewType.SHORT);
        // Shows the current content at once, before any change event.
        adapter.setData(dataList.fetch());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.view_follower_requests);
        View thisView = inflater.inflate(R.layout.tablet_follower_requests, container, false);
        ListView listView = (ListView) thisView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        TextView emptyText = (TextView) thisView.findViewById(R.id.empty);
        // The list shows this message in its place while there are no requests.
        emptyText.setText(getString(R.string.no_requests_available));
        listView.setEmptyView(emptyText);

        TextView info_text = (TextView) thisView.findViewById(R.id.info_text);
        String hint_text = getString(R.string.follower_requests_hint);
        SpannableStringBuilder hintTextSpannable = new SpannableStringBuilder(hint_text);
        // The span runs from the first "twitter.com" in the hint to the end of the text, so the
        // string resource must contain that text.
        hintTextSpannable.setSpan( new ClickableSpan() {
                   @Override
                   public void onClick(View widget) {
                       Uri uri = Uri.parse("https://mobile.twitter.com/follower_requests");
                       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                       // Opens the page in whatever app handles ACTION_VIEW for the link.
                       startActivity(intent);
                   }
               },
                 hint_text.indexOf("twitter.com"),
                 hint_text.length(),
                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        info_text.setText(hintTextSpannable);
        // LinkMovementMethod is needed for taps on the span to reach onClick.
        info_text.setMovementMethod(LinkMovementMethod.getInstance());
        return thisView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the add in onCreate, so the list stops calling this fragment.
        dataList.removeOnChangeListener(dataListOnChangeListener);
    }
}
