/*
 * Shows the photos found in a BaseDataList's tweets as a gallery of thumbnails, with loading rows
 * for entries that are not real tweets. The constructor registers a change listener, and every
 * change rebuilds imageTweets from the data list through ImageTwit.convertTweetsToPhotos before
 * the attached view redraws. Drawing a loading row asks the data list for more entries. Data rows
 * keep their child views in a holder stored as the row's tag, and the container's tag holds the
 * position that the click handlers read. Call destroy once the adapter is no longer used, so the
 * data list drops its listener.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DataListActions;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.utils.ImageTwit;
import com.handmark.utils.MediaHelper;

import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {

	public static final int VIEW_TYPE_DEFAULT = 0;
	public static final int VIEW_TYPE_LOADING = 1;
	public static final int VIEW_TYPE_COUNT = 2;

	/**
	 * Replaced as a whole on each rebuild; getCount, getItem and both click handlers index into
	 * whichever list is current.
	 */
	private ArrayList<ImageTwit> imageTweets = new ArrayList<ImageTwit>();
	private final Activity activity;
	private final BaseDataList dataList;
	
	public ImageGalleryAdapter(Activity activity, BaseDataList dataList) {
		this.activity = activity;
		this.dataList = dataList;
        // The data list keeps this listener, and so this adapter, until destroy removes it.
        this.dataList.addEventsListener(dataCallback);
        this.imageTweets = ImageTwit.convertTweetsToPhotos(dataList);
	}
	
	@Override
	public int getCount() {
		return imageTweets.size();
	}

	@Override
	public ImageTwit getItem(int position) {
		return imageTweets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the list is rebuilt.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		ItemStatus status = getItem(position).getTweetData().status;

		int result;

		// only real tweets are shown as images; every other status is a loading row
		switch (status) {
		case NORMAL:
		case MY_TWEET:
			result = VIEW_TYPE_DEFAULT;
			break;
		default:
			result = VIEW_TYPE_LOADING;
		}
		return result;
	}

	@Override
	public boolean isEnabled(int position) {

		boolean result;

		// A row whose status is anything but NORMAL or MY_TWEET maps to the loading type and so
		// reports false.
		switch (getItemViewType(position)) {
		case VIEW_TYPE_LOADING:
			result = false;
			break;
		default:
			result = true;
			break;
		}
		return result;
	}
	
	private final BaseDataList.EventsListener dataCallback = new BaseDataList.EventsListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			// Updates are dropped once the activity is finishing; the rest are posted to the UI
			// thread, because adapter changes must be announced there.
			if(activity != null && !activity.isFinishing()){
			    activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	notifyDataSetChanged();
                    }
                });
			}
		}
	};
	
	@Override
	public void notifyDataSetChanged () {
		// The list is rebuilt before super notifies, so views drawn after the notification already
		// see the new entries.
		imageTweets  = ImageTwit.convertTweetsToPhotos(dataList);
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		switch (getItemViewType(position)) {
		case VIEW_TYPE_LOADING:
			view = inflateViewIfNull(convertView, R.layout.imagegallery_item_loading);
            ((DataListActions) dataList).loadMore(activity, null, false);
			break;
		default:
			view = getDataView(position, convertView, parent);
			break;
		}

		return view;
	}
	
	protected View inflateViewIfNull(View view, int layoutId) {
		// Inflates with no parent only when there is no recycled view; a recycled view is returned
		// unchanged.
		return view == null ? activity.getLayoutInflater().inflate(layoutId,
				null) : view;
	}
	
	public void destroy() {
		dataList.removeEventsListener(dataCallback);
	}
	
	public View getDataView(int position, View convertView, ViewGroup parent) {
		View view = inflateViewIfNull(convertView,R.layout.imagegallery_item);
		DataItemViewHolder viewHolder = getViewHolder(view);
		ImageTwit item = getItem(position);
		
		MediaDisplayer.displayThumbnailLarge(item.getMedia(), null, viewHolder.mediaImage);
		// The click listeners are shared by all rows, so the position travels on the container's
		// tag instead.
		viewHolder.mediaContainer.setTag(position);
		viewHolder.userName.setText("@" + item.getTweetData().twit.user.screen_name);
		return view;
	}
	
	private DataItemViewHolder initViewHolder(View view) {
		DataItemViewHolder result = new DataItemViewHolder();
		result.mediaContainer =  view.findViewById(R.id.media_container);
		result.mediaImage = (ImageView) view.findViewById(R.id.image);
		
		// Attached once per holder; they stay valid after recycling because the position is read
		// from the tag on each click.
		result.mediaContainer.setOnClickListener(imageClickListener);
		result.mediaContainer.setOnLongClickListener(imageLongClickListener);
		result.userName = (TextView)view.findViewById(R.id.username);
		
		view.setTag(result);
		return result;
	}
	
	private DataItemViewHolder getViewHolder(View view) {
		DataItemViewHolder result = (DataItemViewHolder) view.getTag();
		if (result == null)
			result = initViewHolder(view);
		return result;
	}
	
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			final int position = ((Integer)(v.getTag())).intValue();
            final MediaHelper.ContentMedia media = imageTweets.get(position).getMedia();
            MediaHelper.resolveType(media, activity, new MediaHelper.OnMediaTypeResolved() {
                @Override
                public void onTypeResolved(MediaHelper.MediaType type) {
                    // GIF and video open directly, a still image opens the preview screen, and any
                    // other resolved type does nothing.
                    if (type == MediaHelper.MediaType.GIF || type == MediaHelper.MediaType.VIDEO) {
                        media.openMedia(activity, imageTweets.get(position).getTweetData().twit);
                    }
                    else if (type == MediaHelper.MediaType.IMAGE) {
                    	 Intent intent = new Intent(Intent.ACTION_VIEW); 
                         intent.setClass(activity, PhotoPreviewActivity.class);
                         // The list is handed over through a static field, and the extra below
                         // tells the preview screen to read it from there.
                         PhotoPreviewActivity.dataList = dataList;
                    	 intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_POSITION, position );	 
                    	 intent.putExtra(PhotoPreviewActivity.EXTRA_NAME_USE_STATIC_DATALIST, true);
                    	 activity.startActivity(intent);
                    }
                }
            });
		}
	};
	
	private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
		@Override public boolean onLongClick(View v) {
			final int position = ((Integer)(v.getTag())).intValue();
			
			final ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
			// The only entry has code 0, which is the code checked in the selection callback.
			menuItems.add(new MenuItemDetails(R.string.show_tweet, 0));
			
			new MenuDialog.Builder(activity).setItems(menuItems).setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
				@Override
				public void onItemSelected(MenuItemDetails item) {
					if(item.code == 0)
					{
						viewTweet(position);
					}
				}
			}).show();
			
			// Returning true consumes the long press, so a normal click is not also delivered.
			return true;
		}
	};
	
	private void viewTweet(int position) {
		final ImageTwit twit = imageTweets.get(position);
		// The details screen opens only when the entry carries a tweet.
		if(twit.getTweetData().twit != null)
		{
		   TweetDetailsActivity.openTweet(activity, twit.getTweetData().twit.id);
		}
	
	}
	
	/**
	 * Cached in the row view's tag by initViewHolder, so the lookups run once per inflated view.
	 */
	private static class DataItemViewHolder {
	
		public View mediaContainer;
		public ImageView mediaImage;
		public TextView userName;
	}
}
