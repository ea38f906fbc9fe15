package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SuggestionsSearchAdapter;

/**
 * Tablet row layout for the search suggestions: each row shows the text and the icon at the same
 * position in the icons array.
 */
public class SearchChooserAdapter extends SuggestionsSearchAdapter {

    /**
     * Constructor
     *
     * @param context              Context of the application
     * @param suggestionsArrayRes  The resource id for an array of text suggestions to display
     * @param iconsArrayRes        The resource id for an array with the respective icons for the
     *                             text suggestions
     */
    public SearchChooserAdapter(Context context, int suggestionsArrayRes,
                                int iconsArrayRes) {
        super(context, suggestionsArrayRes, iconsArrayRes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. The child views are looked up on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.tablet_search_chooser_list_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.t_sc_list_item_tv);
        text.setText(this.getItem(position));

        ImageView image = (ImageView) convertView.findViewById(R.id.t_sc_list_item_iv);
        image.setImageDrawable(this.getIcons().getDrawable(position));

        return convertView;
    }		
}
