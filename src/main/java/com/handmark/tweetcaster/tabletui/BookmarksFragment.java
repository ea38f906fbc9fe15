/*
 * Shows the current session's bookmarks. A tap opens the screen that matches the bookmark's type:
 * a profile, search results, trends or a list. onUpdateData reloads the adapter from the current
 * session, or passes null when there is none. The empty view shows the no-bookmarks text when
 * there are no rows.
 */
package com.handmark.tweetcaster.tabletui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.BookmarksAdapter;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedFragment;
import com.handmark.tweetcaster.db.Bookmark;
import com.handmark.tweetcaster.sessions.Sessions;

public class BookmarksFragment extends SessionedFragment {

	private BookmarksAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new BookmarksAdapter(getActivity(), BookmarksAdapter.TABLET);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.tablet_bookmarks_fragment, container, false);
		TextView emptyView = (TextView)result.findViewById(R.id.empty_list_view);
		emptyView.setText(R.string.no_bookmarks);
		ListView listView = (ListView)result.findViewById(R.id.bookmarks_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bookmark bookmark = adapter.getItem(position);
				// Type codes: USER opens a profile, SEARCH a search, TRENDS_LOCATION trends, LIST a list;
				// any other value does nothing.
				switch (bookmark.type) {
				// substring(1) drops the first character, so a tagline of "@example" opens the
				// profile "example".
				case Bookmark.Type.USER:
					// tagline holds "@screen_name"
					startActivity(ProfileActivity.getOpenIntent(getActivity(), bookmark.tagline.substring(1)));
					break;
				case Bookmark.Type.SEARCH:
					startActivity(SearchResultActivity.getOpenSearchIntent(
							getActivity(), bookmark.name));
					break;
				// Trends bookmarks pass their user_id field, not list_id, together with the
				// bookmark's name.
				case Bookmark.Type.TRENDS_LOCATION:
					startActivity(TrendsActivity.getOpenIntent(getActivity(), bookmark.user_id, bookmark.name));
					break;
				case Bookmark.Type.LIST:
					startActivity(ListActivity.getOpenIntent(getActivity(),
							bookmark.list_id));
					break;
				default:
					break;
				}
			}
			
		});
		listView.setEmptyView(emptyView);
		return result;
	}
	
	@Override
	public void onUpdateData(boolean sessionChanged) {
		// sessionChanged is ignored: every call reloads the whole bookmark set from the current
		// session.
		adapter.setData(Sessions.hasCurrent() ? Sessions.getCurrent().getBookmarks() : null);
	}

	
	
}
