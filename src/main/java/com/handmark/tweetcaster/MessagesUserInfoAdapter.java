/*
 * Shows one row per direct-message conversation, in a tablet layout with full name, handle, latest
 * message, age, unread badge and an actions menu, or in a phone layout taken from the theme. Each
 * item is a DataListItem.MessagesThreadInfo, and getNormalView reuses a row or builds one with its
 * ViewHolder through inflateView. It then fills the row with setDataToView or
 * setDataToViewForPhone, according to the viewType fixed in the constructor. Rows pass data to the
 * shared listeners through view tags: the avatar carries the screen name, and the tablet actions
 * button carries the thread.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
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

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.datalists.BaseDataListItemsAdapter;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.tabletui.ProfilePopupWindow;
import com.handmark.twitapi.TwitMessage;
import com.handmark.utils.DateHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;
import com.handmark.utils.ViewHelper;

public class MessagesUserInfoAdapter extends BaseDataListItemsAdapter {
	
	/**
	 * Values for viewType; any value other than TABLET takes the phone path in every branch below.
	 */
	public static final int PHONE = 10;
	public static final int TABLET = 20;

	/**
	 * Caches a row's child views so rebinding skips findViewById; the phone layout leaves
	 * fullName, newsCount and actionsButton null, so only the tablet binder may touch them.
	 */
	private static class ViewHolder {
		
		public ImageView avatar;
		public TextView fullName;
		public TextView screenName;
		public TextView text;
		public TextView date;
		public TextView newsCount;
		public View actionsButton;
	}
	
	/**
	 * One instance serves every row: it reads the screen name that the binders store on the
	 * avatar, then shows a profile popup anchored at the avatar on tablet, or starts
	 * ProfileActivity with the name as an extra.
	 */
	private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			if (viewType == TABLET) {
				ProfilePopupWindow window = new ProfilePopupWindow(getActivity(), v, (String)v.getTag());
	            window.show();
			} else {				
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProfileActivity.class);
				intent.putExtra("com.handmark.tweetcaster.screen_name", (String)v.getTag());
				getActivity().startActivity(intent);
			}
		}
		
	};
	
	/**
	 * Only tablet rows attach this; the thread comes from the button's tag, which setDataToView
	 * refreshes on every bind, so a recycled row acts on the conversation it currently shows.
	 */
	private final View.OnClickListener actionsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final MessagesUserInfo info = (MessagesUserInfo) v.getTag();
			PopupMenu menu = new PopupMenu(getActivity(), v);
			menu.inflate(R.menu.tablet_messages_thread);
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_delete:		
						new ConfirmDialog.Builder(getActivity()).
								setTitle(R.string.delete_conversation).
								setIcon(R.drawable.dialog_icon_delete).
								setMessage(R.string.delete_conversation_confirm_message).
								setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
							
							@Override
							public void onConfirm() {
								// The thread is read from the button's tag when the menu opened,
								// not when the user confirms. All messages of that conversation are
								// removed.
								Sessions.getCurrent().removeMessages(info.getMessages(), 
										new ErrorMachiningOnReadyListener<>(getActivity()));
							}
						}).show();
						break;

					default:
						break;
					}
					// True is returned for every item, handled or not, so the menu treats each
					// click as consumed.
					return true;
				}
			});
			menu.show();
		}
		
	};
	
	private final int viewType;
	private final int tweetLayoutId;
	
	/**
	 * viewType is expected to be PHONE or TABLET and stays fixed for the adapter's life.
	 */
	public MessagesUserInfoAdapter(Activity activity, int viewType) {
		super(activity);
		this.viewType = viewType;
		setEmptyText(getActivity().getString(R.string.title_no_messages));
		// The phone row layout is read from the activity theme at index 0 of the tweets styleable;
		// a theme without it leaves tweetLayoutId at 0.
		TypedArray tarray = activity.obtainStyledAttributes(com.handmark.tweetcaster.dev.R.styleable.com_handmark_tweetcaster_tweets);
		this.tweetLayoutId = tarray.getResourceId(0, 0);
		// The TypedArray must be recycled only after the id has been read from it.
		tarray.recycle();
	}
	
	@Override
	protected long getNormalItemId(int position) {
		// The row id is the id of the thread's latest message, so a new message in a thread gives
		// its row a new id.
		return 	((DataListItem.MessagesThreadInfo) getItem(position)).getThreadInfo().getLatestMessage().id;
	}

	@Override
	protected int getNormalItemViewType(int position) {
		// Every row of one adapter uses the same layout kind, because viewType never changes, so
		// one constant type is enough for recycling.
		return 3;
	}

	@Override
	protected int getNormalViewTypeCount() {
		return 1;
	}

	@Override
	protected View getNormalView(int position, View convertView, ViewGroup parent) {
		// A recycled view already holds its ViewHolder tag from inflateView, built for the same
		// viewType.
		if (convertView == null) {
			convertView = inflateView(parent);  
		}
		if (viewType == TABLET) {			
			setDataToView(((DataListItem.MessagesThreadInfo) getItem(position)).getThreadInfo(), (ViewHolder) convertView.getTag());
		} else {
			setDataToViewForPhone(((DataListItem.MessagesThreadInfo) getItem(position)).getThreadInfo(), (ViewHolder) convertView.getTag());
		}
		return convertView;
	}

	@Override
	protected boolean isNormalViewEnabled(int position) {
		return true;
	}

	/**
	 * Listeners are attached once here, when the row is created, and not on each bind; the holder
	 * is stored as the view's tag for getNormalView.
	 */
	private View inflateView(ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		View v;
		if (viewType == TABLET) {
			v = getActivity().getLayoutInflater().inflate(R.layout.tablet_message_user_view, parent, false);
			vh.avatar = (ImageView) v.findViewById(R.id.twit_image);
			vh.avatar.setOnClickListener(avatarClickListener);
			vh.fullName = (TextView) v.findViewById(R.id.user_name);
			vh.screenName = (TextView) v.findViewById(R.id.user_login);
			vh.text = (TextView) v.findViewById(R.id.user_text);
			vh.date = (TextView) v.findViewById(R.id.ago);
			vh.actionsButton = v.findViewById(R.id.actions);
			vh.actionsButton.setOnClickListener(actionsClickListener);		
			vh.newsCount = (TextView) v.findViewById(R.id.new_count);
		} else {
			v = getActivity().getLayoutInflater().inflate(tweetLayoutId, parent, false);
			vh.avatar = (ImageView) v.findViewById(R.id.twit_image);
			vh.avatar.setOnClickListener(avatarClickListener);
			// On phone the screenName holder points at the user_name view, which later shows the
			// bold handle with an unread marker.
			vh.screenName = (TextView) v.findViewById(R.id.user_name);
			vh.text = (TextView) v.findViewById(R.id.twit_text);
			vh.date = (TextView) v.findViewById(R.id.ago);
		}
		v.setTag(vh);			
		return v;
	}
	
	private void setDataToView(MessagesUserInfo item, ViewHolder viewHolder) {
		// Font sizes are applied again on every bind, so preference changes also reach recycled
		// rows.
		viewHolder.fullName.setTextSize(AppPreferences.getTabletFontSizeExtraLarge());
		viewHolder.screenName.setTextSize(AppPreferences.getTabletFontSizeLarge());
		viewHolder.text.setTextSize(AppPreferences.getTabletFontSizeLarge());
		viewHolder.date.setTextSize(AppPreferences.getTabletFontSizeMedium2());
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item.getUser()), viewHolder.avatar);
		viewHolder.avatar.setTag(item.getUser().screen_name);
		viewHolder.fullName.setText(item.getUser().name);
		viewHolder.screenName.setText("@" + item.getUser().screen_name);
		TwitMessage message = item.getLatestMessage();
		viewHolder.text.setText(TweetHelper.getSpannableText(message), TextView.BufferType.SPANNABLE);
		// LinkMovementMethod makes the links in the spannable text clickable; the phone binder
		// does not set it.
		viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
		viewHolder.date.setText(DateHelper.getAge(message.created_at));
		viewHolder.actionsButton.setTag(item);
		final int newCount = item.getNewCount();
		viewHolder.newsCount.setText(String.valueOf(newCount));
		// For example, newCount 0 hides the badge, and 3 shows "3".
		ViewHelper.setVisibleOrGone(viewHolder.newsCount, newCount > 0);
	}
	
	private void setDataToViewForPhone(MessagesUserInfo item, ViewHolder viewHolder) {
		// Base sizes 12, 15 and 12 scale with the preference multiplier; a multiplier of 1.5 gives
		// 18 for the message text.
		viewHolder.screenName.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
		viewHolder.text.setTextSize(15 * AppPreferences.getFontSizeMultiplier());
		viewHolder.date.setTextSize(12 * AppPreferences.getFontSizeMultiplier());
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(item.getUser()), viewHolder.avatar);
		viewHolder.avatar.setTag(item.getUser().screen_name);
		viewHolder.screenName.setText(getSpannableUserNameAndNews(item), TextView.BufferType.SPANNABLE);
		TwitMessage message = item.getLatestMessage();
		viewHolder.text.setText(TweetHelper.getSpannableText(message), TextView.BufferType.SPANNABLE);
		viewHolder.date.setText(DateHelper.getAge(message.created_at));
	}
	
	/**
	 * Unread threads get three spaces and a filled circle after the handle, in place of the
	 * tablet's numeric badge.
	 */
	private SpannableString getSpannableUserNameAndNews(MessagesUserInfo item) {
		SpannableString ss;
		if (item.getNewCount() > 0) {
			ss = new SpannableString("@" + item.getUser().screen_name + "   \u25CF");
		} else {
			ss = new SpannableString("@" + item.getUser().screen_name);
		}
		// The bold span covers the "@" and the name only: for "bob" it spans 0 to 4, so the marker
		// stays regular weight.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, item.getUser().screen_name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

}
