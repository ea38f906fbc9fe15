/*
 * Shows one direct-message conversation with a single user, lets the user send replies, offers
 * per-message actions, and deletes the whole conversation after confirmation. Launch intents carry
 * the other user's id and screen name, and optionally an account id that switches the current
 * session in onCreate. onCreate wires the toolbar, list and compose views.
 * onResume(sessionChanged) resolves the user and subscribes changeListener to the current
 * session's messages list, and changeListener refreshes the adapter from that thread and marks
 * incoming unread messages read. The subscription moves to the new list on every session change
 * and is dropped in onDestroy.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.sessions.MessagesDataList;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitMessage;
import com.handmark.tweetcaster.twitapi.TwitStatus;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.TweetHelper;

import java.util.ArrayList;

public class MessagesThreadActivity extends SessionWithAdActivity implements OnResultListener {

    /**
     * Tag given to the confirm dialog and matched in onResult, so only this dialog's positive
     * answer deletes the thread.
     */
    private static final String CONFIRM_DELETE_THREAD = "delete_thread";

    /**
     * Extra keys written by the getOpenIntent builders and read back in onCreate and onResume.
     */
    private static final String EXTRA_NAME_ACCOUNT_ID = "com.handmark.tweetcaster.account_id";
    private static final String EXTRA_NAME_USER_ID = "com.handmark.tweetcaster.user_id";
    private static final String EXTRA_NAME_USER_SCREENNAME = "com.handmark.tweetcaster.screenname";

    private MessagesAdapter adapter;
    private EditText newMessageEditText;
    private View sendButton;
    private Toolbar toolbar;
    /**
     * Set in onResume on a session change, either to the cached profile or to a stub holding only
     * id and screen name; the send button, changeListener and onResult all read it.
     */
    private TwitUser user;
    /**
     * Current session's messages list, or null when there is no session; changeListener and
     * onDestroy check for null before use.
     */
    private MessagesDataList dataList;

    /**
     * Also pins the account: onCreate makes accId the current session before the user is resolved.
     */
    public static Intent getOpenIntent(final Context context, final long accId, final TwitUser user) {
        final Intent intent = new Intent(context, MessagesThreadActivity.class);
        intent.putExtra(EXTRA_NAME_ACCOUNT_ID, accId);
        intent.putExtra(EXTRA_NAME_USER_SCREENNAME, user.screen_name);
        intent.putExtra(EXTRA_NAME_USER_ID, user.id);
        return intent;
    }

    /**
     * Carries no account id, so the conversation opens in whichever session is current.
     */
    public static Intent getOpenIntent(final Context context, final TwitUser user) {
        return getOpenIntent(context, user.id, user.screen_name);
    }

    /**
     * Without an account extra, onCreate reads the default 0 and leaves the current session as it
     * is.
     */
    public static Intent getOpenIntent(final Context context, final long userId, final String screenName) {
        final Intent intent = new Intent(context, MessagesThreadActivity.class);
        intent.putExtra(EXTRA_NAME_USER_SCREENNAME, screenName);
        intent.putExtra(EXTRA_NAME_USER_ID, userId);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_thread_activity);

        // 0 is the default for a missing extra and means "keep the current session".
        long accId = getIntent().getLongExtra(EXTRA_NAME_ACCOUNT_ID, 0);
        if (accId != 0) {
            Sessions.setCurrent(accId);
        }

        toolbar = (Toolbar) findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(new HomeOnClickListener());
        toolbar.inflateMenu(R.menu.messages_thread_activity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        ConfirmDialogFragment.show(MessagesThreadActivity.this, CONFIRM_DELETE_THREAD,
                                R.string.delete_conversation, R.string.delete_conversation_confirm_message);
                        break;
                    default:
                        break;
                }
                // Returns true for every item, so unmatched ids are consumed as well.
                return true;
            }
        });

        // Created before the item click listener is attached, because that listener reads messages
        // back from it by position.
        adapter = new MessagesAdapter(this, MessagesAdapter.PHONE);
        final ListView listView = (ListView) findViewById(R.id.messages_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final TwitMessage message = adapter.getItem(position);
                final ArrayList<String> profiles = TweetHelper.extractProfiles(message, false);
                final ArrayList<String> trends = TweetHelper.getHashtags(message);
                final ArrayList<TwitStatus.TwitUrl> urls = TweetHelper.getUniqieUrls(message);

                // URL entries are added before the menu resource is inflated, so they come first;
                // they have no ids and are matched later by title.
                final CenteredPopupMenu pMenu = new CenteredPopupMenu(MessagesThreadActivity.this, view);

                for (final TwitStatus.TwitUrl url : urls) {
                    pMenu.getMenu().add(url.display_url);
                }

                pMenu.inflate(R.menu.message);

                final MenuItem profilesMenuItem = pMenu.getMenu().findItem(R.id.menu_profiles);
                // The profiles and trends entries are hidden when empty; with exactly one value
                // the entry is retitled to it, and with two or more the resource title stays.
                profilesMenuItem.setVisible(profiles.size() > 0);
                if (profiles.size() == 1) {
                    profilesMenuItem.setTitle(profiles.get(0));
                }

                final MenuItem trendsMenuItem = pMenu.getMenu().findItem(R.id.menu_trends);
                trendsMenuItem.setVisible(trends.size() > 0);
                if (trends.size() == 1) {
                    trendsMenuItem.setTitle(trends.get(0));
                }

                pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_profiles:
                                TweetProfilesActionsHelper.onProfilesClicked(MessagesThreadActivity.this, view,
                                        profiles);
                                break;
                            case R.id.menu_trends:
                                TweetHashtagsActionsHelper.onHashtagsClicked(MessagesThreadActivity.this, view, trends);
                                break;
                            case R.id.menu_delete:
                                // Only a failure is reported; nothing else happens here on
                                // success.
                                Sessions.getCurrent().removeMessage(message, new OnReadyListener<TwitMessage>() {

                                    @Override
                                    public void onReady(final TwitMessage result, final TwitException error) {
                                        // Skips the error dialog if the activity is already
                                        // closing.
                                        if (!isFinishing() && error != null) {
                                            AlertDialogFragment.showError(MessagesThreadActivity.this, error);
                                        }
                                    };
                                });
                                break;
                            default:

                                // URL entries fall through to here; the first URL whose
                                // display_url equals the clicked title is acted on using its
                                // expanded_url, then the loop stops.
                                for (final TwitStatus.TwitUrl url : urls) {
                                    if (url.display_url.equals(item.getTitle())) {
                                        TweetUrlActionsHelper.doUrlAction(MessagesThreadActivity.this, view, true,
                                                message, url.expanded_url);
                                        break;
                                    }
                                }
                        }
                        return true;
                    }
                });

                pMenu.show();
            };
        });
        listView.setAdapter(adapter);

        newMessageEditText = (EditText) findViewById(R.id.et_new_message);
        newMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Keeps send enabled only while there is text; sendButton is assigned later in
                // onCreate, before any typing can fire this.
                sendButton.setEnabled(s.length() != 0);
            }
        });

        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Both views stay disabled while the request runs, so the text cannot be edited or
                // sent twice; the callback re-enables them.
                newMessageEditText.setEnabled(false);
                sendButton.setEnabled(false);

                Sessions.getCurrent().newMessage(newMessageEditText.getText().toString(), user.id,
                        new OnReadyListener<TwitMessage>() {

                            @Override
                            public void onReady(final TwitMessage result, final TwitException error) {
                                // Leaves the views alone if the activity is closing.
                                if (!isFinishing()) {
                                    newMessageEditText.setEnabled(true);
                                    sendButton.setEnabled(true);
                                    if (error == null) {
                                        // Cleared only on success, so failed text remains for a
                                        // retry; clearing fires the watcher, which disables the
                                        // button that was just re-enabled.
                                        newMessageEditText.setText("");
                                    } else {
                                        AlertDialogFragment.showError(MessagesThreadActivity.this, error);
                                    }
                                }
                            }
                        });
            }
        });

        // The field starts empty and the watcher only runs on changes, so the initial state is set
        // here.
        sendButton.setEnabled(false);
    }

    /**
     * Pushes the thread into the adapter, passing accountUserId (0 without a session) and the
     * messages (null without a data list).
     */
    private OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(final boolean isAfterStreaming) {
            // Changes arriving while isResumedd() is false are ignored; onResume calls this
            // listener directly to catch up.
            if (isResumedd()) {
                ArrayList<TwitMessage> messages = null;
                if (dataList != null) {
                    messages = dataList.fetchMessagesThread(user.id);
                }
                adapter.setData(Sessions.hasCurrent() ? Sessions.getCurrent().accountUserId : 0, messages);
                if (messages != null) {
                    for (final TwitMessage message : messages) {
                        // Stops at the first unread message from the other user, so
                        // markMessagesAsReaded runs at most once per change.
                        if (message.sender_id == user.id && !message.readed) {
                            dataList.markMessagesAsReaded(user.id);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onResume(final boolean sessionChanged) {
        super.onResume(sessionChanged);
        // The user and data list are rebound only on a session change; otherwise the list is just
        // refreshed.
        if (sessionChanged) {
            if (dataList != null) {
                // Detaches from the previous session's list before it is replaced, so that list no
                // longer calls this activity.
                dataList.removeOnChangeListener(changeListener);
            }
            if (Sessions.hasCurrent()) {
                final long userId = getIntent().getLongExtra(EXTRA_NAME_USER_ID, 0);
                final String screenName = getIntent().getStringExtra(EXTRA_NAME_USER_SCREENNAME);

                // On a cache miss the stub has no name, so the title falls back to the handle; for
                // screen name "abc" it reads "@abc".
                user = Sessions.getCurrent().getUserFromCache(userId);
                if (user == null) {
                    user = new TwitUser();
                    user.id = userId;
                    user.screen_name = screenName;
                }
                toolbar.setTitle(user.name != null ? user.name : ("@" + user.screen_name));

                dataList = Sessions.getCurrent().messages;
                dataList.addOnChangeListener(changeListener);
            } else {
                dataList = null;
            }
        }
        // Runs on every resume so the list reflects changes made while the activity was not
        // resumed.
        changeListener.onChange(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataList is null if no session was current at the last session change.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }

    @Override
    public void onResult(final String tag, final boolean result, final Object... resultData) {
        if (tag.equals(CONFIRM_DELETE_THREAD) && result) {
            // Removes every message in the thread without a callback and finishes at once without
            // waiting for the result; needs a current session and a non-null dataList.
            Sessions.getCurrent().removeMessages(dataList.fetchMessagesThread(user.id), null);
            finish();
        }
    }
}
