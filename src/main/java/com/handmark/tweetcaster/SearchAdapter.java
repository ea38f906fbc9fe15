/*
 * Adapts a search result list to a ListView, drawing normal tweet rows, a loading row and an error
 * row with layouts picked by tablet or phone and by a simple mode. The rows come from the data
 * list's tweets after passing through FilterHelper with the current content and string filters.
 * That filtered copy is rebuilt whenever notifyDataSetChanged runs, so a filter change, a refresh
 * and every change event from the data list all come through it. Showing the loading row asks the
 * data list to load more. Destroy must be called to detach the change listener and drop the
 * activity.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Kernel;
import com.handmark.tweetcaster.data.SuperData;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.SearchDataList2;
import com.handmark.tweetcaster.tabletui.FirstActivity;
import com.handmark.tweetcaster.tabletui.MediaInfo;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.tabletui.SearchTwitActionsPopupMenu;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DisplayThumbnailsHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.Linkify;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    private Activity mContext;
    /**
     * Public, so other code can reach the underlying list; filtering still works only on what
     * fetchTweets returns.
     */
    public SearchDataList2 mData;
    private DisplayThumbsHelper thumbsHelper;
    private DisplayThumbnailsHelper thumbnailsHelper;

    /**
     * The filtered rows actually shown; positions in every adapter method refer to this list, not
     * to mData.
     */
    private ArrayList<SuperData<TwitStatus>> superData;

    /**
     * Phone tweet layout read from the theme's styleable attribute at index 0; it is 0 if the
     * theme does not set it.
     */
    private final int tweetLayoutId;
    private boolean isSimple = false;

    private FilterHelper.ContentFilter contentFilter = FilterHelper.ContentFilter.ALL;
    private String stringFilter = null;


    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * Registered on mData in the constructor and removed in Destroy.
     */
    TwitEventListener twitEventListener = new TwitEventListener();

    public SearchAdapter(Activity context, SearchDataList2 data) {
        mContext = context;

        TypedArray tarray = context.obtainStyledAttributes(R.styleable.com_handmark_tweetcaster_tweets);
        tweetLayoutId = tarray.getResourceId(0, 0);
        tarray.recycle();

        mData = data;
        if (mData != null) {
            mData.addEventsListener(twitEventListener);
            // With a null data list superData stays null and getCount reports 0.
            superData = FilterHelper.doFilter(mData.fetchTweets(), contentFilter, stringFilter);
        }

        // Only one of the two thumbnail helpers is created, matching the device type that getView
        // later checks.
        if (Tweetcaster.isTablet) {
            thumbnailsHelper = new DisplayThumbnailsHelper(mContext);
        } else {
            thumbsHelper = new DisplayThumbsHelper(mContext);
        }

    }

    /**
     * Any item type other than NORMAL or LOADING is drawn as an error row.
     */
    public int getItemViewType(int position) {
        switch (superData.get(position).type) {
            case NORMAL:
                return TYPE_NORMAL;
            case LOADING:
                return TYPE_LOADING;
            default:
                return TYPE_ERROR;
        }
    }

    /**
     * Must cover all three TYPE_ constants so ListView recycles each row only into a view of the
     * same type.
     */
    public int getViewTypeCount() {
        return 3;
    }


    public SearchAdapter(Activity context, SearchDataList2 data, boolean isSimple) {
        this(context, data);
        this.isSimple = isSimple;
    }

    public int getCount() {
        // Also returns 0 once Destroy has cleared mContext, so the list stops asking for views.
        return superData != null && mContext != null ? superData.size() : 0;
    }

    public SuperData<TwitStatus> getItem(int position) {
        return superData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are just positions, which move when the filter or data changes.
        return false;
    }


    private View inflateView(int position) {
        int layout_id;
        int type = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (Tweetcaster.isTablet) {
            layout_id = getLayoutIdForTablet(type);
        } else {
            layout_id = getLayoutIdForPhone(type);
        }
        // Inflated without a parent, so the layout root's own layout params are not applied.
        return inflater.inflate(layout_id, null);
    }


    /**
     * In simple mode the tablet uses the simple layouts for all three row types; otherwise the
     * full tablet tweet layout with the shared loading and error layouts.
     */
    private int getLayoutIdForTablet(int type) {
        int result;
        if (isSimple) {
            result = R.layout.tablet_very_simple_twit_view0;
            if (type == TYPE_LOADING) {
                result = R.layout.simple_twit_view3;
            } else if (type == TYPE_ERROR) {
                result = R.layout.simple_twit_view4;
            }
        } else {
            result = R.layout.tablet_twit_view0;
            if (type == TYPE_LOADING) {
                result = R.layout.twit_view3;
            } else if (type == TYPE_ERROR) {
                result = R.layout.twit_view4;
            }
        }

        return result;
    }


    /**
     * Phones ignore isSimple and use the theme-supplied tweet layout for normal rows.
     */
    private int getLayoutIdForPhone(int type) {
        int result = tweetLayoutId;
        if (type == TYPE_LOADING) {
            result = R.layout.twit_view3;
        } else if (type == TYPE_ERROR) {
            result = R.layout.twit_view4;
        }

        return result;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views are inflated; a recycled view is reused because the view type count keeps
        // types apart.
        if (convertView == null) {
            convertView = inflateView(position);
        }

        // Any failure while binding one row is reported and the view is still returned, so one bad
        // tweet does not break the list.
        try {
            int vt = getItemViewType(position);
            if (vt == TYPE_NORMAL) {
                TwitStatus item = getItem(position).data;
                if (isSimple) {
                    String text_message = item.text;
                    TextView tx = (TextView) convertView.findViewById(R.id.twit_text);

                    SpannableStringBuilder spannable = Linkify.makeSpannableTablet(text_message, item.entities);
                    tx.setText(spannable, TextView.BufferType.SPANNABLE);
                    tx.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView tx2 = (TextView) convertView.findViewById(R.id.user_name);
                    tx2.setText(item.user.screen_name);

                    String ago_text = TimelineAdapter.getAge(mContext, item.created_at_long);
                    TextView tx3 = (TextView) convertView.findViewById(R.id.ago);
                    tx3.setText(ago_text);

                    //image
                    ImageView image = (ImageView) convertView.findViewById(R.id.twit_image);
                    image.setTag(item.user.screen_name);
                    image.setOnClickListener(twit_imageClickListener);

                    Tweetcaster.displayUserImage(TwitUser.getMediumPhoto(item.user.profile_image_url), mContext, image);
                } else {
                    // Tablets take fixed sizes from a shared table; phones scale the 15 and 12
                    // base sizes, e.g. a multiplier of 1.2 gives 18 and 14.4.
                    float fontSize15;
                    float fontSize12;
                    if (Tweetcaster.isTablet) {
                        fontSize15 = FirstActivity.FontSizes.get(15);
                        fontSize12 = FirstActivity.FontSizes.get(12);
                    } else {
                        fontSize15 = TimelineActivity.mFontSizeMultiplier * 15;
                        fontSize12 = TimelineActivity.mFontSizeMultiplier * 12;
                    }


                    String text_message = item.text;
                    TextView tx = (TextView) convertView.findViewById(R.id.twit_text);
                    tx.setTextSize(fontSize15);
                    SpannableStringBuilder spannable;
                    // Only tablets make links in the text clickable through LinkMovementMethod; on
                    // phones the spans are shown without this movement method.
                    if (Tweetcaster.isTablet) {
                        spannable = Linkify.makeSpannableTablet(text_message, item.entities);
                        tx.setText(spannable, TextView.BufferType.SPANNABLE);
                        tx.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        spannable = Linkify.makeSpannable(text_message, item.entities);
                        tx.setText(spannable, TextView.BufferType.SPANNABLE);
                    }

                    TextView tx2 = (TextView) convertView.findViewById(R.id.user_name);
                    tx2.setTextSize(fontSize12);
                    SpannableString user_name = new SpannableString(item.user.screen_name);
                    // The whole screen name is bolded, from index 0 to its length.
                    user_name.setSpan(new StyleSpan(Typeface.BOLD), 0, item.user.screen_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tx2.setText(user_name, TextView.BufferType.SPANNABLE);

                    String ago_text = TimelineAdapter.getAge(mContext, item.created_at_long);
                    TextView tx3 = (TextView) convertView.findViewById(R.id.ago);
                    tx3.setTextSize(fontSize12);
                    tx3.setText(ago_text);

                    String via_text = TimelineAdapter.cropVia(item.source, item.id);
                    TextView tx4 = (TextView) convertView.findViewById(R.id.via);
                    // Some layouts have no via view; the retweet text view is used in its place,
                    // and if neither exists the line is skipped.
                    if (tx4 == null) {
                        tx4 = (TextView) convertView.findViewById(R.id.retwit_text);
                    }
                    if (tx4 != null) {
                        tx4.setTextSize(fontSize12);
                        // An empty or null source clears the view so a recycled row does not keep
                        // the previous tweet's value.
                        if ((via_text == null) || (via_text.length() == 0)) {
                            tx4.setText("");
                        } else {
                            tx4.setText(new StringBuilder().append("via ").append(via_text).toString());
                        }
                    }

                    ImageView favorite_mark = (ImageView) convertView.findViewById(R.id.favorite_mark);
                    // Search results always hide the favorite mark.
                    favorite_mark.setVisibility(View.GONE);

                    View geo_view = convertView.findViewById(R.id.geo_mark);
                    if (geo_view != null) {
                        // The geo mark shows only when the tweet has coordinates, and is skipped
                        // in layouts without it.
                        if ((item.geo != null) && (item.geo.coordinates != null)) {
                            geo_view.setVisibility(View.VISIBLE);
                        } else {
                            geo_view.setVisibility(View.GONE);
                        }
                    }

                    //image
                    ImageView image = (ImageView) convertView.findViewById(R.id.twit_image);
                    // The screen name is stored on the image so the shared click listener knows
                    // which profile to open.
                    image.setTag(item.user.screen_name);
                    image.setOnClickListener(twit_imageClickListener);

                    Tweetcaster.displayUserImage(TwitUser.getMediumPhoto(item.user.profile_image_url), mContext, image);

                    LinearLayout thumbs_layout = (LinearLayout) convertView.findViewById(R.id.thumbs_layout);
                    if (Tweetcaster.isTablet) {
                        // With null text the thumbs and sites areas are left as the recycled view
                        // had them.
                        if (item.text != null) {
                            ArrayList<MediaInfo.ItemMedia> medias = Kernel.extractMediaUrls(item.text, item.entities, 2);
                            if ((medias != null) && (medias.size() > 0)) {
                                thumbnailsHelper.displayThumbs(item, medias, thumbs_layout);
                            } else {
                                thumbs_layout.setVisibility(View.GONE);
                            }

                            LinearLayout sites_layout = (LinearLayout) convertView.findViewById(R.id.sites_layout);

                            // Site previews appear only while the LINKS content filter is active;
                            // otherwise the area is hidden.
                            if (contentFilter == FilterHelper.ContentFilter.LINKS) {
                                ArrayList<MediaInfo.ItemMedia> links = Kernel.extractMediaUrls(item.text, item.entities, 3);
                                if (links != null && links.size() > 0) {
                                    thumbnailsHelper.displaySites(links, sites_layout);
                                } else {
                                    sites_layout.setVisibility(View.GONE);
                                }

                            } else {
                                sites_layout.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        thumbsHelper.displayThumbs(thumbs_layout, item);
                    }

                    if (Tweetcaster.isTablet) {
                        ImageView actions = (ImageView) convertView.findViewById(R.id.actions);
                        // The tweet is stored on the actions button for the popup menu listener.
                        actions.setTag(item);
                        actions.setOnClickListener(twit_actionsClickListener);
                    }
                }

            } else if (vt == TYPE_LOADING) {
                // Drawing the loading row is what starts fetching the next page, so scrolling to
                // the end loads more.
                mData.loadMore(mContext, null, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        }
        return convertView;

    }

    /**
     * Detaches from the data list and drops the activity; getCount then reports 0.
     */
    public void Destroy() {
        mContext = null;
        if (mData != null) {
            mData.removeEventsListener(twitEventListener);
        }
    }

    /**
     * Starts a reload in the data list and at once re-filters whatever it holds now; later results
     * arrive through the change listener.
     */
    public void refresh() {
        if (mData != null) {
            mData.refresh(mContext, null);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the filtered rows from the data list before telling the ListView, so a direct call
     * also reapplies the filters.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            superData = FilterHelper.doFilter(mData.fetchTweets(), contentFilter, stringFilter);
        }
        super.notifyDataSetChanged();
    }


    /**
     * Stores both filters and rebuilds the rows immediately.
     */
    public void setFilter(FilterHelper.ContentFilter contentFilter, String stringFilter) {
        this.contentFilter = contentFilter;
        this.stringFilter = stringFilter;
        notifyDataSetChanged();
    }

    /**
     * Change events are posted to the UI thread, since the adapter's list may be swapped only
     * there.
     */
    public class TwitEventListener extends BaseDataList.EventsListener {
        @Override
        public void onChange() {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    SearchAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Tablets open a profile popup anchored to the image; phones start the profile activity with
     * the screen name extra.
     */
    View.OnClickListener twit_imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Tweetcaster.isTablet) {
                ProfilePopupWindow window = new ProfilePopupWindow(
                        mContext, v, (String) v.getTag());
                window.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, AccountProfile.class);
                intent.putExtra("com.handmark.tweetcaster.screen_name", (String) v.getTag());
                mContext.startActivity(intent);
            }
        }
    };


    LinearLayout.LayoutParams inline_lp_site;


    /**
     * Opens the search actions popup for the tweet stored in the clicked view's tag.
     */
    private View.OnClickListener twit_actionsClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchTwitActionsPopupMenu popupMenu = new SearchTwitActionsPopupMenu(mContext, view,
                            (TwitStatus) view.getTag());
                    popupMenu.show();
                }
            };


    /**
     * Replaces the rows without notifying; the next notifyDataSetChanged re-filters from mData and
     * overwrites them if mData is set.
     */
    public void setData(ArrayList<SuperData<TwitStatus>> new_data) {
        this.superData = new_data;
    }


}
