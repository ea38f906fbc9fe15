/*
 * Feeds a list view with interaction rows such as mentions, replies, new followers, favorites,
 * retweets and list additions, each held as a SuperData<AboutMe> whose type is an ItemStatus.
 * displayNewData replaces the rows and notifies the list. When getView gets no recycled view, it
 * inflates a layout chosen by the row's type and, for content rows, caches child views in a
 * ViewHolder stored as the view's tag. It then fills those views according to the type. Avatar
 * taps read the TwitUser that getView stored as the image's tag and open that user's profile.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.AboutMe;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitStatusAndList;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DateHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class InteractionsAdapter extends BaseAdapter {

    private Activity mContext;

	/**
	 * Shared by every content row's avatar image. It relies on getView having set the row's
	 * TwitUser as the image tag, and does nothing if the tag is null or the activity reference is
	 * gone.
	 */
	private View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mContext == null) return;
            final TwitUser user = (TwitUser) v.getTag();
            if (user != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, ProfileActivity.class);
                intent.putExtra("com.handmark.tweetcaster.screen_name", user.screen_name);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Rows currently shown. getCount, getItem, getItemId, getItemViewType and getView all index
     * into this list, and only displayNewData replaces its contents.
     */
    private ArrayList<SuperData<AboutMe>> items  = new ArrayList<SuperData<AboutMe>>();
    private final int tweetLayoutId;

	/**
	 * The helpers and the tweet layout id are resolved once here and reused for every row the
	 * adapter builds.
	 */
	public InteractionsAdapter(Activity context) {
        mContext = context;
		thumbsShower = new DisplayThumbsHelper(mContext);
        backgroundsHelper = ListItemBackgroundsHelper.createInstance(mContext);

        // The tweet row layout comes from the activity theme through the first attribute of this
        // styleable, so themes can supply different layouts. getResourceId yields 0 if the theme
        // does not define it, and the TypedArray must be recycled once read.
        TypedArray tarray = context.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.com_handmark_tweetcaster_tweets);
        tweetLayoutId = tarray.getResourceId(0, 0);
        tarray.recycle();
    }

    @Override
    public int getItemViewType(int position) {
        // The list view only hands back a recycled view of the same type, so the ViewHolder read
        // in getView matches the layout. The value must stay below getViewTypeCount, so
        // ItemStatus.size has to exceed every ItemStatus value.
        return items.get(position).type.getValue();
    }

    @Override
    public int getViewTypeCount() {
        return ItemStatus.size;
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list, so
     * later changes to that list do not show until the next call.
     */
    public void displayNewData(ArrayList<SuperData<AboutMe>> data)
    {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Converts density-independent sizes to pixels: a 54dp square with margins of 5dp left, 0 top,
     * 2dp right and 5dp bottom. For example, at a density of 2.0 this gives 108 by 108 pixels with
     * margins 10, 0, 4 and 10.
     */
    static LinearLayout.LayoutParams getInlineLayoutParams(Activity mContext) {
        Resources r = mContext.getResources();
        int inline_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, r.getDisplayMetrics());
        LinearLayout.LayoutParams inline_lp = new LinearLayout.LayoutParams(inline_width, inline_width);
        int left_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        int right_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        inline_lp.setMargins(left_margin, 0, right_margin, left_margin);
        return inline_lp;
    }

    public int getCount() {
        return items.size();
    }

    public SuperData<AboutMe> getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position < items.size() && position >= 0 ? items.get(position) : null;
    }

    /**
     * Uses the interaction's max_position, parsed as a long, as the row id. Rows without data get
     * the negated position instead, for example -3 at position 3, which keeps ids distinct as long
     * as max_position values are not small negative numbers.
     */
    public long getItemId(int position) {
        AboutMe item = null;
        if (position < items.size())
            item = items.get(position).data;
        return (item != null) ?  Long.parseLong(item.max_position) : -position;
    }

    /**
     * This claim depends on getItemId deriving ids from the data rather than from the position.
     */
    public boolean hasStableIds() {
        return true;
    }

    private final DisplayThumbsHelper thumbsShower;
	private final ListItemBackgroundsHelper backgroundsHelper;

	/**
	 * The position must be valid, because items.get throws for positions outside the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SuperData<AboutMe> superData = items.get(position);
        ViewHolder h;

        if (convertView == null) {
			// The themed tweet layout is the default. Loading, error, gap and zipper rows override
			// it, and BREAK and LOAD_MORE share the same gap layout.
			int layout_id = tweetLayoutId;
            if (superData.type == ItemStatus.LOADING) layout_id = R.layout.timelineitem_loading;
            if (superData.type == ItemStatus.ERROR) layout_id = R.layout.timelineitem_error;
            if (superData.type == ItemStatus.BREAK) layout_id = R.layout.timelineitem_gap;
            if (superData.type == ItemStatus.LOAD_MORE) layout_id = R.layout.timelineitem_gap;
			if (superData.type == ItemStatus.ZIPPER) layout_id = R.layout.timelineitem_zip;

			convertView = mContext.getLayoutInflater().inflate(layout_id, null);

            // Only these content types get a ViewHolder. For loading, error, gap and zipper rows
            // the tag of a freshly inflated view stays unset, so h is null for them below, and no
            // branch other than LOADING handles those types.
            if (
                superData.type == ItemStatus.NORMAL ||
                superData.type == ItemStatus.MY_TWEET ||
                superData.type == ItemStatus.FOLLOWED_YOU ||
                superData.type == ItemStatus.FAVORITED_YOU ||
                superData.type == ItemStatus.RETWEETED_YOU ||
                superData.type == ItemStatus.LIST_MEMBER_ADDED
               ) {
				h = new ViewHolder();
                h.root_twit_view = convertView.findViewById(R.id.root_twit_view);
			    h.twit_text = (TextView) convertView.findViewById(R.id.twit_text);
                h.user_name = (TextView) convertView.findViewById(R.id.user_name);
                h.age = (TextView) convertView.findViewById(R.id.ago);
			    h.via = (TextView) convertView.findViewById(R.id.via);
                h.favorite_mark = (ImageView) convertView.findViewById(R.id.favorite_mark);
                h.retwit_mark = (ImageView) convertView.findViewById(R.id.retwit_mark);
                h.geo_mark = (ImageView) convertView.findViewById(R.id.geo_mark);
                h.merge_mark = (ImageView) convertView.findViewById(R.id.list_merge_mark);
                h.retwit_image = (ImageView) convertView.findViewById(R.id.retwit_image);
                h.image = (ImageView) convertView.findViewById(R.id.twit_image);
                h.image.setOnClickListener(twit_imageClickListener);
                h.avatars_container = convertView.findViewById(R.id.avatars_container);
				h.thumbs_layout = (LinearLayout) convertView.findViewById(R.id.thumbs_layout);
                h.retwit_mark_gray = convertView.findViewById(R.id.retwit_mark_gray);
                h.bubble_twit = (LinearLayout) convertView.findViewById(R.id.bubble_twit);
                h.conversation_mark = (ImageView) convertView.findViewById(R.id.conversation_mark);
                h.tweetmarker_arrow = (ImageView) convertView.findViewById(R.id.tweetmarker_arrow);

                h.retweet_count_layout = convertView.findViewById(R.id.retweet_count_layout);
                h.retweet_count = (TextView) convertView.findViewById(R.id.retweeted_by);

                // Bubble layouts get their three background drawables once, when the view is
                // created. The starting background depends only on whether the row is the user's
                // own tweet.
                if (h.bubble_twit != null) {
                    h.drawable_normal = backgroundsHelper.getNormalDrawableBubble();
                    h.drawable_mytweet = backgroundsHelper.getMyTweetDrawableBubble();
                    h.drawable_mention = backgroundsHelper.getMentionDrawableBubble();

                    if (superData.type == ItemStatus.MY_TWEET) {
                        Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_mytweet);
                    } else {
                        Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_normal);
                    }
                }

                convertView.setTag(h);
            }
		}

		// Read again for recycled and fresh views alike. Thanks to getItemViewType, a recycled
		// view always comes from a row of the same type.
		h = (ViewHolder) convertView.getTag();

        // Any exception while binding is caught and reported, so a single malformed row still
        // returns its view instead of breaking the list.
        try {
            if (superData.type == ItemStatus.NORMAL || superData.type == ItemStatus.MY_TWEET) {
                final TwitStatus item;

                // For "mention" the shown tweet is the first of target_objects, and for "reply" it
                // is the first of targets. Any other action, or a missing holder or text view,
                // returns the view without binding.
                if (superData.data.action.equals("mention")) {
                    item = superData.data.target_objects.get(0);
                } else if (superData.data.action.equals("reply")) {
                    item = superData.data.targets.get(0);
                } else item = null;

                if (item == null || h == null || h.twit_text == null)
                    return convertView;

                TwitUser user = item.user;

                TwitUser retweet_user = null;

                Boolean retweet = false;
                String retweeter="";

                // For a retweet, the name and avatar switch to the original author, and
                // retweet_user keeps the account that retweeted. The retweeter label is that
                // account's display name on normal rows, and a fixed string resource on the user's
                // own rows.
                if (item.retweeted_status != null) {
                    // retweet
                    retweet = true;
                    if (superData.type == ItemStatus.NORMAL) {
                        retweeter = NamesDisplayHelper.getRetweeterName(user);
                    } else {
                        retweeter = mContext.getText(R.string.label_retweet_me).toString();
                    }

                    user = item.retweeted_status.user;
                    retweet_user = item.user;
                }

                SpannableString user_name = NamesDisplayHelper.getName(user);

                // setTextSize takes scaled pixels, so a multiplier of 1.2 turns the 15sp base into
                // 18sp. Every text size in this method follows the same pattern.
                h.twit_text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());

                SpannableStringBuilder spannable = TweetHelper.getSpannableText(item);

                h.twit_text.setText(spannable, TextView.BufferType.SPANNABLE);

                // With a bubble layout, only NORMAL rows are switched between the mention and
                // normal bubbles on each bind, while MY_TWEET rows keep the background set at
                // creation. Without a bubble, the background goes on the root view and is chosen
                // on every bind.
                if (h.bubble_twit != null) {
                    if (superData.type == ItemStatus.NORMAL) {
                        if (TweetHelper.isMention(item)) {
                            Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_mention);
                        } else {
                            Helper.setBackgroundDrawable(h.bubble_twit, h.drawable_normal);
                        }
                    }
                } else {
                    if (superData.type == ItemStatus.MY_TWEET) {
                        Helper.setBackgroundDrawable(h.root_twit_view,
                                backgroundsHelper.getMyTweetDrawable(h.drawable_mytweet));
                    } else {
                        if (TweetHelper.isMention(item)) {
                            Helper.setBackgroundDrawable(h.root_twit_view,
                                    backgroundsHelper.getMentionDrawable(h.drawable_mention));
                        } else {
                            Helper.setBackgroundDrawable(h.root_twit_view,
                                    backgroundsHelper.getNormalDrawable(h.drawable_normal));
                        }
                    }
                }

                h.user_name.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                h.user_name.setText(user_name, TextView.BufferType.SPANNABLE);

                String ago_text = DateHelper.getAge(item.created_at);

                h.age.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                h.age.setText(ago_text);

                // Builds the detail line from up to three parts, each separated by a single space.
                // For example, a normal retweet by Ann, posted from source Web and replying to
                // bob, reads "by Ann via Web in reply to @bob". The "by" part appears only on
                // NORMAL rows.
                String text = "";
                if (retweeter != null && retweeter.length() != 0) {
                    if (superData.type == ItemStatus.NORMAL) {
                        text += "by " + retweeter;
                    }
                }

                String source_text = cropVia(item.source, item.id);

                if (source_text != null && !source_text.equals("")) {
                    if (!text.equals("")) text += " ";
                    text += "via " + source_text;
                }

                // A reply needs both a non-zero parent id and a screen name. The conversation mark
                // below uses the same test.
                if (item.in_reply_to_status_id != 0 && item.in_reply_to_screen_name != null) {
                    if (!text.equals("")) text += " ";
                    text += "in reply to @" + item.in_reply_to_screen_name;
                }

                if (h.via != null) {
                    h.via.setText(text);
                    h.via.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                }
                // The gray retweet mark appears only on NORMAL rows that have a retweeter label.
                if (h.retwit_mark_gray != null) {
                    if (superData.type == ItemStatus.NORMAL) {
                        if (retweeter != null && retweeter.length() != 0) {
                            h.retwit_mark_gray.setVisibility(View.VISIBLE);
                        } else {
                            h.retwit_mark_gray.setVisibility(View.GONE);
                        }
                    } else {
                        h.retwit_mark_gray.setVisibility(View.GONE);
                    }
                }
                // On the user's own rows, the retweet mark needs a retweet and an active session.
                if (retweet && Sessions.getCurrent() != null && superData.type == ItemStatus.MY_TWEET) {
                    h.retwit_mark.setVisibility(View.VISIBLE);
                } else {
                    h.retwit_mark.setVisibility(View.GONE);
                }

                // The small retweeter image appears only when avatars are hidden, so it stands in
                // for the missing avatar. It carries the retweeting user as its tag.
                if (retweet && retweet_user != null && AppPreferences.isHideAvatars()) {
                    h.retwit_image.setVisibility(View.VISIBLE);
                    h.retwit_image.setTag(retweet_user);

                    MediaDisplayer.displayUserImage(retweet_user.profile_image_url, h.retwit_image);
                } else {
                    h.retwit_image.setVisibility(View.GONE);
                }

                if (item.favorited) {
                    h.favorite_mark.setVisibility(View.VISIBLE);
                } else {
                    h.favorite_mark.setVisibility(View.GONE);
                }

                if (TweetHelper.isGeoTagged(item)) {
                    h.geo_mark.setVisibility(View.VISIBLE);
                } else {
                    h.geo_mark.setVisibility(View.GONE);
                }

                if (h.conversation_mark != null) {
                    if (item.in_reply_to_status_id != 0 && item.in_reply_to_screen_name != null) {
                        h.conversation_mark.setVisibility(View.VISIBLE);
                    } else {
                        h.conversation_mark.setVisibility(View.GONE);
                    }
                }

                // The tag is set even when avatars are hidden, so the click listener always opens
                // the shown author, which for a retweet is the original author.
                if (!AppPreferences.isHideAvatars()) {
                    MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), h.image);
                }
                h.image.setTag(user);

                thumbsShower.displayThumbs(h.thumbs_layout, null, parent, item, false);

                if (AppPreferences.isHideAvatars()) {
                    h.avatars_container.setVisibility(View.GONE);
                } else {
                    h.avatars_container.setVisibility(View.VISIBLE);
                }
            }

            // Follower rows show the new followers' avatars in the thumbs row under a fixed title.
            // They hide the tweet text and the via line and put a static icon where the avatar
            // goes.
            if (superData.type == ItemStatus.FOLLOWED_YOU) {
                thumbsShower.displayAvatars(h.thumbs_layout, superData.data.sources);

                h.user_name.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                h.user_name.setText("Recent followers");
                h.twit_text.setVisibility(View.GONE);
                if (h.via != null) h.via.setVisibility(View.GONE);

                h.image.setImageResource(R.drawable.interactions_followers);
                h.image.setScaleType(ImageView.ScaleType.CENTER);
            }

            if (superData.type == ItemStatus.FAVORITED_YOU) {
                thumbsShower.displayAvatars(h.thumbs_layout, superData.data.sources);

                h.user_name.setTextSize(12 * AppPreferences.getFontSizeMultiplier());

                final TwitStatus ts;
                // The title depends on the first target's favorite_count. A count of 1 gives
                // "Favorited 1 time", 3 gives "Favorited 3 times", and no targets at all gives
                // "Favorited your tweet".
                if (superData.data.targets.size() > 0) {
                    ts = superData.data.targets.get(0);
                } else {
                    ts = null;
                }

                if (ts != null && ts.favorite_count == 1) {
                    h.user_name.setText("Favorited 1 time");
                } else {
                    if (ts != null) {
                        h.user_name.setText("Favorited " + ts.favorite_count + " times");
                    } else {
                        h.user_name.setText("Favorited your tweet");
                    }
                }

                h.twit_text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());

                // Shows the text of every favorited tweet, one per line.
                h.twit_text.setText(getRetweetsText2(superData.data.targets), TextView.BufferType.SPANNABLE);

                if (h.via != null) {
                    h.via.setVisibility(View.GONE);
                }

                h.image.setImageResource(R.drawable.interactions_favorited);
                h.image.setScaleType(ImageView.ScaleType.CENTER);

                // The age comes from the first target object's creation time. If there is none,
                // the age view keeps whatever text it already had.
                if (h.age != null && superData.data.target_objects != null  && superData.data.target_objects.size() > 0) {
                    String ago_text = DateHelper.getAge(superData.data.target_objects.get(0).created_at);

                    h.age.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                    h.age.setText(ago_text);
                }
            }

            if (superData.type == ItemStatus.RETWEETED_YOU) {
                thumbsShower.displayAvatars(h.thumbs_layout, superData.data.sources);

                h.user_name.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                h.user_name.setText("Retweeted your tweet");

                h.twit_text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());

                // Unlike favorites, this uses target_objects, and getRetweetsText first drops
                // entries with no text.
                h.twit_text.setText(getRetweetsText(superData.data.target_objects), TextView.BufferType.SPANNABLE);

                if (h.via != null) {
                    h.via.setVisibility(View.GONE);
                }

                h.image.setImageResource(R.drawable.interactions_retweeted);
                h.image.setScaleType(ImageView.ScaleType.CENTER);

                if (h.age != null && superData.data.target_objects != null  && superData.data.target_objects.size() > 0) {
                    String ago_text = DateHelper.getAge(superData.data.target_objects.get(0).created_at);

                    h.age.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                    h.age.setText(ago_text);
                }
            }

            if (superData.type == ItemStatus.LIST_MEMBER_ADDED) {
                thumbsShower.displayAvatars(h.thumbs_layout, superData.data.sources);

                h.user_name.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
                h.user_name.setText("Added you to list");

                h.twit_text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());

                // Joins the list names with ", " and then removes the trailing separator. For
                // example, lists "a" and "b" give "a, b, " and then "a, b". With no lists the text
                // stays empty.
                String lists_names = "";
                for (TwitStatusAndList list : superData.data.target_objects) {
                    lists_names += list.full_name + ", ";
                }

                if (lists_names.length() > 0) {
                    lists_names = lists_names.substring(0, lists_names.length()-2);
                }

                h.twit_text.setText(lists_names);

                if (h.via != null) {
                    h.via.setVisibility(View.GONE);
                }

                h.image.setImageResource(R.drawable.navigation_lists_default);
                h.image.setScaleType(ImageView.ScaleType.CENTER);
            }

            if (superData.type == ItemStatus.LOADING) {
                // Binding a loading row is what asks its dataList to load more. The ERROR row's
                // retry in the click handler passes true for the same last argument.
                superData.dataList.loadMore(mContext, null, false);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            // The report carries the interaction's min and max positions when the row has data, so
            // the failing page can be found.
            Helper.reportError(ex, (superData.data != null) ?
                    "about_me_min_position=" + superData.data.min_position +
                            " about_me_max_position=" + superData.data.max_position : "");
        }

		return convertView;
	}

    /**
     * Keeps only entries with non-empty text before joining them, so empty retweet targets leave
     * no blank lines.
     */
    private Spannable getRetweetsText(ArrayList<TwitStatusAndList> target_objects) {
        ArrayList<TwitStatus> targets = new ArrayList<TwitStatus>();

        for (TwitStatus ts : target_objects) {
            if (ts.text != null && ts.text.length() > 0) {
                targets.add(ts);
            }
        }

        return getRetweetsText2(targets);
    }

    /**
     * A newline is added only once the builder already holds text, so there is never a leading
     * separator. For example, two tweets give "first\nsecond".
     */
    private Spannable getRetweetsText2(ArrayList<TwitStatus> targets) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        for (TwitStatus item : targets) {
            if (spannable.length() > 0) {
                spannable.append("\n");
            }

            spannable.append(TweetHelper.getSpannableText(item));
        }

        return spannable;
    }

    /**
     * If cropping fails, the original source string is returned unchanged and the error is
     * reported together with the tweet id.
     */
    public static String cropVia(String source_text, long id) {
        try {
            source_text = Helper.cropViaInternal(source_text);
        } catch (Exception ex) {
            ex.printStackTrace();
            Helper.reportError(ex, "id=" + id);
        }

        return source_text;
    }
}
