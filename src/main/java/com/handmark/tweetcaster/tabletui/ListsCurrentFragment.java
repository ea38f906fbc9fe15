/*
 * Shows the content of one Twitter list in a ListView: its timeline, its subscribers or its
 * members, depending on the type code. openList stores the list and type even when no view exists,
 * and onCreateView replays them once the ListView is created. destroyAdapter releases the previous
 * adapter before each new one is set and when the view is destroyed. displayNewData only redraws a
 * timeline adapter.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.CursorDataList;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.twitapi.TwitList;
import com.handmark.twitapi.TwitUser;

public class ListsCurrentFragment extends Fragment {

    private ListView lList;
    /**
     * Users returned by the session for the subscriber or member view, backing the
     * FollowersAdapter.
     */
    private CursorDataList<TwitUser> twitUsers;
    private TwitList twitList;
    private int type;
    /**
     * The timeline data for the IFOLLOW view.
     */
    private DataList mData;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_lists_current_fragment, null);
        lList = (ListView) thisView.findViewById(R.id.t_lc_f_listview);
        // Replays a list opened before the view existed.
        if(twitList != null) openList(twitList, type);
        return thisView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs while lList is still set, because destroyAdapter reads the adapter from it.
        destroyAdapter();
        lList = null;
    }

    /**
     * Calls the release method of whichever adapter type is currently set; an adapter of any other
     * type is left alone.
     */
    private void destroyAdapter() {
        System.out.println("destroyAdapter");
        if(lList.getAdapter() != null) {
            if (lList.getAdapter() instanceof TimelineAdapter) {
                System.out.println("destroyAdapter TimelineAdapter");
                ((TimelineAdapter)lList.getAdapter()).destroy();
            }
            if (lList.getAdapter() instanceof FollowersAdapter) {
                ((FollowersAdapter) lList.getAdapter()).Destroy();
            }
        }
    }

    public void openList(TwitList twitList, int type) {
        this.twitList = twitList;
        this.type = type;
        // The list and type are saved first, so a later onCreateView can still open them.
        if(lList == null || twitList == null) return;

        // Releases the previous adapter before replacing it.
        destroyAdapter();

        // 0: list timeline, 1: list subscribers, 2: list members
        switch (type) {
            case ListsActivity.IFOLLOW:
            	// Without a session the account id is -1; otherwise the user id string is parsed
            	// as a long, as twitList.id is below, and parseLong throws on a non-numeric
            	// string.
            	long accountId;
            	if(Tweetcaster.isHaveSession()){
            		accountId = Long.parseLong(Tweetcaster.kernel.getCurrentSession().user.id);
            	}else{
            		accountId = -1;
            	}
            	// Falls back to the public session when nobody is logged in.
            	SessionBase base = Tweetcaster.isHaveSession() ? Tweetcaster.kernel.getCurrentSession() : Tweetcaster.kernel.getPublicSession();
                mData = DataList.Factory.getListTimeline(accountId, Long.parseLong(twitList.id), new DbTweetStorage(Tweetcaster.kernel.db), base);
                // A refresh is requested with a null callback before the adapter is attached.
                mData.refresh(getActivity(), null);
                TimelineAdapter timelineAdapter = new TimelineAdapter(getActivity(), mData);
                lList.setAdapter(timelineAdapter);
                // Timeline rows get no item click handler; this also clears a handler left from a
                // user view.
                lList.setOnItemClickListener(null);
                break;
            case ListsActivity.MYLISTS:
                // Subscribers and members always use the current session, unlike the timeline,
                // which can use the public one.
                twitUsers = Tweetcaster.kernel.getCurrentSession().getListSubscribers(twitList.user.screen_name, twitList.slug);
                FollowersAdapter subscribersAdapter = new FollowersAdapter(twitUsers, getActivity());
                lList.setAdapter(subscribersAdapter);
                // Row clicks go to the adapter's own listener.
                lList.setOnItemClickListener(subscribersAdapter.usersClickListener);
                break;
            case ListsActivity.FOLLOWINGME:
                twitUsers = Tweetcaster.kernel.getCurrentSession().getListMembers(twitList.user.screen_name, twitList.slug);
                FollowersAdapter membersAdapter = new FollowersAdapter(twitUsers, getActivity());
                lList.setAdapter(membersAdapter);
                lList.setOnItemClickListener(membersAdapter.usersClickListener);
                break;
        }
    }

    /**
     * Only a timeline is refreshed; subscriber and member lists are left as they are. Does
     * nothing without lList.
     */
    public void displayNewData() {
        if (lList != null && lList.getAdapter() instanceof TimelineAdapter) {
            ((TimelineAdapter) lList.getAdapter()).notifyDataSetChanged();
        }
    }
}
