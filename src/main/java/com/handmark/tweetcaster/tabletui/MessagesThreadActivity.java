/*
 * Shows the direct-message conversation with one user on the tablet layout and lets the user send
 * a reply, delete one message from a popup, or delete the whole thread after a confirmation
 * dialog. The static factories put the other user's id and screen name, and optionally an account
 * id, into the launch intent, and onCreate reads them back. onResume rebinds the change listener
 * to the current session's message list and refreshes the view. The listener fetches the thread
 * for userId, hands it to the adapter and marks unread incoming messages as read.
 */
package com.handmark.tweetcaster.tabletui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.AlertDialogFragment;
import com.handmark.tweetcaster.ConfirmDialogFragment;
import com.handmark.tweetcaster.MessagesAdapter;
import com.handmark.tweetcaster.OnResultListener;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.SessionedActivity;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.sessions.MessagesDataList;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitUser;

import java.util.ArrayList;

public class MessagesThreadActivity extends SessionedActivity implements OnResultListener {

	private static final String EXTRA_ID = "com.handmark.tweetcaster.id";

	private static final String EXTRA_NAME_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";

	private static final String EXTRA_SCREEN_NAME = "com.handmark.tweetcaster.screen_name";
	
	private static final String CONFIRM_DELETE_THREAD = "delete_thread";

	/**
	 * Adds the account id, so onCreate switches the current session to that account before the
	 * thread is shown.
	 */
	public static Intent getOpenIntent(Context context, long accId,
			TwitUser user) {
		return new Intent(context, MessagesThreadActivity.class)
			.putExtra(EXTRA_NAME_ACCOUNT_ID, accId)
			.putExtra(EXTRA_SCREEN_NAME, user.screen_name)
			.putExtra(EXTRA_ID, user.id);
	}

	public static Intent getOpenIntent(Context context, TwitUser user) {
		return getOpenIntent(context, user.id, user.screen_name);
	}

	/**
	 * Adds no account extra, so onCreate reads the default 0 and keeps the current session.
	 */
	public static Intent getOpenIntent(Context context, final long id, final String screenName) {
		return new Intent(context, MessagesThreadActivity.class)
			.putExtra(EXTRA_SCREEN_NAME, screenName)
			.putExtra(EXTRA_ID, id);
	}

	/**
	 * Id of the other party in the conversation, or 0 if the intent carried no id extra.
	 */
	private long userId;

	private MessagesAdapter adapter;

	private MessagesDataList dataList;

	private EditText editText;

	private View sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.tablet_messages_thread_activity);

		// Update current session if differ
		final long accId = getIntent().getLongExtra(EXTRA_NAME_ACCOUNT_ID, 0);
		// A value of 0 means the extra was absent, so the current session is left as it is.
		if (accId != 0) {
			Sessions.setCurrent(accId);
		}

		userId = getIntent().getLongExtra(EXTRA_ID, 0);
		
		adapter = new MessagesAdapter(this, MessagesAdapter.TABLET);

		Toolbar toolbar = (Toolbar) findViewById(R.id.header_toolbar);
		toolbar.setTitle("@" + getIntent().getStringExtra(EXTRA_SCREEN_NAME));
		toolbar.inflateMenu(R.menu.messages_thread_activity);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_delete:
						// The user's answer comes back through onResult with the tag
						// CONFIRM_DELETE_THREAD.
						ConfirmDialogFragment.show(MessagesThreadActivity.this, CONFIRM_DELETE_THREAD, R.string.delete_conversation, R.string.delete_conversation_confirm_message);
						break;
				}
				return true;
			}
		});

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TwitMessage message = adapter.getItem(position);

				PopupMenu pMenu = new PopupMenu(MessagesThreadActivity.this, view);
				pMenu.getMenu().add(R.string.title_delete);
				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Removes only the tapped message. A failure is shown only while the
						// activity is not finishing, so no dialog is opened on a closing screen.
						Sessions.getCurrent().removeMessage(message, new OnReadyListener<TwitMessage>() {
							@Override
							public void onReady(TwitMessage result, TwitException error) {
								if (!isFinishing() && error != null) {
									AlertDialogFragment.showError(MessagesThreadActivity.this, error);
								}
							}
						});
						return true;
					}
				});
				pMenu.show();
			}
		});
		
		sendButton = findViewById(R.id.btn_send);
		// Starts disabled because the text field is empty; afterTextChanged enables it once any
		// text is typed.
		sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both views stay disabled while the request runs, so the same text cannot be sent
            	// twice; the callback enables them again.
            	editText.setEnabled(false);
            	sendButton.setEnabled(false);
                Sessions.getCurrent().newMessage(editText.getText().toString(), userId, new OnReadyListener<TwitMessage>() {
                    @Override
                    public void onReady(TwitMessage result, TwitException error) {
                    	if (!isFinishing()) {
                            editText.setEnabled(true);
                            sendButton.setEnabled(true);
                            // The text is cleared only on success, so a failed message stays in
                            // the field and can be sent again.
                            if (error == null) {
                                editText.setText("");
                            } else {
                                AlertDialogFragment.showError(MessagesThreadActivity.this, error);
                            }
                    	}
                    }
                });
            }
        });
		
		editText = (EditText) findViewById(R.id.et_new_message);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {
				// For example, a length of 0 disables the button and a length of 1 or more enables
				// it. Clearing the text after a successful send runs this too, so the button ends
				// up disabled again.
				sendButton.setEnabled(s.length() != 0);
			}
		});
	}

	@Override
	protected void onResume(boolean changed) {
		super.onResume(changed);
		// A changed session may mean a different message list, so the listener is detached from
		// the old list before it is attached to the new one.
		if (changed) {
			if (dataList != null) {
				dataList.removeOnChangeListener(changeListener);
			}
			dataList = Sessions.hasCurrent() ? Sessions.getCurrent().messages : null;
			if (dataList != null) {
				dataList.addOnChangeListener(changeListener);
			}
		}
		// Refreshes on every resume, changed or not, because the listener ignores notifications
		// while the activity is paused.
		changeListener.onChange(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the listener so the list stops notifying this activity after it is destroyed.
		if (dataList != null) {
			dataList.removeOnChangeListener(changeListener);
		}
	}

	private final OnChangeListener changeListener = new OnChangeListener() {
		@Override
		public void onChange(boolean afterStreaming) {
			// Changes that arrive while the activity is not resumed are dropped here; the call in
			// onResume picks them up later.
			if (isResumedd()) {
				final ArrayList<TwitMessage> messages = dataList != null ? dataList.fetchMessagesThread(userId) : null;
				// Passes 0 as the account user id when there is no session, and passes a null list
				// when there is no data list.
				adapter.setData(Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : 0, messages);

				if (messages != null) {
					for (TwitMessage msg : messages) {
						// One unread message from the other user is enough, because
						// markMessagesAsReaded works on the whole thread by userId; the loop stops
						// at the first match.
						if (msg.sender_id == userId && !msg.readed) {
							dataList.markMessagesAsReaded(userId);
							break;
						}
					}
				}
			}
		}
	};

	@Override
	public void onResult(String tag, boolean positive, Object... args) {
		if (tag.equals(CONFIRM_DELETE_THREAD)) {
			if (positive) {
				// Deletes every message currently fetched for the thread with a null listener, so
				// no result is reported, and closes the screen without waiting.
				Sessions.getCurrent().removeMessages(dataList.fetchMessagesThread(userId), null);
				finish();
			}
		}
	}

}
