/*
 * Backs a tablet list of direct messages and picks one of two row layouts by whether a message's
 * sender id equals the account id given to the constructor. setData replaces the whole backing
 * list and deleteItem removes one entry, and both make the list redraw. getView inflates a row
 * only when the ListView supplies no recycled view. setDataToView then refills the avatar, text,
 * age, name and media thumbnails on every call, so a recycled row never shows stale content.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitMessage;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {
	/**
	 * Kept in the order passed to setData; positions index straight into it, and getItemId reuses
	 * the position as the id.
	 */
	private final ArrayList<TwitMessage> data = new ArrayList<TwitMessage>();
	private final Activity activity;
	/**
	 * Compared with each message's sender id to decide which messages get the "my message" layout.
	 */
	private final long accId;
	private final DisplayThumbnailsHelper thumbnailsHelper;
	private final ListItemBackgroundsHelper backgroundsHelper;
	
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_MY_TWIT = 1;

	public MessagesAdapter(Activity activity, long accId) {
		this.activity = activity;
		this.accId = accId;
		this.thumbnailsHelper = new DisplayThumbnailsHelper(activity);
		this.backgroundsHelper = ListItemBackgroundsHelper.createInstance(activity);
	}

	@Override
	public int getItemViewType(int position) {
		// A message with no sender object always counts as someone else's.
		TwitMessage item = data.get(position);
		if(item.sender != null && item.sender.id == accId)
			return ITEM_TYPE_MY_TWIT;
		else
			return ITEM_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType can return; the ListView recycles views per
		// type, so a recycled view already has the layout and background of its type.
		return 2;
	}

	public void setData(ArrayList<TwitMessage> newData) {
		// Copies the references into the adapter's own list, so later changes to the caller's list
		// have no effect until setData is called again.
		data.clear();
		data.addAll(newData);
		notifyDataSetChanged();
	}

	public void deleteItem(TwitMessage item) {
		// ArrayList.remove matches by equals and removes only the first match; an absent item
		// leaves the list unchanged but still triggers a redraw.
		data.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TwitMessage getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setData or deleteItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			if(getItemViewType(position) == ITEM_TYPE_NORMAL) {
				convertView = activity.getLayoutInflater().inflate(R.layout.tablet_message_view, parent, false);
				// The background is set only at inflation because recycling keeps views within one
				// type, so the background stays right.
				Helper.setBackgroundDrawable(convertView, backgroundsHelper.getNormalDrawableTablet(null));
			} else {
				convertView = activity.getLayoutInflater().inflate(R.layout.tablet_message_view_my, parent, false);
				Helper.setBackgroundDrawable(convertView, backgroundsHelper.getMyMessageDrawableTablet(null));
			}
		}
		setDataToView(position, convertView);
		return convertView;
	}

	private void setDataToView(int position, View view) {
		ImageView userImage = (ImageView) view.findViewById(R.id.twit_image);
		TextView text = (TextView) view.findViewById(R.id.text);
		// Font sizes are re-read from preferences on every bind, so a size change also reaches
		// recycled rows.
		text.setTextSize(AppPreferences.getTabletFontSizeLarge());
		// Without LinkMovementMethod the clickable spans built below would not react to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		TextView ago = (TextView) view.findViewById(R.id.ago);
		ago.setTextSize(AppPreferences.getTabletFontSizeMedium2());
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTextSize(AppPreferences.getTabletFontSizeMedium2());
		LinearLayout thumbsLayout = (LinearLayout) view.findViewById(R.id.thumbs_layout);

		TwitMessage message = data.get(position);
		// With no sender the image is cleared, so a recycled row does not keep the previous
		// avatar.
		if(message.sender != null)
			MediaDisplayer.displayUserImage(message.sender.profile_image_url, userImage);
		else
			userImage.setImageDrawable(null);
		SpannableStringBuilder spannable = TweetHelper.getSpannableText(message);
		text.setText(spannable, TextView.BufferType.SPANNABLE);
		ago.setText(DateHelper.getAge(message.created_at));
		name.setText("@" + message.sender_screen_name);

		// Media are taken from both the raw text and the entities; displayThumbs fills
		// thumbsLayout with their thumbnails.
		ArrayList<MediaHelper.ContentMedia> medias = MediaHelper.extractMedias(message.text, message.entities);
		thumbnailsHelper.displayThumbs(null, medias, thumbsLayout, thumbsLayout);
	}


}
