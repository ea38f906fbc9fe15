/*
 * Builds and fills a tablet media row: a large media thumbnail with the tweet's author avatars,
 * name, login and text. inflateView caches the child views in a ViewHolder stored as the view's
 * tag, and onBindDataToView reads it back to fill them for each item. Tapping either avatar opens
 * a profile popup for the screen name the bind stored in that avatar's tag.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletTweetMediaDataListItemFiller extends ListItemFiller<DataListItem.TweetMedia> {

	/**
	 * Supplies the normal tablet background used at inflation and the own-tweet and mention
	 * backgrounds used at bind.
	 */
	private final ListItemBackgroundsHelper backgroundsHelper;
	
	public TabletTweetMediaDataListItemFiller(
			FragmentActivity activity) {
		super(activity);

		backgroundsHelper = new ListItemBackgroundsHelper(activity);
	}

	@Override
	protected View inflateView(ViewGroup parent, DataListItem.TweetMedia data) {
		// The row is inflated with the parent's layout params but not attached to the parent.
		View result = getActivity().getLayoutInflater().inflate(R.layout.tablet_imageline_item, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.mediaImage = (ImageView)result.findViewById(R.id.image);
		holder.userImage = (ImageView)result.findViewById(R.id.user_image);
		holder.retweetUserImage = (ImageView)result.findViewById(R.id.retweet_user_image);
		// Both avatars share one listener, which reads the screen name from the tapped view's tag.
		holder.userImage.setOnClickListener(avatarClickListener);
		holder.retweetUserImage.setOnClickListener(avatarClickListener);
		holder.avatarsContainer = result.findViewById(R.id.avatars_container);
		holder.userName = (TextView)result.findViewById(R.id.user_name);
		holder.userLogin = (TextView)result.findViewById(R.id.user_login);
		holder.tweetText = (TextView)result.findViewById(R.id.twit_text);
		holder.tweetText.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tweetContainer = result.findViewById(R.id.tweet_container);

		// Rows whose tweet is not the user's own get the normal tablet background on the tweet
		// container. Bind applies the own-tweet or mention background where it fits.
		if (!TweetHelper.isMyTweet(data.media.tweet) && !TweetHelper.isMyTweet(data.media.tweet)) {
			Helper.setBackgroundDrawable(holder.tweetContainer, backgroundsHelper.getNormalDrawableTablet());
		}
		
		// onBindDataToView reads the holder back through this tag.
		result.setTag(holder);
		
		return result;
	}

	@Override
	protected void onBindDataToView(View convertView, DataListItem.TweetMedia data) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		MediaDisplayer.displayThumbnailLarge(data.media, false, holder.mediaImage);

		// INVISIBLE keeps the avatar column's space when avatars mode is AVATARS_MODE_HIDE, so media rows stay
		// aligned.
		ViewHelper.setVisibleOrInvisible(holder.avatarsContainer, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
		if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
			// The main avatar and its tag come from the displayed tweet's user. The small avatar
			// shows the retweeter only when the tweet wraps a retweeted_status, and it is hidden
			// otherwise.
			MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(data.media.tweet).user), holder.userImage);
			holder.userImage.setTag(TweetHelper.getDisplayedTweet(data.media.tweet).user.screen_name);
			ViewHelper.setVisibleOrGone(holder.retweetUserImage, data.media.tweet.retweeted_status != null);
			if (data.media.tweet.retweeted_status != null) {
				MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(data.media.tweet.user), holder.retweetUserImage);
				holder.retweetUserImage.setTag(data.media.tweet.user.screen_name);
			}
		}
		
		holder.userName.setText(TweetHelper.getDisplayedTweet(data.media.tweet).user.name);
		holder.userLogin.setText("@" + TweetHelper.getDisplayedTweet(data.media.tweet).user.screen_name);
		// The text uses link spans, which respond to taps through the LinkMovementMethod set at
		// inflation.
		holder.tweetText.setText(TweetHelper.getSpannableText(data.media.tweet), TextView.BufferType.SPANNABLE);

		// Each background is created once per holder, and the null check stops it being rebuilt on
		// later binds. For a tweet that is both own and a mention, the mention background is
		// applied last and stays.
		if (TweetHelper.isMyTweet(data.media.tweet) && holder.myDrawable == null) {
            holder.myDrawable = backgroundsHelper.getMyTweetDrawable();
            Helper.setBackgroundDrawable(holder.tweetContainer, holder.myDrawable);
        }

        if (TweetHelper.isMention(data.media.tweet) && holder.mentionDrawable == null) {
        	holder.mentionDrawable = backgroundsHelper.getMentionDrawable();
        	Helper.setBackgroundDrawable(holder.tweetContainer, holder.mentionDrawable);
        }
	}

	private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new ProfilePopupWindow(getActivity(), v, (String)v.getTag()).show();
        }
    };

	/**
	 * Caches the row's child views. myDrawable and mentionDrawable also record whether those
	 * backgrounds have already been applied.
	 */
	private static final class ViewHolder {

		public ImageView mediaImage;
		
		public ImageView userImage;

		public ImageView retweetUserImage;
		
		public TextView userName;
		
		public TextView userLogin;
		
		public TextView tweetText;

		public View tweetContainer;

		public View avatarsContainer;
		
		public Drawable myDrawable;
		public Drawable mentionDrawable;
	}
}
