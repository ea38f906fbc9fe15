/*
 * Cursor-paged list of users whose rows UsersFetchHelper builds from the loaded items and the
 * state.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public abstract class UsersCursorDataList extends CursorDataList<TwitUser> {
	@Override
	public ArrayList<DataListItem> fetch() {
		return UsersFetchHelper.fetch(getDataItems(), this);
	}
}
