/*
 * Shows recent searches, saved searches, section titles and bookmarks in one list, using phone,
 * tablet or tablet-dashboard layouts picked by the mode passed to the constructor. Recent and
 * saved rows in the TABLET layout get an actions button. Each bind stores the row's item as that
 * button's tag. A click reads the tag back, opens a popup menu and hands the chosen menu id to the
 * listener set through setActionsMenuItemClickListener. The nested listener class handles delete:
 * a saved search is removed through the current session behind a progress dialog, and a recent
 * search is deleted at once and the change listener is told.
 */
package com.handmark.tweetcaster;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.db.Bookmark;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitSavedSearch;

public class SearchesAdapter extends BaseDataListItemsAdapter {

	/**
	 * Layout modes for the constructor's viewType; any value other than TABLET or TABLET_DASH
	 * falls through to the phone layouts.
	 */
	public static final int PHONE = 10;
	public static final int TABLET = 20;
	public static final int TABLET_DASH = 30;

	/**
	 * Row kinds returned by getNormalItemViewType; getNormalViewTypeCount reports 4 to match these
	 * four values.
	 */
	private final static int VIEW_TYPE_TITLE = 3;
	private final static int VIEW_TYPE_RECENT = 4;
	private final static int VIEW_TYPE_SAVED = 5;
	private final static int VIEW_TYPE_BOOKMARK = 6;

	/**
	 * Set once, so every row this adapter inflates uses the same mode and recycled views always
	 * fit it.
	 */
	private final int viewType;

	public SearchesAdapter(FragmentActivity activity, int viewType) {
		super(activity);
		this.viewType = viewType;
	}

	/**
	 * One instance serves every actions button. The item comes from the tag set in getNormalView
	 * at bind time, so a recycled row acts on its current item. Taps on items of other types are
	 * ignored.
	 */
	private final View.OnClickListener actionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DataListItem item = (DataListItem) v.getTag();
			if (item instanceof DataListItem.SavedSearch || item instanceof DataListItem.RecentSearch) {
				final PopupMenu pMenu = new PopupMenu(getActivity(), v);
				pMenu.inflate(R.menu.save_or_recent_search);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// With no listener set, the choice is still consumed and the menu closes.
						if (actionsMenuItemClickListener != null) {
							actionsMenuItemClickListener.onActionsMenuItemClick(item, menuItem.getItemId());
						}
						return true;
					}
				});
				pMenu.show();
			}
		}
	};

	public void setActionsMenuItemClickListener(OnActionsMenuItemClickListener listener) {
		this.actionsMenuItemClickListener = listener;
	}

	/**
	 * Null until setActionsMenuItemClickListener is called; it is read at click time, so it can be
	 * set after rows exist.
	 */
	private OnActionsMenuItemClickListener actionsMenuItemClickListener = null;

	@Override
	protected long getNormalItemId(int position) {
		return position;
	}

	@Override
	protected int getNormalItemViewType(int position) {
		final DataListItem item = getItem(position);
		// Any item of an unknown type maps to -1.
		return item instanceof DataListItem.Title ? VIEW_TYPE_TITLE : item instanceof DataListItem.RecentSearch ? VIEW_TYPE_RECENT
				: item instanceof DataListItem.SavedSearch ? VIEW_TYPE_SAVED : item instanceof DataListItem.Bookmark ? VIEW_TYPE_BOOKMARK
						: -1;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 4;
	}

	@Override
	protected View getNormalView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final DataListItem item = getItem(position);
		if (item instanceof DataListItem.Title) {
			if (convertView == null) {
				if (viewType == TABLET) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_stats_list_item_header, parent, false);
				} else if (viewType == TABLET_DASH) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_list_header, parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_section_header, parent, false);
				}
			}
			final TextView text;
			// In TABLET_DASH the inflated root view is cast to TextView; the other layouts hold
			// the text in a child with id text.
			if (viewType == TABLET_DASH) {
				text = (TextView) convertView;
			} else {
				text = (TextView) convertView.findViewById(R.id.text);
			}
			text.setText(((DataListItem.Title) item).title);
			view = convertView;
		} else if (item instanceof DataListItem.RecentSearch) {
			if (convertView == null) {
				if (viewType == TABLET) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_saved_search_item, parent, false);
					// Only the TABLET layout gets the click listener. It is attached once at
					// inflation because the item is read from the tag on each click.
					convertView.findViewById(R.id.actions).setOnClickListener(actionsClickListener);
				} else if (viewType == TABLET_DASH) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_simple_list_item, parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
				}
			}
			final TextView text;
			if (viewType == TABLET_DASH) {
				text = (TextView) convertView;
			} else {
				text = (TextView) convertView.findViewById(R.id.text);
			}
			text.setText(((DataListItem.RecentSearch) item).search);
			// Layouts without an actions view give null here, so the tag is set only where the
			// button exists; it is refreshed on every bind.
			final View actions = convertView.findViewById(R.id.actions);
			if (actions != null) {
				actions.setTag(item);
			}
			view = convertView;
		} else if (item instanceof DataListItem.SavedSearch) {
			if (convertView == null) {
				if (viewType == TABLET) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_saved_search_item, parent, false);
					convertView.findViewById(R.id.actions).setOnClickListener(actionsClickListener);
				} else if (viewType == TABLET_DASH) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_simple_list_item, parent, false);
				} else {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_text_and_counter, parent, false);
				}
			}
			final TextView text;
			if (viewType == TABLET_DASH) {
				text = (TextView) convertView;
			} else {
				text = (TextView) convertView.findViewById(R.id.text);
			}
			text.setText(((DataListItem.SavedSearch) item).search.name);
			final View actions = convertView.findViewById(R.id.actions);
			if (actions != null) {
				actions.setTag(item);
			}
			view = convertView;
		} else if (item instanceof DataListItem.Bookmark) {
			if (convertView == null) {
				// Bookmarks use one layout whatever the mode.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.tablet_home_pin_list_item, parent, false);
			}
			Bookmark bookmark = ((DataListItem.Bookmark) item).bookmark;
			((TextView) convertView.findViewById(R.id.text1)).setText(bookmark.name);
			((TextView) convertView.findViewById(R.id.text2)).setText(bookmark.tagline);
			// For SEARCH and TRENDS_LOCATION a fixed label replaces the tagline set just above. Other
			// types keep the tagline.
			if (bookmark.type == Bookmark.Type.SEARCH) {
				((TextView) convertView.findViewById(R.id.text2)).setText(R.string.label_search);
			}
			if (bookmark.type == Bookmark.Type.TRENDS_LOCATION) {
				((TextView) convertView.findViewById(R.id.text2)).setText(R.string.item_trends);
			}
			view = convertView;
		}
		return view;
	}

	@Override
	protected boolean isNormalViewEnabled(int position) {
		final int viewType = getNormalItemViewType(position);
		return viewType != VIEW_TYPE_TITLE;
	}

	/**
	 * Handles popup choices, using the activity for dialogs and the change listener to refresh
	 * after a recent search is removed.
	 */
	public final static class OnActionsMenuItemClickListener {

		private final FragmentActivity activity;
		private final OnChangeListener changeListener;

		public OnActionsMenuItemClickListener(FragmentActivity activity, OnChangeListener changeListener) {
			this.activity = activity;
			this.changeListener = changeListener;
		}

		/**
		 * Only menu_delete is acted on. Any item other than SavedSearch is cast to RecentSearch;
		 * the popup is only shown for these two types, so the cast holds for items from this
		 * adapter.
		 */
		public void onActionsMenuItemClick(final DataListItem item, int menuItemId) {
			if (menuItemId == R.id.menu_delete) {
				if (item instanceof DataListItem.SavedSearch) {
					// The dialog stays up until the session's callback runs.
					final ProgressDialog progressDialog = ProgressDialog.show(activity, null,
							activity.getString(R.string.title_processing_long));
					Sessions.getCurrent().removeSearchFromSaved(((DataListItem.SavedSearch) item).search.query,
							new OnReadyListener<TwitSavedSearch>() {
								@Override
								public void onReady(TwitSavedSearch result, TwitException error) {
									// If the activity is finishing, the dismiss and the error
									// dialog are skipped.
									if (!activity.isFinishing()) {
										progressDialog.dismiss();
										if (error != null) {
											AlertDialogFragment.showError(activity, error);
										}
									}
								}
							});

				} else {
					// The recent search is removed locally in this call, so onChange(false) can
					// refresh the list right away.
					Sessions.getCurrent().deleteSearchFromRecents(((DataListItem.RecentSearch) item).search);
					changeListener.onChange(false);
				}
			}
		}
	}
}
