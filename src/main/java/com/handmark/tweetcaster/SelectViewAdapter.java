/*
 * Feeds an expandable list of groups keyed by position: accounts, trends, saved searches and
 * nearby options. Group 0 reads accounts from the kernel's account manager and group 2 reads the
 * current session's saved searches, and both end with an extra add row. Trends and saved searches
 * are fetched lazily: getChildrenCount starts the fetch and reports zero, and the callback stores
 * the result, or an empty list on failure, then calls update so the list recounts. Group titles
 * and add-row labels come from string arrays indexed by group position.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitSavedSearch;
import com.handmark.twitapi.TwitTrend;

import java.util.ArrayList;

public class SelectViewAdapter extends BaseExpandableListAdapter {
    private String[] groups;
    private String[] groups_add;
    /**
     * Indexed by group position in getGroupView, so the groups string array must have no more than
     * four entries.
     */
    private int[] group_icons = { R.drawable.profile_icon,R.drawable.trends_icon,R.drawable.search_icon, R.drawable.nearby_icon};
   

    Activity activity;
    /**
     * The two fixed rows shown for any group past 2.
     */
    ArrayList<String> nearbies;
    
    public SelectViewAdapter(Activity a) {
    	activity = a;
    	nearbies = new ArrayList<String>();
    	nearbies.add(activity.getText(R.string.item_use_current_location).toString());
		nearbies.add(activity.getText(R.string.item_enter_zipcode).toString());

		groups = activity.getResources().getStringArray(R.array.groups_items);
		groups_add = activity.getResources().getStringArray(R.array.groups_items_add);
    }

    /**
     * Calls notifyDataSetChanged, which makes the list ask getChildrenCount again; both fetch
     * callbacks rely on this to show their results.
     */
    public void update() {
    	notifyDataSetChanged();
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	if (groupPosition==0)
    		return Tweetcaster.kernel.accountManager.get(childPosition);
    	else
    	if (groupPosition==2)
    		return Tweetcaster.kernel.getCurrentSession().saved_searches.get(childPosition);
    	else
    		return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
    	// For group 0 the count includes the trailing add row, so two accounts give 3 children.
    	if (groupPosition==0)
    	  return Tweetcaster.kernel.accountManager.size()+1;
    	else
    	if (groupPosition==1)
    		if (trends!=null)
    			return trends.size();
    		else {
    			// With no trends loaded yet, this starts an asynchronous fetch and reports zero.
    			// The callback calls update to recount. A failed fetch stores an empty list, as for
    			// saved searches, so the recount does not fetch again.
    			getTrends();
    			return 0;
    		}
    	else
    	if (groupPosition==2)
    		if (Tweetcaster.kernel.getCurrentSession()==null)
    			return 1;
    		else
    			if (Tweetcaster.kernel.getCurrentSession().saved_searches!=null)
    				return Tweetcaster.kernel.getCurrentSession().saved_searches.size()+1;
    			else {
    				// With a session but no saved searches loaded, this starts the fetch and
    				// reports zero. A failed fetch stores an empty list, so the recount shows just
    				// the add row and does not fetch again. With no session, the group shows only
    				// its add row.
    				getSavedSearches();
    				return 0;
    			}
    	else
            return nearbies.size();
    }
    
    /**
     * Null until the first trends fetch completes; getChildrenCount treats null as not yet
     * fetched.
     */
    ArrayList<TwitTrend> trends;

    private void getTrends() {	SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitTrend>> callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitTrend>>()
    	{
			@Override
			public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitTrend>> result) {
			if (result.success) {
				trends = result.data;
			}
			else {
				trends = new ArrayList<TwitTrend>();
			}
			update();
			}
    	};
			
		// Trends come through the public session, while saved searches go through the current
		// session.
		Tweetcaster.kernel.getPublicSession().trends(activity, callback); 	
    }
    
    private void getSavedSearches() {
    	
    	SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>> callback = new SessionBase.TwitSerivceCallbackResultData<ArrayList<TwitSavedSearch>>()
    			{
				@Override
				public void ready(SessionBase.TwitSerivceResultData<ArrayList<TwitSavedSearch>> result) {
    			if (result.success) {
    					// The result is stored on the session object itself, which is where the
    					// group 2 count and rows read it from.
    					Tweetcaster.kernel.getCurrentSession().saved_searches = result.data;
    			}	
    			else {
    				Tweetcaster.kernel.getCurrentSession().saved_searches = new ArrayList<TwitSavedSearch>();
    			}
    			
    			update();
				}
    			};
    			
    		Tweetcaster.kernel.getCurrentSession().getSavedSearches(activity, callback);
    	
    }
    

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
           vi = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.account_item, null);
        
       TextView tx = (TextView)vi.findViewById(R.id.item_text);
       TextView tx2 = (TextView)vi.findViewById(R.id.item_login);
       ImageView imv = (ImageView)vi.findViewById(R.id.item_icon);
       
       // The last child of groups 0 and 2 is the add row, labelled from groups_add by group
       // position and tagged null so it can be told apart from data rows. The trends and nearby
       // groups have no add row.
       if (isLastChild && (groupPosition!=1) && (groupPosition!=3)) {
    	   imv.setVisibility(View.VISIBLE);
    	   tx.setText(groups_add[groupPosition]);
    	   imv.setImageResource(R.drawable.add_account_icon);
    	   tx2.setVisibility(View.GONE);
    	   vi.setTag(null);
       } else  {
    	   // Each branch sets the visibility of the icon and the second text, because a recycled
    	   // view may come from a row of another group.
    	   tx2.setVisibility(View.VISIBLE);
    	   if (groupPosition==0) {
    		   Account account = Tweetcaster.kernel.accountManager.get(childPosition);
    		   imv.setVisibility(View.VISIBLE);
    		   imv.setTag(account.user.id);
    		   Tweetcaster.displayUserImage(account.user.profile_image_url, activity, imv);
    		   tx.setText(account.user.screen_name);
    		   tx2.setText("@"+account.user.screen_name);
    		   // The row tag carries the item: an Account here, and a TwitTrend or TwitSavedSearch
    		   // in the next two groups. Nearby rows set no tag.
    		   vi.setTag(account); 
    		   
    	   } else
    	   if (groupPosition==1) {
    		   // INVISIBLE keeps the icon's space in the layout, so text lines up across groups;
    		   // GONE would collapse it.
    		   imv.setVisibility(View.INVISIBLE);
    		   tx2.setVisibility(View.GONE);
    		   TwitTrend tr  = trends.get(childPosition); 
    		   String trend_text = tr.name;
    		   tx.setText(trend_text);
    		   vi.setTag(tr);
    	   } else 
    	   if (groupPosition==2) {
    		   imv.setVisibility(View.INVISIBLE);
    		   tx2.setVisibility(View.GONE);
    		   TwitSavedSearch tr  = Tweetcaster.kernel.getCurrentSession().saved_searches.get(childPosition);
    		   String search_item_text = tr.name;
    		   tx.setText(search_item_text);
    		   vi.setTag(tr);
    	   } else {
    		   imv.setVisibility(View.INVISIBLE);
    		   tx2.setVisibility(View.GONE);
    		   tx.setText(nearbies.get(childPosition));
    	   }
       }
    	   
        return vi;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
        View vi = convertView;
        if (vi == null) 
           vi = ((LayoutInflater)activity.getSystemService
                 (Context.LAYOUT_INFLATER_SERVICE)).
                 inflate(R.layout.group_item, null);
        TextView tx = (TextView)vi.findViewById(R.id.group_item_text);
        tx.setText(groups[groupPosition]);
        ImageView im = (ImageView)vi.findViewById(R.id.group_item_icon);
        im.setImageResource(group_icons[groupPosition]);
        
        return vi;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
	@Override
	public boolean hasStableIds() {
		return true;
	}

	
}
