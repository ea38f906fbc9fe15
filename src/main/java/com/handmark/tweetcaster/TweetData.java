/*
 * Holds one timeline entry with its status, grouping data and display state. Entries compare by
 * tweet id, so sorting puts the newest first.
 */
package com.handmark.tweetcaster;

import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataListActions;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;

import java.util.ArrayList;
import java.util.HashSet;

public class TweetData implements Comparable<TweetData>{
    
    public TwitStatus twit;
    public DataListActions dataList;
    public int original_position;
    
    public HashSet<String> zipped_user_names;
    public int zip_count;
    
    public ItemStatus status;
    
    public ArrayList<TwitUser> users = null;
    
    public ArrayList<TwitStatus> tweets = null;
    
    public String headerText = null;
    public boolean isViewDetails = false;
    
    @Override
    public int compareTo(TweetData tmp) {
	// Uses the sign of the long difference rather than casting it to int, which could overflow.
	// For ids 5 and 3, ret is 2, giving -1, so 5 sorts first.
	long ret = this.twit.id - tmp.twit.id;
	return ret < 0 ? 1 : ret > 0 ? -1 : 0;
    }
}
