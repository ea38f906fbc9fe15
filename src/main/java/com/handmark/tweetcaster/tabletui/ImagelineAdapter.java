/*
 * Backs a tablet list of tweets that carry media. setData turns TweetData into ImageTwit rows, and
 * each row is drawn either as a media row (thumbnail, avatars, name, linked text and a status
 * background) or as a placeholder loading row. A row counts as loading when its tweet or its media
 * is null, and binding such a row asks that entry's data list to load more. Media rows cache their
 * child views in a ViewHolder kept in the view's tag. Avatar taps open a profile popup for the
 * screen name that the fill step stored in the tapped avatar's tag.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetData;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;
import com.handmark.utils.ImageTwit;
import com.handmark.utils.MediaHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class ImagelineAdapter extends BaseAdapter
{
	/**
	 * Rows in display order; setData always replaces the whole content rather than appending to
	 * it.
	 */
	private final ArrayList<ImageTwit> imageTweets = new ArrayList<ImageTwit>();
	private final Activity activity;
	private final ListItemBackgroundsHelper backgroundsHelper;

	static final private int VIEW_TYPE_DEFAULT = 0;
	static final private int VIEW_TYPE_LOADING = 1;
	static final private int VIEW_TYPE_COUNT = 2;

	public ImagelineAdapter(final Activity activity)
	{
		this.activity = activity;
		this.backgroundsHelper = ListItemBackgroundsHelper.createInstance(activity);
	}

	/**
	 * A null list leaves the adapter empty, and notifyDataSetChanged still runs so the list
	 * redraws with zero rows.
	 */
	public void setData(final ArrayList<TweetData> tweetes)
	{
		imageTweets.clear();
		if (tweetes != null)
			imageTweets.addAll(ImageTwit.convertDataListToImageTwitList(tweetes));
		notifyDataSetChanged();
	}

	// //////////////// list adapter part //////////////

	@Override
	public int getCount()
	{
		return imageTweets.size();
	}

	@Override
	public ImageTwit getItem(final int position)
	{
		final ImageTwit res = imageTweets.get(position);
		return res;
	}

	@Override
	public long getItemId(final int position)
	{
		// The position doubles as the id, so ids do not identify the same tweet after setData
		// reorders or replaces rows.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(final int position)
	{
		// Two view types give the list separate recycle pools, so getDataView is never handed a
		// loading layout as convertView and the reverse.
		return getItem(position).getTweetData().twit == null || getItem(position).getMedia() == null
				? VIEW_TYPE_LOADING : VIEW_TYPE_DEFAULT;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		// Loading rows cannot be clicked; the default branch is reached only by a type other than
		// the two defined here.
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_LOADING:
				return false;
			case VIEW_TYPE_DEFAULT:
				return true;
			default:
				return false;
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view = null;

		switch (getItemViewType(position))
		{
			case VIEW_TYPE_LOADING:
				view = getLoadingView(position, convertView, parent);
				// Fetching more data starts as a side effect of drawing this row, and it runs
				// again each time the row is rebound.
				getItem(position).getTweetData().dataList.loadMore(activity, null, true);
				break;
			default:
				view = getDataView(position, convertView, parent);
				break;
		}

		return view;
	}

	private View getLoadingView(final int position, final View convertView, final ViewGroup parent)
	{
		return inflateViewIfNull(convertView, parent, R.layout.tablet_imageline_item_loading);
	}

	private View getDataView(final int position, final View convertView, final ViewGroup parent)
	{
		final View view = inflateViewIfNull(convertView, parent, R.layout.tablet_imageline_item);
		final ViewHolder holder = getViewHolder(view);
		final ImageTwit data = getItem(position);
		fillHolder(holder, data);
		return view;
	}

	/**
	 * Reuse is safe only because recycled views come from the pool of the same view type, and so
	 * from the same layout.
	 */
	private View inflateViewIfNull(final View view, final ViewGroup parent, final int layoutId)
	{
		if (view == null)
			return activity.getLayoutInflater().inflate(layoutId, parent, false);
		else
			return view;
	}

	private ViewHolder getViewHolder(final View view)
	{

		// The holder is built once per inflated view; later binds of a recycled view skip the
		// findViewById lookups.
		ViewHolder result = (ViewHolder) view.getTag();
		if (result == null)
			result = initViewHolder(view);
		return result;
	}

	private ViewHolder initViewHolder(final View view)
	{
		final ViewHolder result = new ViewHolder();
		result.mediaImage = (ImageView) view.findViewById(R.id.image);
		result.userImage = (ImageView) view.findViewById(R.id.user_image);
		// Both avatars share one listener, which reads the screen name from the tapped view's tag.
		result.userImage.setOnClickListener(avatarClickListener);
		result.retweetUserImage = (ImageView) view.findViewById(R.id.retweet_user_image);
		result.retweetUserImage.setOnClickListener(avatarClickListener);
		result.avatarsContainer = view.findViewById(R.id.avatars_container);
		result.userName = (TextView) view.findViewById(R.id.user_name);
		result.userLogin = (TextView) view.findViewById(R.id.user_login);
		result.tweetText = (TextView) view.findViewById(R.id.twit_text);
		result.tweetText.setMovementMethod(LinkMovementMethod.getInstance());
		result.tweetContainer = view.findViewById(R.id.tweet_container);
		view.setTag(result);
		return result;
	}

	/**
	 * Every field is rewritten on each bind so a recycled view shows nothing from its previous
	 * row.
	 */
	private void fillHolder(final ViewHolder holder, final ImageTwit data)
	{
		fillMedia(holder, data.getMedia());
		fillAvatars(holder, data.getTweetData().twit);
		fillTweet(holder, data.getTweetData().twit);
		applyBackground(holder, data.getTweetData());
	}

	private void fillMedia(final ViewHolder holder, final MediaHelper.ContentMedia media)
	{
		MediaDisplayer.displayThumbnailLarge(media, null, holder.mediaImage);
	}

	private void fillAvatars(final ViewHolder holder, final TwitStatus tweet)
	{
		if (AppPreferences.isHideAvatars())
		{
			holder.avatarsContainer.setVisibility(View.GONE);
			// Clearing the images stops a recycled row from keeping an earlier avatar while the
			// container is hidden.
			holder.userImage.setImageResource(0);
			holder.retweetUserImage.setImageResource(0);
		}
		else
		{
			holder.avatarsContainer.setVisibility(View.VISIBLE);
			// The large avatar shows the author of getDisplayedTweet(), and its tag gets that
			// author's screen name for the click listener.
			MediaDisplayer.displayUserImage(
					UserHelper.getDensitiesAvatarUrl(tweet.getDisplayedTweet().user), holder.userImage);
			holder.userImage.setTag(tweet.getDisplayedTweet().user.screen_name);
			fillRetweeterAvatar(holder, tweet);
		}
	}

	private void fillRetweeterAvatar(final ViewHolder holder, final TwitStatus tweet)
	{
		// Only a status with retweeted_status set shows a second avatar, which is tweet.user, the
		// account of the outer status.
		if (tweet.retweeted_status != null)
		{
			holder.retweetUserImage.setVisibility(View.VISIBLE);
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.user), holder.retweetUserImage);
			holder.retweetUserImage.setTag(tweet.user.screen_name);
		}
		else
		{
			holder.retweetUserImage.setVisibility(View.GONE);
			holder.retweetUserImage.setImageResource(0);
		}
	}
	
	private void fillTweet(final ViewHolder holder, final TwitStatus tweet)
	{
		final TwitStatus dTweet = tweet.getDisplayedTweet();
		holder.userName.setText(dTweet.user.name);
		// For a screen name "abc" this shows "@abc".
		holder.userLogin.setText("@" + dTweet.user.screen_name); // NON-NLS
		// The spannable buffer together with the LinkMovementMethod from initViewHolder lets link
		// spans in the text respond to taps.
		holder.tweetText.setText(TweetHelper.getSpannableText(dTweet), TextView.BufferType.SPANNABLE);
	}

	private void applyBackground(final ViewHolder holder, final TweetData tweetData)
	{
		if (tweetData.status == ItemStatus.NORMAL)
		{
			// Among NORMAL items, the mention check runs on tweetData.twit, the outer status, not
			// on the displayed tweet.
			if (TweetHelper.isMention(tweetData.twit))
				Helper.setBackgroundDrawable(holder.tweetContainer, backgroundsHelper.getMentionDrawableTablet(holder.mentionDrawable));
			else
				Helper.setBackgroundDrawable(holder.tweetContainer, backgroundsHelper.getNormalDrawableTablet(holder.normalDrawable));
		} else if (tweetData.status == ItemStatus.MY_TWEET)
			Helper.setBackgroundDrawable(holder.tweetContainer, backgroundsHelper.getMyTweetDrawableTablet(holder.myTweetDrawable));
	}

	private static final class ViewHolder
	{
		public ImageView mediaImage;

		public ImageView userImage;
		public ImageView retweetUserImage;
		public View avatarsContainer;

		public TextView userName;
		public TextView userLogin;
		public TextView tweetText;
		
		public View tweetContainer;
		public Drawable normalDrawable;
		public Drawable mentionDrawable;
		public Drawable myTweetDrawable;
	}
	

	private View.OnClickListener avatarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// The tag holds the screen name set in fillAvatars or fillRetweeterAvatar, so every
			// avatar must be tagged before it is clicked.
			final ProfilePopupWindow window = new ProfilePopupWindow(activity, v, (String)v.getTag());
			window.show();
		}
	};

}
