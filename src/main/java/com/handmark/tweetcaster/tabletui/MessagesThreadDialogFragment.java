/*
 * Shows one direct-message conversation with a single user in a dialog and lets the user reply or
 * delete messages. newInstance stores the user id and screen name as arguments, and onCreate reads
 * them back, subscribes to the session's sent and received lists, marks the thread read and fills
 * the adapter. Each list change rebuilds the merged, oldest-first data on the UI thread until
 * onDismiss unsubscribes. The composed text is measured by TwitText against a 140 limit, and
 * sending locks the input until the session callback reports.
 */
package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.composeTwit.ServicesHelper;
import com.handmark.tweetcaster.composeTwit.TwitText;
import com.handmark.tweetcaster.db.BaseDataList;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.db.MessageDataList;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@TargetApi(11)
public class MessagesThreadDialogFragment extends DialogFragment {
	/**
	 * Argument keys written by newInstance and read in onCreate.
	 */
	private static final String BUNDLE_KEY_USER_ID = "user_id";
	private static final String BUNDLE_KEY_USER_SCREEN_NAME = "screen_name";

	private MessagesAdapter adapter;
	private MessageDataList outcomingMessages;
	private MessageDataList incomingMessages;
	private long userId;
	private String userName;
	private TwitText twitText;
	private TextView lengthLabel;
	private EditText editText;
	private View sendButton;

	/**
	 * The framework re-creates fragments through this no-argument constructor, so all state must
	 * travel in the arguments bundle.
	 */
	public MessagesThreadDialogFragment() {
	}

	public static MessagesThreadDialogFragment newInstance(long userId, String userScreenName) {
		MessagesThreadDialogFragment newFragment = new MessagesThreadDialogFragment();
		Bundle args = new Bundle();
		args.putLong(BUNDLE_KEY_USER_ID, userId);
		args.putString(BUNDLE_KEY_USER_SCREEN_NAME, userScreenName);
		newFragment.setArguments(args);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing id yields 0.
		this.userId = getArguments().getLong(BUNDLE_KEY_USER_ID, 0);
		this.userName = getArguments().getString(BUNDLE_KEY_USER_SCREEN_NAME);
		// The current account's id lets the adapter show this account's own messages with the "my
		// message" layout.
		this.adapter = new MessagesAdapter(getActivity(), Sessions.getCurrent().getUser().id);
		this.outcomingMessages = Sessions.getCurrent().messagesSent;
		this.incomingMessages = Sessions.getCurrent().messagesReceived;
		// The same listener is registered on both lists here and removed from both in onDismiss.
		this.outcomingMessages.addEventsListener(messageslistener);
		this.incomingMessages.addEventsListener(messageslistener);
		long accountId = Sessions.getCurrent().getUser().id;
		// Messages are marked read in the database first. fireOnChange then notifies listeners of
		// the received list, including this fragment's, so views showing unread state refresh.
		DbHelper.markMessagesAsRead(accountId, userId);
		this.incomingMessages.fireOnChange();
		if(Tweetcaster.hasMessagesUpdater()) {
			Tweetcaster.getMessagesUpdater().resetNotification();
		}

		// Initial fill happens synchronously here, before any change event arrives.
		createDataForAdapter();
	}

	private BaseDataList.EventsListener messageslistener = new BaseDataList.EventsListener() {

		@Override
		public void onChange(boolean isAfterStreaming) {
			// Events can arrive after the fragment is detached (no activity) or off the UI thread,
			// so the rebuild is skipped or posted to the UI thread.
			if(getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createDataForAdapter();
					}
				});
			}
		}
	};

	private void createDataForAdapter() {
		ArrayList<TwitMessage> messages = getMessages();
		adapter.setData(messages);
	}

	private ArrayList<TwitMessage> getMessages() {
		ArrayList<TwitMessage> res = new ArrayList<TwitMessage>();
		// Only sent messages addressed to this user and received messages from this user are kept.
		// Entries without a twit are skipped.
		ArrayList<MessageDataList.MessageData> out = outcomingMessages.fetchMessages();
		for (MessageDataList.MessageData messageData: out) {
			if ((messageData.twit != null) && (messageData.twit.recipient_id == userId)) {
				res.add(messageData.twit);
			}
		}
		ArrayList<MessageDataList.MessageData> in = incomingMessages.fetchMessages();
		for (MessageDataList.MessageData messageData: in) {
			if ((messageData.twit != null) && (messageData.twit.sender_id == userId)) {
				res.add(messageData.twit);
			}
		}
		return sortList(res);
	}

	/**
	 * Orders oldest first by created_at. Messages with the same timestamp are all kept.
	 */
	private ArrayList<TwitMessage> sortList(ArrayList<TwitMessage> list) {
		// Sorting a copy leaves the argument untouched. Collections.sort is stable, so on equal
		// timestamps sent messages stay ahead of received ones, the order getMessages added them
		// in.
		ArrayList<TwitMessage> result = new ArrayList<TwitMessage>(list);
		Collections.sort(result, new Comparator<TwitMessage>() {
			@Override
			public int compare(TwitMessage a, TwitMessage b) {
				// Wrapping in Date gives the same order as comparing the raw millisecond values.
				return new Date(a.created_at).compareTo(new Date(b.created_at));
			}
		});
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is embedded rather than shown as a dialog, hence the
		// checks here and below.
		if(getDialog() != null) {
			getDialog().setTitle("@" + userName);
		}
		View thisView = inflater.inflate(R.layout.tablet_messages_thread_dialog_fragment, container, false);

		ListView list = (ListView) thisView.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The message is read at click time and captured, so the delete action acts on it
				// even if the list changes before the menu item is tapped.
				final TwitMessage message = adapter.getItem(position);
				PopupMenu pMenu = new PopupMenu(getActivity(), view);
				pMenu.getMenu().add(R.string.title_delete);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The adapter is updated first so the row disappears at once. Removal from
						// the session and from the database follows.
						adapter.deleteItem(message);
						Sessions.getCurrent().removeMessage(message.id, getActivity(), true, null);
						DbHelper.deleteMessage(message.id);
						return true;
					}
				});
				pMenu.show();
			}
		});


		twitText = new TwitText(ServicesHelper.getCurrentShortenUrlService(getActivity()));
		sendButton = thisView.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		lengthLabel = (TextView) thisView.findViewById(R.id.length_text);
		// Matches the 140 remaining characters of the empty input before the first text change.
		lengthLabel.setText("140");

		editText = (EditText) thisView.findViewById(R.id.et_new_message);
		editText.addTextChangedListener(watcher);
		if(getDialog() != null) {
			// The soft keyboard stays hidden when the dialog opens until the user taps the input.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		return thisView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Without removal, both lists would keep calling into a dismissed fragment and rebuilding
		// its adapter.
		this.outcomingMessages.removeEventsListener(messageslistener);
		this.incomingMessages.removeEventsListener(messageslistener);
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only emptiness disables sending; over-length text is caught in sendMessage.
			sendButton.setEnabled(s.length() != 0);
			twitText.setText(s.toString());
			// The remaining count uses TwitText's length rather than the EditText's. For example,
			// a length of 150 shows -10.
			lengthLabel.setText(String.valueOf(140 - twitText.length()));
		}
	};

	protected void sendMessage() {
		String new_text = editText.getText().toString();
		// The limit is checked again here because the send button stays enabled for any non-empty
		// text.
		twitText.setText(new_text);
		if (twitText.length() > 140) {
			Toast.makeText(getActivity().getApplicationContext(), R.string.label_message_must_be_140, Toast.LENGTH_LONG).show();
			return;
		}

		Session.SessionCallback<Void> res = new Session.SessionCallback<Void>() {
			@Override
			public void ready(final Session.SessionResult<Void> result) {
				final boolean success = result.success;
				// The result can arrive after the activity is gone or finishing; nothing is
				// updated then.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success, clearing the text fires the watcher, which disables the send
						// button again. On failure the text is kept and the button re-enabled for
						// a retry.
						editText.setEnabled(true);
						if (success) {
							editText.setText("");
						} else {
							sendButton.setEnabled(true);
						}
					}
				});
			}
		};

		// disable input until the send result arrives
		editText.setEnabled(false);
		sendButton.setEnabled(false);
		// The recipient is identified by screen name, not by userId.
		Sessions.getCurrent().newMessage(new_text, userName, getActivity(), res);
	}
}
