/*
 * List adapter for conversation summaries, each row showing the other user, the latest message
 * text, its age and an unread marker. viewType picks the row layout: phone rows use a themed
 * layout with a bold handle and a bullet for unread threads, while tablet rows add a full name, an
 * unread count and an actions button. One shared click listener serves the avatar and actions
 * button and reads row data from view tags set in getNormalView: the screen name on the avatar and
 * the user id on the actions button. Choosing delete stores that id in userIdForDelete until the
 * confirm dialog answers through onResult, which removes the thread's messages.
 */
package com.handmark.tweetcaster;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.sessions.TwitMessagesThread;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.utils.DateHelper;
import com.handmark.tweetcaster.utils.TweetHelper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

public class MessagesThreadsAdapter extends BaseDataListItemsAdapter implements OnResultListener {

    /**
     * Caches row lookups; fullName, newsCount and actionsButton stay null in phone mode.
     */
    private static class ViewHolder {
        public TextView screenName;
        public TextView fullName;
        public TextView text;
        public TextView date;
        public ImageView avatar;
        public TextView newsCount;
        public View actionsButton;
    }

    /**
     * Written when delete is chosen and read in onResult; a later choice overwrites an earlier
     * one.
     */
    private long userIdForDelete;

    /**
     * Handles both the actions button and the avatar, told apart by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.actions) {
                final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.inflate(R.menu.messages_thread_item);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                // The tag is the long user id set in getNormalView, boxed as Long.
                                userIdForDelete = (Long) v.getTag();
                                ConfirmDialogFragment.show(getActivity(), CONFIRM_DELETE,
                                        R.string.delete_conversation, R.string.delete_conversation_confirm_message);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            } else if (v.getId() == R.id.twit_image) {
                // Tablet shows the profile in a popup anchored to the avatar; other view types
                // open the profile activity.
                if (viewType == TABLET) {
                    new ProfilePopupWindow(getActivity(), v, (String) v.getTag()).show();
                } else {
                    getActivity().startActivity(ProfileActivity.getOpenIntent(getActivity(), (String) v.getTag()));
                }
            }
        }
    };

    /**
     * Confirm dialog tag checked in onResult.
     */
    private static final String CONFIRM_DELETE = "confirm_delete";
    private final int tweetLayoutId;

    /**
     * Values for viewType; any value other than TABLET takes the phone paths below.
     */
    public static final int PHONE = 10;
    public static final int TABLET = 20;

    private final int viewType;

    public MessagesThreadsAdapter(final FragmentActivity activity, final int viewType) {
        super(activity);

        this.viewType = viewType;

        setEmptyText(getActivity().getString(R.string.title_no_messages));

        // Phone row layout comes from a theme attribute read by index, 0 when unset; the
        // TypedArray is recycled once read.
        final TypedArray tarray = activity.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.tweetcaster);
        tweetLayoutId = tarray.getResourceId(33, 0);
        tarray.recycle();
    }

    @Override
    protected long getNormalItemId(final int position) {
        final DataListItem item = getItem(position);
        return item instanceof DataListItem.MessagesThread
                ? ((DataListItem.MessagesThread) item).messagesThread.latestMessage.id : 0;
    }

    @Override
    protected int getNormalViewTypeCount() {
        return 1;
    }

    /**
     * Every normal row uses the same type, consistent with the count of one above.
     */
    @Override
    protected int getNormalItemViewType(final int position) {
        return 3;
    }

    @Override
    protected boolean isNormalViewEnabled(final int position) {
        return true;
    }

    @Override
    protected View getNormalView(final int position, View convertView, final ViewGroup parent) {
        // Inflates and wires listeners only for a new row; recycled rows keep their holder and
        // listeners, and only data is rebound below.
        if (convertView == null) {
            final ViewHolder viewHolder = new ViewHolder();

            convertView = getActivity().getLayoutInflater().inflate(
                    viewType == TABLET ? R.layout.tablet_message_user_view : tweetLayoutId,
                    parent, false);

            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.twit_image);
            viewHolder.avatar.setOnClickListener(clickListener);
            // Phone rows put the handle in user_name; tablet rows use user_login and keep
            // user_name for the full name.
            viewHolder.screenName = (TextView) convertView.findViewById(viewType == TABLET ? R.id.user_login
                    : R.id.user_name);
            viewHolder.fullName = viewType == TABLET ? (TextView) convertView.findViewById(R.id.user_name) : null;
            viewHolder.text = (TextView) convertView.findViewById(viewType == TABLET ? R.id.user_text : R.id.twit_text);
            viewHolder.date = (TextView) convertView.findViewById(R.id.ago);
            viewHolder.newsCount = viewType == TABLET ? (TextView) convertView.findViewById(R.id.new_count) : null;
            viewHolder.actionsButton = viewType == TABLET ? convertView.findViewById(R.id.actions) : null;
            if (viewHolder.actionsButton != null) {
                viewHolder.actionsButton.setOnClickListener(clickListener);
            }

            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final DataListItem item = getItem(position);
        if (item instanceof DataListItem.MessagesThread) {
            final TwitMessagesThread messagesThread = ((DataListItem.MessagesThread) item).messagesThread;

            // Sizes are reapplied on every bind, so recycled rows pick up changed font
            // preferences.
            if (viewHolder.fullName != null) {
                viewHolder.fullName.setTextSize(AppPreferences.getTabletFontSizeExtraLarge());
            }
            // Phone sizes are base values times the multiplier; with 1.5 the handle and date
            // become 18 and the text 22.5.
            viewHolder.screenName.setTextSize(viewType == TABLET ? AppPreferences.getTabletFontSizeLarge()
                    : 12 * AppPreferences.getFontSizeMultiplier());
            viewHolder.text.setTextSize(viewType == TABLET ? AppPreferences.getTabletFontSizeLarge()
                    : 15 * AppPreferences.getFontSizeMultiplier());
            viewHolder.date.setTextSize(viewType == TABLET ? AppPreferences.getTabletFontSizeMedium2()
                    : 12 * AppPreferences.getFontSizeMultiplier());

            if (viewType == TABLET) {
                viewHolder.fullName.setText(messagesThread.user.name);
                viewHolder.screenName.setText("@" + messagesThread.user.screen_name);
            } else {
                // The span covers "@" plus the screen name, so for "bob" characters 0 to 3 are
                // bold and the unread bullet stays plain.
                SpannableString userAndNewsString = new SpannableString("@" + messagesThread.user.screen_name
                        + (messagesThread.unreadedCount > 0 ? "   \u25cf" : ""));
                userAndNewsString.setSpan(new StyleSpan(Typeface.BOLD), 0, messagesThread.user.screen_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.screenName.setText(userAndNewsString, TextView.BufferType.SPANNABLE);
            }

            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(messagesThread.user), viewHolder.avatar);
            viewHolder.avatar.setTag(messagesThread.user.screen_name);
            viewHolder.text.setText(TweetHelper.getSpannableText(messagesThread.latestMessage), TextView.BufferType.SPANNABLE);

            // Links in the message text are clickable only in tablet rows.
            if (viewType == TABLET) {
                viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }

            viewHolder.date.setText(DateHelper.getAge(messagesThread.latestMessage.created_at));
            if (viewHolder.actionsButton != null) {
                // The actions button's tag carries the user id that the delete menu reads.
                viewHolder.actionsButton.setTag(messagesThread.user.id);
            }

            if (viewHolder.newsCount != null) {
                // The count is always set but shown only when above zero.
                viewHolder.newsCount.setText(String.valueOf(messagesThread.unreadedCount));
                ViewHelper.setVisibleOrGone(viewHolder.newsCount, messagesThread.unreadedCount > 0);
            }
        }
        return convertView;
    }

    @Override
    public void onResult(final String tag, final boolean result, final Object... resultData) {
        if (tag.equals(CONFIRM_DELETE) && result) {
            // Deletes every message in the chosen user's thread in the current session; an error
            // is shown unless the activity is closing.
            Sessions.getCurrent().removeMessages(
                    Sessions.getCurrent().messages.fetchMessagesThread(userIdForDelete), new OnReadyListener<Void>() {

                        @Override
                        public void onReady(final Void result, final TwitException error) {
                            if (!getActivity().isFinishing() && error != null) {
                                AlertDialogFragment.showError(getActivity(), error);
                            }
                        }
                    });
        }
    }

}
