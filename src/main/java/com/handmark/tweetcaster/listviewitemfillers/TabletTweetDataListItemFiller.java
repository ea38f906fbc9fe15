/*
 * Builds and fills one tablet tweet row for a list. inflateView inflates the row layout, looks up
 * its child views into a ViewHolder, attaches one shared click listener and stores the holder as
 * the view's tag. onBindDataToView reads that tag back and fills the text, avatars, status marks,
 * quoted tweet, thumbnails and expanded thread. The setters and onTweetClicked only change fields.
 * Those fields are read on the next bind or click, so the caller has to rebind rows for the change
 * to show.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.DisplayThumbnailsHelper;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetActionsHelper;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.tabletui.DisplayThreadHelper;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.tabletui.TweetActivity;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class TabletTweetDataListItemFiller extends ListItemFiller<DataListItem.Tweet> {

    /**
     * Fixed for this filler's lifetime; decides on each bind whether the retweets count label is
     * visible.
     */
    private final boolean isShowRetweetsCount;

    private final DisplayThumbnailsHelper thumbsShower;

    /**
     * Created with the list's adapter; fills the thread container of the one expanded tweet.
     */
    private final DisplayThreadHelper threadHelper;

    /**
     * Supplies the normal background used at inflation and the own-tweet and mention backgrounds
     * used at bind.
     */
    private final ListItemBackgroundsHelper backgroundsHelper;

    /**
     * Used for the age label on every row except the marked one, which uses
     * ageTextColorTweetMarker instead.
     */
    private final int ageTextColorNormal;

    private final int ageTextColorTweetMarker;

    /**
     * Id of the tweet drawn with the bookmark marker; each bind compares it with the item id.
     */
    private long marketTweetId = 0;
    
    private boolean isShowSitePreviews = false;

    private boolean canDeleteTweet = false;

    /**
     * Id of the single tweet whose thread is expanded, or 0 when none is. onTweetClicked toggles
     * it.
     */
    private long threadShowedTweetId = 0;

    public TabletTweetDataListItemFiller(final FragmentActivity activity, BaseAdapter adapter, boolean isShowRetweetsCount) {
        super(activity);
        this.isShowRetweetsCount = isShowRetweetsCount;
        this.thumbsShower = new DisplayThumbnailsHelper(activity);
        this.threadHelper = new DisplayThreadHelper(activity, adapter);
        this.backgroundsHelper = new ListItemBackgroundsHelper(activity);
        // Reads the theme's tweetcaster styleable. The resource id at index 2 gives the normal age
        // color, and the array must be recycled once it has been read.
        final TypedArray tarrayColors = activity.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.tweetcaster);
        this.ageTextColorNormal = Helper.getColor(activity, tarrayColors.getResourceId(2, 0));
        this.ageTextColorTweetMarker = Helper.getColor(activity, R.color.solid_white);
        tarrayColors.recycle();
    }

    public void setCanDeleteTweet(boolean canDeleteTweet) {
        this.canDeleteTweet = canDeleteTweet;
    }

    public void setMarketTweetId(long marketTweetId) {
        this.marketTweetId = marketTweetId;
    }
    
    /**
     * Toggles the expanded thread. From 0, a click on 42 gives 42, a second click on 42 gives 0,
     * and a click on 7 while 42 is open gives 7. Only one thread is expanded at a time, and the
     * views change only when the rows are rebound.
     */
    public void onTweetClicked(long tweetId) {
    	threadShowedTweetId = tweetId == threadShowedTweetId ? 0 : tweetId;
    }
    
	public void setShowSitePreviews(boolean isShowSitePreviews) {
		this.isShowSitePreviews = isShowSitePreviews;
	}

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.Tweet tweet) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it to the parent.
        View convertView = getInflater().inflate(R.layout.timelineitem_tweet_tablet, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.rootView = convertView;

        holder.avatarsContainer = convertView.findViewById(R.id.avatars_container);
        holder.avatar = (ImageView) convertView.findViewById(R.id.twit_image);
        // The listener reads the screen name that each bind stores in the avatar's tag.
        holder.avatar.setOnClickListener(embeddedClickListener);
        holder.avatarSmall = (ImageView) convertView.findViewById(R.id.retwit_image);
        holder.avatarSmall.setOnClickListener(embeddedClickListener);
        holder.text = (TextView) convertView.findViewById(R.id.twit_text);
        // Lets the link spans in the tweet text respond to taps.
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        holder.userName = (TextView) convertView.findViewById(R.id.user_name);
        holder.userLogin = (TextView) convertView.findViewById(R.id.user_login);
        holder.age = (TextView) convertView.findViewById(R.id.ago);
        holder.via = (TextView) convertView.findViewById(R.id.retwit_text);
        // retweetsCount, colorCode, isMergeMark, isConversationMark, isPopularMark and markerArrow
        // are null-checked at bind, so the layout may leave them out.
        holder.retweetsCount = (TextView) convertView.findViewById(R.id.retweeted_by);
        holder.colorCode = convertView.findViewById(R.id.code_user_view);
        holder.isFavoriteMark = convertView.findViewById(R.id.favorite_mark);
        holder.isRetweetMark = convertView.findViewById(R.id.retwit_mark);
        holder.isGeoMark = convertView.findViewById(R.id.geo_mark);
        holder.isMergeMark = convertView.findViewById(R.id.list_merge_mark);
        holder.isConversationMark = convertView.findViewById(R.id.conversation_mark);
        holder.isPopularMark = convertView.findViewById(R.id.popular_mark);

        holder.markerArrow = convertView.findViewById(R.id.tweetmarker_arrow);

        holder.quotedTweetContainer = convertView.findViewById(R.id.quoted_tweet_container);
        holder.quotedTweetContainer.setOnClickListener(embeddedClickListener);
        holder.quotedTweetImage = (ImageView) convertView.findViewById(R.id.quoted_tweet_image);
        holder.quotedTweetImage.setOnClickListener(embeddedClickListener);
        holder.quotedTweetUserName = (TextView) convertView.findViewById(R.id.quoted_tweet_user_name);
        holder.quotedTweetUserScreenname = (TextView) convertView.findViewById(R.id.quoted_tweet_user_screen_name);
        holder.quotedTweetDate = (TextView) convertView.findViewById(R.id.quoted_tweet_date);
        holder.quotedTweetText = (TextView) convertView.findViewById(R.id.quoted_tweet_text);

        holder.actions = convertView.findViewById(R.id.actions);
        holder.actions.setOnClickListener(embeddedClickListener);

        holder.thumbnailsContainer = (ViewGroup) convertView.findViewById(R.id.thumbs_layout);
        holder.thumbnailsBigContainer = (ViewGroup) convertView.findViewById(R.id.large_thumbs_layout);

        holder.sitesPreviewContainer = (ViewGroup) convertView.findViewById(R.id.sites_layout);
        
        holder.threadContainer = (ViewGroup)convertView.findViewById(R.id.thread_layout);
        
        // Rows that are neither own tweets nor mentions get the normal background here. Bind swaps
        // in the own-tweet or mention background for those rows.
        if (!tweet.isMy && !tweet.isMention) {
            Helper.setBackgroundDrawable(holder.rootView, backgroundsHelper.getNormalDrawable());
        }

        // onBindDataToView gets the holder back through this tag, so inflateView must run before
        // the first bind of a view.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.Tweet tweet) {

        // item supplies the id, age, favorite flag and retweeter.
        // TweetHelper.getDisplayedTweet(item) supplies the author, avatar, retweeted flag, reply
        // id and quoted tweet that are shown.
        TwitStatus item = tweet.tweet;
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // AVATARS_MODE_HIDE hides the whole avatar block and skips loading any images. Any other
        // mode shows it.
        ViewHelper.setVisibleOrGone(holder.avatarsContainer, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
        if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(item).user), holder.avatar);
            // The tag holds the screen name that the click listener passes to the profile popup.
            holder.avatar.setTag(TweetHelper.getDisplayedTweet(item).user.screen_name);

            // The small avatar shows item.user, the retweeter, only when the item wraps a
            // retweeted_status. It is set both ways on every bind, so state from an earlier bind
            // of this view doesn't remain.
            ViewHelper.setVisibleOrGone(holder.avatarSmall, item.retweeted_status != null);
            if (item.retweeted_status != null) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item.user), holder.avatarSmall);
                holder.avatarSmall.setTag(item.user.screen_name);
            }
        }

        // Font sizes are read from preferences on each bind, so a size change takes effect when
        // rows are rebound.
        holder.text.setTextSize(AppPreferences.getTabletFontSizeLarge());
        holder.text.setText(TweetHelper.getSpannableText(item), TextView.BufferType.SPANNABLE);
        holder.userName.setTextSize(AppPreferences.getTabletFontSizeMedium());
        holder.userName.setText(TweetHelper.getDisplayedTweet(item).user.name);
        holder.userLogin.setTextSize(AppPreferences.getTabletFontSizeMedium());
        holder.userLogin.setText("@" + TweetHelper.getDisplayedTweet(item).user.screen_name);
        holder.age.setTextSize(AppPreferences.getTabletFontSizeMedium());
        holder.age.setText(DateHelper.getAge(item.created_at));
        holder.via.setTextSize(AppPreferences.getTabletFontSizeSmall());
        holder.via.setText(tweet.via);
        // Resource id 0 means no drawable, so the retweet icon appears only on other users'
        // retweets.
        final int retweetResId = !tweet.isMy && item.retweeted_status != null ? R.drawable.retweet_mark : 0;
        holder.via.setCompoundDrawablesWithIntrinsicBounds(retweetResId, 0, 0, 0);

        if (holder.isMergeMark != null) {
            ViewHelper.setVisibleOrGone(holder.isMergeMark, tweet.fromMergedListId != 0);
        }

        // The list color is applied first and a nonzero user color overrides it. With list color 5
        // and user color 0 the bar shows 5; with both nonzero it shows the user color; with both 0
        // it turns invisible but keeps its space.
        if (holder.colorCode != null) {
            int listColor = ColorCodeHelper.getListColor(tweet.fromMergedListId);
            if (listColor != 0) {
                holder.colorCode.setBackgroundColor(listColor);
            }

            int userColor = ColorCodeHelper.getUserColor(TweetHelper.getDisplayedTweet(item).user.id);
            if (userColor != 0) {
                holder.colorCode.setBackgroundColor(userColor);
            }

            ViewHelper.setVisibleOrInvisible(holder.colorCode, userColor != 0 || listColor != 0);
        }

        // The marked row gets a bookmark background and white age text, and the arrow is shown for
        // it.
        boolean isMarked = item.id == marketTweetId;
        holder.age.setBackgroundResource(isMarked ? R.drawable.tc_icon_bookmark2 : 0);
        holder.age.setTextColor(isMarked ? ageTextColorTweetMarker : ageTextColorNormal);

        if (holder.markerArrow != null) {
            ViewHelper.setVisibleOrGone(holder.markerArrow, isMarked);
        }

        ViewHelper.setVisibleOrGone(holder.isFavoriteMark, item.favorited);
        // Hidden for the user's own tweets even when the displayed tweet is flagged as retweeted.
        ViewHelper.setVisibleOrGone(holder.isRetweetMark, !tweet.isMy && TweetHelper.getDisplayedTweet(item).retweeted);
        ViewHelper.setVisibleOrGone(holder.isGeoMark, TweetHelper.isGeoTagged(item));
        if (holder.isConversationMark != null) {
            // Shown when the displayed tweet replies to another status, meaning its
            // in_reply_to_status_id is nonzero.
            ViewHelper.setVisibleOrGone(holder.isConversationMark, TweetHelper.getDisplayedTweet(item).in_reply_to_status_id != 0);
        }

        if (holder.isPopularMark != null) {
            ViewHelper.setVisibleOrGone(holder.isPopularMark, TweetHelper.isPopular(item));
        }

        if (holder.retweetsCount != null) {
            ViewHelper.setVisibleOrGone(holder.retweetsCount, isShowRetweetsCount);
            // The text is set even while the label is hidden. A count of 1 gives "by 1 person",
            // and 0 or 5 give "by 0 people" and "by 5 people".
            holder.retweetsCount.setText("by " + item.retweet_count + " " + (item.retweet_count == 1 ? "person" : "people"));
        }

        final TwitStatus quotedTweet = TweetHelper.getDisplayedTweet(item).quoted_status;
        // The quoted block needs both the quoted status and its user, because every field below
        // reads quotedTweet.user.
        ViewHelper.setVisibleOrGone(holder.quotedTweetContainer, quotedTweet != null && quotedTweet.user != null);
        if (quotedTweet != null && quotedTweet.user != null) {
            // The long id is boxed into a Long here, and the click listener casts it back to Long
            // to open the tweet.
            holder.quotedTweetContainer.setTag(quotedTweet.id);

            ViewHelper.setVisibleOrGone(holder.quotedTweetImage, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
            if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(quotedTweet.user), holder.quotedTweetImage);
            }
            // The screen name tag is set even when avatars are hidden, so it always matches the
            // current quoted tweet.
            holder.quotedTweetImage.setTag(quotedTweet.user.screen_name);
            // Text in the quoted block is drawn 2 units smaller than the matching text of the main
            // tweet.
            holder.quotedTweetUserName.setTextSize(AppPreferences.getTabletFontSizeMedium() - 2f);
            holder.quotedTweetUserName.setText(quotedTweet.user.name);
            holder.quotedTweetUserScreenname.setTextSize(AppPreferences.getTabletFontSizeMedium() - 2f);
            holder.quotedTweetUserScreenname.setText("@" + quotedTweet.user.screen_name);
            holder.quotedTweetDate.setTextSize(AppPreferences.getTabletFontSizeMedium() - 2f);
            holder.quotedTweetDate.setText(DateHelper.getAge(quotedTweet.created_at));
            holder.quotedTweetText.setTextSize(AppPreferences.getTabletFontSizeLarge() - 2f);
            holder.quotedTweetText.setText(TweetHelper.getSpannableText(quotedTweet), TextView.BufferType.SPANNABLE);
        }

        // The actions menu receives this status, along with canDeleteTweet as it stands at the
        // moment of the click.
        holder.actions.setTag(item);

        thumbsShower.displayThumbsTablet(item, holder.thumbnailsContainer, holder.thumbnailsBigContainer);
        thumbsShower.displaySitesTablet(item, holder.sitesPreviewContainer, isShowSitePreviews);
        
        // Only the row whose id equals threadShowedTweetId shows its thread, and displayThread
        // runs only for that row.
        ViewHelper.setVisibleOrGone(holder.threadContainer, item.id == threadShowedTweetId);
        
        if(item.id == threadShowedTweetId) {
        	threadHelper.displayThread(holder.threadContainer, item);
        }

        // Each background is created once per holder, and the null check stops it being rebuilt on
        // later binds. A tweet that is both own and a mention ends up with the mention background,
        // because that one is applied last.
        if (tweet.isMy && holder.myDrawable == null) {
            holder.myDrawable = backgroundsHelper.getMyTweetDrawableTablet();
            Helper.setBackgroundDrawable(holder.rootView, holder.myDrawable);
        }

        if (tweet.isMention && holder.mentionDrawable == null) {
            holder.mentionDrawable = backgroundsHelper.getMentionDrawableTablet();
            Helper.setBackgroundDrawable(holder.rootView, holder.mentionDrawable);
        }
    }

    /**
     * A single listener serves every clickable child and dispatches on view id, reading what the
     * last bind stored in the view's tag.
     */
    private final View.OnClickListener embeddedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.twit_image:
                case R.id.retwit_image:
                case R.id.quoted_tweet_image:
                    // All three avatar views open the profile popup for the screen name in their
                    // tag.
                    new ProfilePopupWindow(getActivity(), v, (String) v.getTag()).show();
                    break;

                case R.id.actions:
                    TweetActionsHelper.showMenuTablet(getActivity(), v, (TwitStatus) v.getTag(), canDeleteTweet);
                    break;

                case R.id.quoted_tweet_container:
                    final Intent intent = TweetActivity.getOpenTweetIntent(getActivity(), (Long) v.getTag());

                    getActivity().startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Caches the child views so binding skips findViewById. myDrawable and mentionDrawable also
     * record whether those backgrounds have already been applied to the row.
     */
    protected static class ViewHolder {
        public View rootView;
        public View avatarsContainer;
        public ImageView avatar;
        public ImageView avatarSmall;
        public TextView text;
        public TextView userName;
        public TextView userLogin;
        public TextView age;
        public TextView via;
        public TextView retweetsCount;
        public View colorCode;
        public View isFavoriteMark;
        public View isRetweetMark;
        public View isGeoMark;
        public View isMergeMark;
        public View isConversationMark;
        public View isPopularMark;

        public View markerArrow;

        public View quotedTweetContainer;
        public ImageView quotedTweetImage;
        public TextView quotedTweetUserName;
        public TextView quotedTweetUserScreenname;
        public TextView quotedTweetDate;
        public TextView quotedTweetText;

        public View actions;

        public ViewGroup thumbnailsContainer;
        public ViewGroup thumbnailsBigContainer;

        public ViewGroup sitesPreviewContainer;
        
        public ViewGroup threadContainer;

        public Drawable myDrawable;
        public Drawable mentionDrawable;
    }
}
