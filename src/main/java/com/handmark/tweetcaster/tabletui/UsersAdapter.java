/*
 * A list adapter for user rows in which the ViewType passed to the constructor picks the single
 * ListItemFiller that renders every normal row. The base class calls the getNormal* hooks, and
 * each of them casts its item to DataListItem.User. The FULL, SELECT_AND_FOLLOW and fallback
 * fillers receive followClick, which follows the tagged user and redraws the list on success.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.tweetcaster.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.listviewitemfillers.ListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserFullDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserMultiSelectDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserSelectDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserShortDataListItemFiller;
import com.handmark.tweetcaster.listviewitemfillers.TabletUserWTFDataListItemFiller;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;

public class UsersAdapter extends BaseDataListItemsAdapter {

	public enum ViewType {
		SHORT, FULL, WTF, MULTI_SELECT, MULTI_SELECT_INVERT, SELECT, SELECT_AND_FOLLOW,
	}

	private final ListItemFiller<DataListItem.User> userFiller;

	public UsersAdapter(Activity activity, ViewType viewType) {
		super(activity);

		// Any type not matched by an earlier branch, which here is WTF, falls through to the last
		// filler.
		if (viewType == ViewType.SHORT) {
			userFiller = new TabletUserShortDataListItemFiller(activity);
		} else if (viewType == ViewType.FULL) {
			userFiller = new TabletUserFullDataListItemFiller(activity, followClick);
		} else if (viewType == ViewType.MULTI_SELECT) {
			userFiller = new TabletUserMultiSelectDataListItemFiller(activity, false);
		} else if (viewType == ViewType.MULTI_SELECT_INVERT) {
			userFiller = new TabletUserMultiSelectDataListItemFiller(activity, true);
		} else if (viewType == ViewType.SELECT) {
			userFiller = new TabletUserSelectDataListItemFiller(activity);
		} else if (viewType == ViewType.SELECT_AND_FOLLOW) {
			userFiller = new TabletUserSelectDataListItemFiller(activity, followClick);
		} else {
			userFiller = new TabletUserWTFDataListItemFiller(activity, followClick);
		}
	}

	public interface OnUserActionsClickListener {
		void onClick(View view, final TwitUser user);
	}

	/**
	 * Works only when the chosen filler is a TabletUserShortDataListItemFiller; for any other
	 * filler the cast throws ClassCastException.
	 */
	public void setOnUserActionsClickListener(OnUserActionsClickListener onUserActionsClickListener) {
		((TabletUserShortDataListItemFiller) userFiller).setOnUserActionsClickListener(onUserActionsClickListener);
	}

	/**
	 * Reads the TwitUser from the clicked view's tag, so the filler must set it. On success the
	 * user is marked as followed on the UI thread and the list redraws; a failed request or a
	 * finishing activity leaves the row unchanged.
	 */
	private final View.OnClickListener followClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final TwitUser user = (TwitUser) v.getTag();
			Session.SessionCallback<TwitUser> callback = new Session.SessionCallback<TwitUser>() {
				@Override
				public void ready(Session.SessionResult<TwitUser> result) {
					if (!result.success)
						return;
					if (getActivity() == null || getActivity().isFinishing())
						return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							user.following = true;
							notifyDataSetChanged();
						}
					});
				}
			};
			Sessions.getCurrent().createFriendship(user.id, null, true, getActivity(), callback);
		}
	};

	@Override
	protected long getNormalItemId(int i) {
		// Row ids come from the user id, so each row keeps the same id after the list is
		// re-sorted.
		return ((DataListItem.User) getItem(i)).getUser().id;
	}

	@Override
	protected int getNormalItemViewType(int i) {
		// Always 0, which matches getNormalViewTypeCount returning a single type.
		return 0;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 1;
	}

	@Override
	protected View getNormalView(int i, View view, ViewGroup viewGroup) {
		return userFiller.onAdapterGetView(view, viewGroup, ((DataListItem.User) getItem(i)));
	}
}
