/*
 * Builds and fills tweet rows for phone timelines. The constructor resolves the row layout and age
 * colours from the current theme. inflateView caches the row's child views in a ViewHolder tag and
 * sets the first background, depending on whether the tweet is the user's own, a mention or
 * neither. onBindDataToView then writes the text, avatars, indicator marks, colour codes, an
 * optional quoted tweet and thumbnails on every bind, null-checking views that exist only in some
 * layouts. One shared click listener opens a profile or tweet using data stored in view tags
 * during binding.
 */
package com.handmark.tweetcaster.listviewitemfillers;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.DisplayThumbnailsHelper;
import com.handmark.tweetcaster.ListItemBackgroundsHelper;
import com.handmark.tweetcaster.ProfileActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TweetDetailsActivity;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.utils.ColorCodeHelper;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.NamesDisplayHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class PhoneTweetDataListItemFiller extends ListItemFiller<DataListItem.Tweet> {
    /**
     * When false, the retweets-count line is hidden, although its text is still filled on every
     * bind.
     */
    private final boolean isShowRetweetsCount;
    /**
     * Fills the small and large thumbnail containers of each row; see the call near the end of
     * onBindDataToView.
     */
    private final DisplayThumbnailsHelper thumbsShower;
    private final ListItemBackgroundsHelper backgroundsHelper;

    /**
     * Passed to the thumbnail helper on each bind, so a change affects rows bound afterwards, not
     * rows already on screen.
     */
    private boolean forceShowLargeThumbnails = false;
    /**
     * Id of the tweet that gets the bookmark marker; the default 0 marks no row unless a tweet has
     * id 0.
     */
    private long marketTweetId = 0;

    /**
     * The layout and colours are fixed at construction, so a theme change needs a new filler
     * instance.
     */
    private final int tweetLayoutId;
    private final int ageTextColorNormal;
    private final int ageTextColorTweetMarker;

    public PhoneTweetDataListItemFiller(FragmentActivity activity, boolean isShowRetweetsCount) {
        super(activity);
        this.isShowRetweetsCount = isShowRetweetsCount;
        this.thumbsShower = new DisplayThumbnailsHelper(activity);
        this.backgroundsHelper = new ListItemBackgroundsHelper(activity);

        // The row layout and the normal age colour come from the theme's styled attributes at
        // fixed indices, with 0 as the fallback when unset. All values are copied into fields
        // first because the array must be recycled once read.
        TypedArray tarray = activity.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.tweetcaster);
        tweetLayoutId = tarray.getResourceId(33, 0);
        ageTextColorNormal = Helper.getColor(activity, tarray.getResourceId(2, 0));
        ageTextColorTweetMarker = Helper.getColor(activity, R.color.solid_white);
        tarray.recycle();
    }

    public void setForceShowLargeThumbnails(boolean value) {
        this.forceShowLargeThumbnails = value;
    }

    public void setMarketTweetId(long id) {
        this.marketTweetId = id;
    }

    @Override
    protected View inflateView(ViewGroup parent, DataListItem.Tweet data) {
        // The theme-chosen layout decides which optional views below exist, so findViewById may
        // return null for several of them.
        View result = getInflater().inflate(tweetLayoutId, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rootView = result;
        viewHolder.bubbleRootView = result.findViewById(R.id.bubble_twit);
        viewHolder.avatarsContainer = result.findViewById(R.id.avatars_container);
        viewHolder.avatar = (ImageView) result.findViewById(R.id.twit_image);
        // Avatar clicks go through the shared listener, which opens the profile named by the
        // avatar's tag set during binding.
        viewHolder.avatar.setOnClickListener(embeddedClickListener);
        viewHolder.avatarSmall = (ImageView) result.findViewById(R.id.retwit_image);
        viewHolder.text = (TextView) result.findViewById(R.id.twit_text);
        viewHolder.userName = (TextView) result.findViewById(R.id.user_name);
        viewHolder.age = (TextView) result.findViewById(R.id.ago);
        viewHolder.via = (TextView) result.findViewById(R.id.via);
        viewHolder.retweetsCount = (TextView) result.findViewById(R.id.retweeted_by);
        viewHolder.colorCode = result.findViewById(R.id.code_user_view);
        viewHolder.isFavoriteMark = result.findViewById(R.id.favorite_mark);
        viewHolder.isRetweetMark = result.findViewById(R.id.retwit_mark);
        viewHolder.isGeoMark = result.findViewById(R.id.geo_mark);
        viewHolder.isMergeMark = result.findViewById(R.id.list_merge_mark);
        viewHolder.isConversationMark = result.findViewById(R.id.conversation_mark);
        viewHolder.isPopularMark = result.findViewById(R.id.popular_mark);
        viewHolder.markerArrow = result.findViewById(R.id.tweetmarker_arrow);

        // quoted tweet
        viewHolder.quotedTweetContainer = result.findViewById(R.id.quoted_tweet_container);
        // The quoted-tweet views exist only in some layouts, hence the null checks before
        // attaching listeners.
        if (viewHolder.quotedTweetContainer != null)
            viewHolder.quotedTweetContainer.setOnClickListener(embeddedClickListener);
        viewHolder.quotedTweetImage = (ImageView) result.findViewById(R.id.quoted_tweet_image);
        if (viewHolder.quotedTweetImage != null)
            viewHolder.quotedTweetImage.setOnClickListener(embeddedClickListener);
        viewHolder.quotedTweetUsername = (TextView) result.findViewById(R.id.quoted_tweet_user_name);
        viewHolder.quotedTweetDate = (TextView) result.findViewById(R.id.quoted_tweet_date);
        viewHolder.quotedTweetText = (TextView) result.findViewById(R.id.quoted_tweet_text);

        viewHolder.thumbnailsContainer = (ViewGroup) result.findViewById(R.id.thumbs_layout);
        viewHolder.thumbnailsBigContainer = (ViewGroup) result.findViewById(R.id.big_thumbs_layout);

        // The background is chosen once here from the first item bound to this row, checking own
        // tweet, then mention, then normal. Layouts with a bubble get a bubble drawable in every
        // case. Layouts without one get only the normal background here and leave own and mention
        // backgrounds to onBindDataToView.
        if (viewHolder.bubbleRootView != null) {
            if (data.isMy) {
                Helper.setBackgroundDrawable(viewHolder.bubbleRootView, backgroundsHelper.getMyTweetDrawableBubble());
            } else if (data.isMention) {
                Helper.setBackgroundDrawable(viewHolder.bubbleRootView, backgroundsHelper.getMentionDrawableBubble());
            } else {
                Helper.setBackgroundDrawable(viewHolder.bubbleRootView, backgroundsHelper.getNormalDrawableBubble());
            }
        } else if (!data.isMy && !data.isMention) {
            // view without bubbleRootView use standard backgounds for normal tweets
            Helper.setBackgroundDrawable(viewHolder.rootView, backgroundsHelper.getNormalDrawable());
        }

        result.setTag(viewHolder);
        return result;
    }

    @Override
    protected void onBindDataToView(View convertView, DataListItem.Tweet data) {
        TwitStatus tweet = data.tweet;
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // When avatars mode is AVATARS_MODE_HIDE the avatar area is hidden and no image is loaded.
        ViewHelper.setVisibleOrGone(viewHolder.avatarsContainer, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
        if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
            // For a retweet the big avatar shows the displayed tweet's author and the small avatar
            // shows tweet.user; for a plain tweet the small avatar is removed. When avatars are
            // hidden these tags are left stale, but the avatar is gone and receives no clicks.
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(TweetHelper.getDisplayedTweet(tweet).user), viewHolder.avatar);
            viewHolder.avatar.setTag(TweetHelper.getDisplayedTweet(tweet).user.screen_name);

            ViewHelper.setVisibleOrGone(viewHolder.avatarSmall, tweet.retweeted_status != null);
            if (tweet.retweeted_status != null) {
                MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.user), viewHolder.avatarSmall);
            }
        }

        // Sizes scale with the user's font multiplier: a multiplier of 1.2 gives 15 × 1.2 = 18 for
        // the body and 12 × 1.2 = 14.4 for the meta lines. setTextSize treats the value as sp.
        viewHolder.text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());
        viewHolder.text.setText(TweetHelper.getSpannableText(tweet), TextView.BufferType.SPANNABLE);

        viewHolder.userName.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
        // for retweets display name of user retweeted, not ReTweeter!
        viewHolder.userName.setText(NamesDisplayHelper.getName(TweetHelper.getDisplayedTweet(tweet).user), TextView.BufferType.SPANNABLE);

        viewHolder.age.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
        // The bookmark marker changes both the age label's background and its text colour,
        // switching to solid white. An unmarked row resets both, so recycled rows lose an old
        // marker.
        boolean showMarker = tweet.id == marketTweetId;
        viewHolder.age.setBackgroundResource(showMarker ? R.drawable.tc_icon_bookmark2 : 0);
        viewHolder.age.setTextColor(showMarker ? ageTextColorTweetMarker : ageTextColorNormal);
        viewHolder.age.setText(DateHelper.getAge(tweet.created_at));

        if (viewHolder.via != null) {
            viewHolder.via.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
            viewHolder.via.setText(data.via);

            // The retweet icon beside the via text appears only for retweets by someone else; 0
            // clears any icon left from a previous bind.
            int viaDrawableId = (!data.isMy && tweet.retweeted_status != null ? R.drawable.retweet_mark : 0);
            viewHolder.via.setCompoundDrawablesWithIntrinsicBounds(viaDrawableId, 0, 0, 0);
        }

        if (viewHolder.markerArrow != null) {
            ViewHelper.setVisibleOrGone(viewHolder.markerArrow, showMarker);
        }

        // favorited is read from the outer tweet. The retweeted mark reads the displayed tweet and
        // is suppressed for the user's own tweets.
        ViewHelper.setVisibleOrGone(viewHolder.isFavoriteMark, tweet.favorited);
        ViewHelper.setVisibleOrGone(viewHolder.isRetweetMark, !data.isMy && TweetHelper.getDisplayedTweet(tweet).retweeted);

        ViewHelper.setVisibleOrGone(viewHolder.isGeoMark, TweetHelper.isGeoTagged(tweet));

        if (viewHolder.isMergeMark != null) {
            // A fromMergedListId of 0 hides the merge mark.
            ViewHelper.setVisibleOrGone(viewHolder.isMergeMark, data.fromMergedListId != 0);
        }

        if (viewHolder.isConversationMark != null) {
            // An in_reply_to_status_id of 0 counts as not a reply, so the conversation mark is
            // hidden.
            ViewHelper.setVisibleOrGone(viewHolder.isConversationMark, TweetHelper.getDisplayedTweet(tweet).in_reply_to_status_id != 0);
        }

        if (viewHolder.isPopularMark != null) {
            ViewHelper.setVisibleOrGone(viewHolder.isPopularMark, TweetHelper.isPopular(tweet));
        }

        if (viewHolder.retweetsCount != null) {
            ViewHelper.setVisibleOrGone(viewHolder.retweetsCount, isShowRetweetsCount);
            // The singular form is used only for exactly one: a count of 1 gives "by 1 person",
            // while 0 and 5 give "by 0 people" and "by 5 people".
            viewHolder.retweetsCount.setText("by " + tweet.retweet_count + " " + (tweet.retweet_count == 1 ? "person" : "people"));
        }

        if (viewHolder.colorCode != null) {
            // The list colour is applied first and the user colour second, so when both are
            // nonzero the user colour wins. If both are 0 the view becomes invisible rather than
            // gone, keeping its space, and its old background is left unchanged.
            int listColor = ColorCodeHelper.getListColor(data.fromMergedListId);
            if (listColor != 0)
                viewHolder.colorCode.setBackgroundColor(listColor);
            int userColor = ColorCodeHelper.getUserColor(TweetHelper.getDisplayedTweet(tweet).user.id);
            if (userColor != 0)
                viewHolder.colorCode.setBackgroundColor(userColor);
            ViewHelper.setVisibleOrInvisible(viewHolder.colorCode, userColor
                    != 0 || listColor != 0);
        }

        if (viewHolder.quotedTweetContainer != null) {
            // The quoted tweet is taken from the displayed tweet and shown only when it has a
            // user, since the avatar, name and profile tag all depend on that user.
            TwitStatus quotedTweet = TweetHelper.getDisplayedTweet(tweet).quoted_status;
            ViewHelper.setVisibleOrGone(viewHolder.quotedTweetContainer, quotedTweet != null && quotedTweet.user != null);
            if (quotedTweet != null && quotedTweet.user != null) {
                // The click listener reads these tags: the quoted tweet id on the container here,
                // and the screen name set on the image below.
                viewHolder.quotedTweetContainer.setTag(quotedTweet.id);
                ViewHelper.setVisibleOrGone(viewHolder.quotedTweetImage, AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE);
                if (AppPreferences.getAvatarsMode() != AppPreferences.AVATARS_MODE_HIDE) {
                    MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(quotedTweet.user), viewHolder.quotedTweetImage);
                }
                viewHolder.quotedTweetImage.setTag(quotedTweet.user.screen_name);
                viewHolder.quotedTweetUsername.setTextSize(10 * AppPreferences.getFontSizeMultiplier());
                viewHolder.quotedTweetUsername.setText(NamesDisplayHelper.getName(quotedTweet.user), TextView.BufferType.SPANNABLE);
                viewHolder.quotedTweetDate.setTextSize(10 * AppPreferences.getFontSizeMultiplier());
                viewHolder.quotedTweetDate.setText(DateHelper.getAge(quotedTweet.created_at));
                viewHolder.quotedTweetText.setTextSize(13 * AppPreferences.getFontSizeMultiplier());
                viewHolder.quotedTweetText.setText(TweetHelper.getSpannableText(quotedTweet), TextView.BufferType.SPANNABLE);
            }
        }

        // Called on every bind so a recycled row's thumbnails are replaced; how the two containers
        // are used is decided by DisplayThumbnailsHelper.
        thumbsShower.displayThumbsPhone(tweet, viewHolder.thumbnailsContainer, viewHolder.thumbnailsBigContainer, forceShowLargeThumbnails);

        // Without a bubble view, the own-tweet and mention backgrounds are applied on bind. Each
        // is applied only once per holder because its drawable is cached in it. If a tweet is
        // both, on the first such bind the mention background is set last and ends up visible.
        if (viewHolder.bubbleRootView == null) {
            if (data.isMy && viewHolder.myDrawable == null) {
                viewHolder.myDrawable = backgroundsHelper.getMyTweetDrawable();
                Helper.setBackgroundDrawable(viewHolder.rootView, viewHolder.myDrawable);
            }

            if (data.isMention && viewHolder.mentionDrawable == null) {
                viewHolder.mentionDrawable = backgroundsHelper.getMentionDrawable();
                Helper.setBackgroundDrawable(viewHolder.rootView, viewHolder.mentionDrawable);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The tags it casts are set in onBindDataToView: a Long
     * tweet id for the quoted container and a String screen name for either avatar image.
     */
    private final View.OnClickListener embeddedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.quoted_tweet_container) {
                getActivity().startActivity(TweetDetailsActivity.getOpenTweetIntent(getActivity(),
                        (Long) v.getTag()));
            } else if (v.getId() == R.id.twit_image || v.getId() == R.id.quoted_tweet_image) {
                getActivity().startActivity(ProfileActivity.getOpenIntent(getActivity(),
                        (String) v.getTag()));
            }
        }
    };

    /**
     * Created once per inflated row and stored as its tag; fields for views missing from the
     * current layout stay null.
     */
    protected static class ViewHolder {
        public View rootView; // backgrounds are set directly on it when the layout has no bubble view
        public View bubbleRootView; // bubble subview that gets the tweet background, if present in the layout
        public Drawable myDrawable; // background set on the root view for own tweets
        public Drawable mentionDrawable; // background set on the root view for mentions

        public TextView age;

        public ImageView avatar;

        public View avatarsContainer;

        public ImageView avatarSmall;

        public View colorCode;

        // main point of tweet - content!
        public TextView text;

        public ViewGroup thumbnailsBigContainer;
        public ViewGroup thumbnailsContainer;

        public TextView userName;

        public TextView via;

        // maybe null on some layouts!
        public TextView retweetsCount;

        public View isConversationMark;
        public View isFavoriteMark;
        public View isGeoMark;
        public View isMergeMark;
        public View isPopularMark;
        public View isRetweetMark;
        public View markerArrow;

        // maybe NULL on some layouts
        public View quotedTweetContainer;
        public ImageView quotedTweetImage;
        public TextView quotedTweetUsername;
        public TextView quotedTweetDate;
        public TextView quotedTweetText;
    }
}
