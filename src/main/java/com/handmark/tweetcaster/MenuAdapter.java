/*
 * Feeds a list of MenuItemDetails into a list view as rows of a single type, inflated from
 * R.layout.menu_item, each with an optional icon and a label. getView reuses a recycled row when
 * one is given and fills its icon and text from the item at that position.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter  extends BaseAdapter {
	/**
	 * Held by reference, so changes to this list appear once the list view refreshes.
	 */
	ArrayList<MenuItemDetails> items;
	
	public MenuAdapter(ArrayList<MenuItemDetails> items) {
		this.items = items;
	}
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
 
    /**
     * Inflation and text lookup use the application-wide context held by Tweetcaster.kernel, not
     * the parent's context.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	Context mContext = Tweetcaster.kernel.context;
    	
    	View vi = convertView;
	
        if (convertView == null) {
            
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.menu_item, null);
        }
        try {
            ImageView imv = (ImageView) vi.findViewById(R.id.item_icon);
            // An icon of -1010 hides the image, a non-zero value is used as a resource id, and
            // zero falls back to iconDr. The null-drawable branch clears any image left over on a
            // recycled row.
            if (items.get(position).icon != -1010){
	            imv.setVisibility(View.VISIBLE);
	            if(items.get(position).icon != 0){
	            	imv.setImageResource(items.get(position).icon);
	        	}else{
	                if(items.get(position).iconDr != null){
	                	imv.setImageDrawable(items.get(position).iconDr);
	                }else{
	                	imv.setImageDrawable(null);
	                }
	        	}
            }else{
            	imv.setVisibility(View.GONE);
            }
            TextView tx = (TextView) vi.findViewById(R.id.item_text);
            
            // A non-null text takes priority over textId, which is resolved through the context.
            if (items.get(position).text != null){
            	tx.setText(items.get(position).text);
            }else{
            	tx.setText(mContext.getText(items.get(position).textId));
            }
        } catch (OutOfMemoryError ex) {
			// On OutOfMemoryError the image loader's memory cache is cleared and the row is still
			// returned, possibly only partly filled.
			ex.printStackTrace();
			Tweetcaster.kernel.imageLoader.clearMemoryCache();
		}
        
        return vi;
    }

}
