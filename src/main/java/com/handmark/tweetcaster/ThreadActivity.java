/*
 * Shows a direct-message conversation between the current account and one other user, built from
 * the locally stored received and sent messages and listed oldest at the top. Intent extras carry
 * the other user's id and screen name, plus an optional account id that switches the current
 * session. create1 builds the views and compose controls; create then resolves the user, sets up
 * the toolbar delete action, subscribes to the session's two message lists and fills the list,
 * relying on the listView that create1 assigned. Each change event from either list rebuilds the
 * adapter on the UI thread. Sending goes through the current session, and tapping a row opens a
 * menu of URL, delete, profile and hashtag actions.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.composeTwit.ServicesHelper;
import com.handmark.tweetcaster.composeTwit.TwitText;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.dialogs.MenuDialog;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.TweetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

public class ThreadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TwitUser user;
	private TwitText twitText;

	private ListView listView;
	private EditText newMessageEditText;
	private TextView lengthTextView;
	private ImageButton sendButton;

	private ThreadAdapter adapter;

	private MessageDataList incomingMessages;
	private MessageDataList outcomingMessages;
	private ArrayList<TwitMessage> messages;

	private static final String EXTRA_NAME_USER_ID = "com.handmark.tweetcaster.user_id";
	private static final String EXTRA_NAME_USER_SCREENNAME = "com.handmark.tweetcaster.screenname";

	private static final String EXTRA_NAME_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";

	/**
	 * Unlike open, this also carries the account id, so create1 switches the current session to
	 * that account before the thread loads.
	 */
	public static Intent getOpenIntent(Context context, long accId, TwitUser user) {
		Intent i = new Intent(context, ThreadActivity.class);
		i.putExtra(EXTRA_NAME_ACCOUNT_ID, accId);
		i.putExtra(EXTRA_NAME_USER_SCREENNAME, user.screen_name);
		i.putExtra(EXTRA_NAME_USER_ID, user.id);
		return i;
	}

	public static void open(Context context, TwitUser user) {
		open(context, user.id, user.screen_name);
	}

	/**
	 * No account extra is set here, so create1 reads 0 and the current session stays as it is.
	 */
	public static void open(Context context, long id, String screen_name) {
		Intent i = new Intent(context, ThreadActivity.class);
		i.putExtra(EXTRA_NAME_USER_SCREENNAME, screen_name);
		i.putExtra(EXTRA_NAME_USER_ID, id);
		context.startActivity(i);
	}

	@Override
	public void create1(Bundle savedInstanceState) {
		setContentView(R.layout.messages_thread_activity);

		long account_id = getIntent().getLongExtra(EXTRA_NAME_ACCOUNT_ID, 0);

		// 0 is the default when the extra is missing and means keep the current session.
		if (account_id != 0) {
			Sessions.setCurrent(account_id);
		}

		listView = (ListView) findViewById(R.id.messages_list);
		listView.setOnItemClickListener(this);

		newMessageEditText = (EditText) findViewById(R.id.et_new_message);
		newMessageEditText.addTextChangedListener(newMessageWatcher);

		lengthTextView = (TextView) findViewById(R.id.length_text);
		sendButton = (ImageButton) findViewById(R.id.btn_send);

		sendButton.setOnClickListener(sendClickListener);
		disableSendButton(true);

		twitText = new TwitText(ServicesHelper.getCurrentShortenUrlService(this));
	}

	@Override
	public void create(Bundle savedInstanceState) {
		long user_id = getIntent().getLongExtra(EXTRA_NAME_USER_ID, 0);
		String screen_name = getIntent().getStringExtra(EXTRA_NAME_USER_SCREENNAME);

		// If the user is not in the database, a minimal user is built from the extras, so the name
		// is null and the title falls back to "@screen_name".
		user = DbHelper.fetchUser(user_id);
		if (user == null) {
			user = new TwitUser();
			user.id = user_id;
			user.screen_name = screen_name;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setTitle(user.name != null ? user.name : ("@" + user.screen_name));
		toolbar.setNavigationOnClickListener(new HomeOnClickListener(ThreadActivity.this));
		toolbar.inflateMenu(R.menu.messages_thread_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				boolean res = false;
				switch (menuItem.getItemId()) {
				case R.id.menu_delete:
					// Every message in the thread is removed through the session and from the
					// database, and then the activity closes.
					for (TwitMessage message : messages) {
						Sessions.getCurrent().removeMessage(message.id, ThreadActivity.this, false, null);
						DbHelper.deleteMessage(message.id);
					}
					ThreadActivity.this.finish();
					res = true;
					break;
				}
				return res;
			}
		});

		outcomingMessages = Sessions.getCurrent().messagesSent;
		incomingMessages = Sessions.getCurrent().messagesReceived;

		// The lists belong to the session and outlive this activity, which is why onDestroy
		// removes this listener again.
		outcomingMessages.addEventsListener(messageslistener);
		incomingMessages.addEventsListener(messageslistener);

		DbHelper.markMessagesAsRead(Sessions.getCurrent().getUser().id, user.id);

		this.incomingMessages.fireOnChange();

		if (Tweetcaster.hasMessagesUpdater()) {
			Tweetcaster.getMessagesUpdater().resetNotification();
		}

		createDataForAdapter();

	}

	/**
	 * getMessages returns newest first; reversing gives oldest first, so the newest message ends
	 * up at the bottom of the list. The adapter shares this same list instance, which is why
	 * deleting from messages in onItemClick changes what it shows.
	 */
	private void createDataForAdapter() {
		messages = getMessages(user.id);
		Collections.reverse(messages);
		adapter = new ThreadAdapter(this, messages);
		listView.setAdapter(adapter);
	}

	private final View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendMessage();
		}
	};

	private final TextWatcher newMessageWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The counter shows 140 minus the TwitText length, so a text of length 150 shows -10;
		// sending is blocked only by the check in sendMessage, not here.
		public void afterTextChanged(Editable s) {
			disableSendButton(s.length() == 0);
			twitText.setText(s.toString());
			lengthTextView.setText(String.valueOf(140 - twitText.length()));
		}
	};

	/**
	 * Received messages are kept only when this user sent them, and sent messages only when this
	 * user received them. With no current session the result is an empty list.
	 */
	private ArrayList<TwitMessage> getMessages(long user_id) {
		ArrayList<TwitMessage> res = new ArrayList<TwitMessage>();
		if (Sessions.getCurrent() != null) {
			long account_id = Sessions.getCurrent().getUser().id;
			ArrayList<TwitMessage> messages = DbHelper.fetchMessageList(account_id, true);
			for (TwitMessage m : messages) {
				if (m.sender_id == user_id)
					res.add(m);
			}

			ArrayList<TwitMessage> messages_sent = DbHelper.fetchMessageList(account_id, false);
			for (TwitMessage m : messages_sent) {
				if (m.recipient_id == user_id)
					res.add(m);
			}

			// sort received and sent messages together by creation date
			ArrayList<TwitMessage> x = new ArrayList<TwitMessage>(res);
			Collections.sort(x, new Comparator<TwitMessage>() {
				@Override
				public int compare(TwitMessage a, TwitMessage b) {
					return new Date(a.created_at).compareTo(new Date(b.created_at));
				}
			});
			// The sort puts the oldest first; reversing makes the result newest first.
			Collections.reverse(x);
			res = x;
		}
		return res;
	}

	private final BaseDataList.EventsListener messageslistener = new BaseDataList.EventsListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayNewData();
				}
			});
		}
	};

	/**
	 * A fresh adapter is built from the database each time instead of updating the old one in
	 * place.
	 */
	public void displayNewData() {
		createDataForAdapter();

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Both null checks cover a destroy that happens before create has subscribed to the lists.
		if (incomingMessages != null) {
			incomingMessages.removeEventsListener(messageslistener);
		}
		if (outcomingMessages != null) {
			outcomingMessages.removeEventsListener(messageslistener);
		}
		if (adapter != null) {
			// Drops the adapter's reference to this activity.
			adapter.destroy();
		}
		listView.setAdapter(null);
		super.onDestroy();
	}

	protected void sendMessage() {
		String new_text = newMessageEditText.getText().toString();
		twitText.setText(new_text);
		// Over 140 only shows a message, and the text stays in the field for editing.
		if (twitText.length() > 140) {
			Toast.makeText(getApplicationContext(), (R.string.label_message_must_be_140), Toast.LENGTH_LONG).show();
		}
		else {
			Session.SessionCallback<Void> callback = new Session.SessionCallback<Void>() {

				@Override
				public void ready(final Session.SessionResult<Void> result) {
					// The callback can run after the user has left the screen; once the activity
					// is finishing, the views are not touched.
					if (isFinishing()) {
						return;
					}

					final boolean success = result.success;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							disableCompose(false);
							if (success) {
								// Clearing the field fires newMessageWatcher with empty text,
								// which disables the send button again. On failure the text is
								// kept and the button is re-enabled so the user can retry.
								clearCompose();
							}
							else {
								disableSendButton(false);
							}
						}
					});
				}
			};

			// Both controls are disabled before the request so the same text cannot be sent twice
			// while it is in flight.
			disableCompose(true);
			disableSendButton(true);
			Sessions.getCurrent().newMessage(new_text, user.screen_name, this, callback);
		}
	}

	private void disableCompose(boolean disable) {
		newMessageEditText.setEnabled(!disable);
	}

	private void disableSendButton(boolean disable) {
		sendButton.setEnabled(!disable);
	}

	private void clearCompose() {
		newMessageEditText.setText("");
	}

	/**
	 * The fixed command codes stay below 100, so onItemSelected can tell them apart from URL
	 * items.
	 */
	private static final int DELETE_COMMAND = 0;
	private static final int PROFILES_COMMAND = 1;
	private static final int PROFILE_COMMAND = 2;
	private static final int TRENDS_COMMAND = 3;
	private static final int TREND_COMMAND = 4;

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		final TwitMessage message = messages.get(position);
		final ArrayList<String> profiles = TweetHelper.getMentions(message);
		// The account's own screen name is dropped so the menu only offers the other people
		// mentioned.
		profiles.remove(Sessions.getCurrent().getUser().screen_name);
		final ArrayList<String> trends = TweetHelper.getHashtags(message);
		final ArrayList<TwitStatus.TwitUrl> urls = message.getUniqieUrls();

		ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();
		// url items use codes starting at 100, offset by the url index
		for (int i = 0; i < urls.size(); i++) {
			// URL items get code index + 100, so the third URL gets 102 and onItemSelected maps it
			// back to urls.get(2).
			menuItems.add(new MenuItemDetails(urls.get(i).display_url, R.drawable.dialog_icon_url, i + 100));
		}
		menuItems.add(new MenuItemDetails(R.string.title_delete, R.drawable.dialog_icon_delete, DELETE_COMMAND));
		// One mention gets a direct profile item; two or more get a single item that opens a
		// selection menu. Hashtags below follow the same rule.
		if (profiles.size() == 1) {
			menuItems.add(new MenuItemDetails(getText(R.string.title_profile) + " " + profiles.get(0),
					R.drawable.dialog_icon_friends, PROFILE_COMMAND));
		} else if (profiles.size() > 1) {
			menuItems.add(new MenuItemDetails(R.string.profiles, R.drawable.dialog_icon_friends, PROFILES_COMMAND));
		}
		if (trends.size() == 1) {
			menuItems.add(new MenuItemDetails(trends.get(0), R.drawable.dialog_icon_trends, TREND_COMMAND));
		} else if (trends.size() > 1) {
			menuItems.add(new MenuItemDetails(R.string.item_trends, R.drawable.dialog_icon_trends, TRENDS_COMMAND));
		}

		new MenuDialog.Builder(this).setTitle(R.string.title_message_options).setItems(menuItems)
				.setOnItemSelectedListener(new MenuDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(MenuItemDetails item) {
						int code = item.code;
						if (code >= 100) {
							TweetUrlActionsHelper.urlSelected(ThreadActivity.this, message, urls.get(code - 100).expanded_url);
							return;
						}
						switch (code) {
						case DELETE_COMMAND:
							// The row is removed from the shared list and redrawn first, and then
							// the message is removed through the session and deleted from the
							// database.
							messages.remove(message);
							adapter.notifyDataSetChanged();
							Sessions.getCurrent().removeMessage(message.id, ThreadActivity.this, true, null);
							DbHelper.deleteMessage(message.id);
							break;
						case PROFILES_COMMAND:
							TweetProfilesActionsHelper.showSelectProfileMenu(ThreadActivity.this, profiles);
							break;
						case PROFILE_COMMAND:
							TweetProfilesActionsHelper.openProfile(ThreadActivity.this, profiles.get(0));
							break;
						case TRENDS_COMMAND:
							TweetHashtagsActionsHelper.showSelectHashtagMenu(ThreadActivity.this, trends);
							break;
						case TREND_COMMAND:
							TweetHashtagsActionsHelper.openHashtag(ThreadActivity.this, trends.get(0));
							break;
						}
					}
				}).show();
	}

}
