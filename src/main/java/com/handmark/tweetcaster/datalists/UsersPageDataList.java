/*
 * Page-numbered list of users whose rows come from UsersFetchHelper.
 */
package com.handmark.tweetcaster.datalists;

import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;

public abstract class UsersPageDataList extends PageDataList<TwitUser> {
	/**
	 * By default, paging continues while pages come back more than half full.
	 */
	public UsersPageDataList(){
		super(false);
	}
	
	public UsersPageDataList(boolean isLoadNextNotSupport){
		super(isLoadNextNotSupport);
	}
	
	@Override
	public ArrayList<DataListItem> fetch() {
		return UsersFetchHelper.fetch(getDataItems(), this);
	}
}
