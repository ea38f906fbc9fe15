/*
 * One display row: an item, the list it came from, and its status.
 */
package com.handmark.tweetcaster.data;

import com.handmark.tweetcaster.db.DataListActions;

public class SuperData<G> {
	public G data;
	public DataListActions dataList;
	public ItemStatus type;
	public String count = null;
}
