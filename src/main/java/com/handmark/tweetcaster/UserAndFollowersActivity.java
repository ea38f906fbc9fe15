/*
 * Shows one user's header, with avatar and names taken from the launching intent, above that
 * user's followers list, plus follow and unfollow buttons that reflect the current session's
 * relationship. getOpenIntent packs the user fields into extras. onCreate reads them, wires one
 * shared click listener to the header, buttons and toolbar, and sets the list adapter. When the
 * session changed, onResume moves changeListener onto the new session's followers list and asks
 * for the relationship to decide which button to show, with progressBar visible meanwhile. Tapping
 * a follower opens this same activity for that user, so the screen can be drilled into repeatedly.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataList;
import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.BaseDataListItemsClickListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitRelationshipResponse;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class UserAndFollowersActivity extends SessionWithAdActivity {

    private static final String EXTRA_USER_ID = "com.handmark.tweetcaster.user_id";

    private static final String EXTRA_USER_SCREENNAME = "com.handmark.tweetcaster.user_screenname";
    private static final String EXTRA_USER_NAME = "com.handmark.tweetcaster.user_name";
    private static final String EXTRA_USER_AVATAR = "com.handmark.tweetcaster.user_avatar";

    /**
     * Carries only id, screen name, name and avatar URL; the header is built from these extras
     * without fetching the user again.
     */
    public static Intent getOpenIntent(Context context, TwitUser user) {
        return new Intent(context, UserAndFollowersActivity.class)
                .putExtra(EXTRA_USER_ID, user.id)
                .putExtra(EXTRA_USER_SCREENNAME, user.screen_name)
                .putExtra(EXTRA_USER_NAME, user.name)
                .putExtra(EXTRA_USER_AVATAR, user.profile_image_url);
    }

    /**
     * Read from the intent in onCreate, 0 if the extra is missing; used for the followers list,
     * the relationship query and both follow requests.
     */
    private long userId;
    private UsersAdapter adapter;
    private DataList dataList;

    /**
     * progressBar, followButton and unfollowButton are toggled together; in each path below, at
     * most one of the three is left visible.
     */
    private View progressBar;
    private View followButton;
    private View unfollowButton;
    /**
     * Sorts the fetched followers in place with DataListItem.User.additionalComporator before
     * handing them to the adapter. A null list from a missing session is passed through unsorted.
     */
    private final OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange(boolean isAfterStreaming) {
            if (isResumedd()) {
                ArrayList<DataListItem> data = dataList != null ? dataList.fetch() : null;
                if (data != null) {
                    Collections.sort(data, DataListItem.User.additionalComporator);
                }
                adapter.setData(data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_and_followers_activity);

        userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);

        adapter = new UsersAdapter(this, UsersAdapter.PHONE_FULL);

        // One listener serves the toolbar navigation, the header, both follow buttons and the
        // timeline link. Ids not matched in the switch fall to HomeOnClickListener's own onClick.
        // Because the whole switch sits inside the session check, every click, navigation
        // included, is ignored when there is no current session.
        View.OnClickListener onClickListener = new HomeOnClickListener() {
            @Override
            public void onClick(View v) {
                if (Sessions.hasCurrent()) {
                    switch (v.getId()) {
                        // Hides the tapped button and shows progress until the server answers. On
                        // success the opposite button appears. On failure the tapped button comes
                        // back and the progress bar goes away.
                        case R.id.follow_on: {
                            ViewHelper.setVisibleOrGone(followButton, false);
                            ViewHelper.setVisibleOrGone(progressBar, true);

                            // The answer arrives later through the callback, which is why it
                            // checks isFinishing before touching any views.
                            Sessions.getCurrent().setFollowingUser(userId, true, new OnReadyListener<TwitUser>() {
                                @Override
                                public void onReady(TwitUser result, TwitException exception) {
                                    if (!isFinishing()) {
                                        ViewHelper.setVisibleOrGone(unfollowButton, result != null);
                                        ViewHelper.setVisibleOrGone(followButton, result == null);
                                        ViewHelper.setVisibleOrGone(progressBar, false);
                                    }
                                }
                            });
                            break;
                        }
                        case R.id.follow_off: {
                            ViewHelper.setVisibleOrGone(unfollowButton, false);
                            ViewHelper.setVisibleOrGone(progressBar, true);

                            // A non-null result means the unfollow went through, so follow is
                            // offered again. A null result brings unfollow back so it can be
                            // retried.
                            Sessions.getCurrent().setFollowingUser(userId, false, new OnReadyListener<TwitUser>() {
                                @Override
                                public void onReady(TwitUser result, TwitException exception) {
                                    if (!isFinishing()) {
                                        ViewHelper.setVisibleOrGone(followButton, result != null);
                                        ViewHelper.setVisibleOrGone(unfollowButton, result == null);
                                        ViewHelper.setVisibleOrGone(progressBar, false);
                                    }
                                }
                            });
                            break;
                        }
                        case R.id.selected_user: {
                            startActivity(ProfileActivity.getOpenIntent(UserAndFollowersActivity.this, userId));
                            break;
                        }
                        default: {
                            super.onClick(v);
                            break;
                        }
                    }
                }
            }
        };

        Toolbar tbHeader = (Toolbar) findViewById(R.id.header_toolbar);
        tbHeader.setNavigationOnClickListener(onClickListener);

        findViewById(R.id.selected_user).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.item_screen_name)).setText('@' + getIntent().getStringExtra(EXTRA_USER_SCREENNAME));
        ((TextView) findViewById(R.id.item_full_name)).setText(getIntent().getStringExtra(EXTRA_USER_NAME));
        ImageView imageImageView = (ImageView) findViewById(R.id.item_image_profile);
        // The avatar URL from the extras goes through UserHelper.getDensitiesAvatarUrl before it
        // is loaded into the header image.
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(getIntent().getStringExtra(EXTRA_USER_AVATAR)), imageImageView);

        progressBar = findViewById(R.id.progressbar);
        followButton = findViewById(R.id.follow_on);
        followButton.setOnClickListener(onClickListener);
        unfollowButton = findViewById(R.id.follow_off);
        unfollowButton.setOnClickListener(onClickListener);

        ((TextView)this.findViewById(R.id.hint_user_follow)).setText(getString(R.string.who_likes, getIntent().getStringExtra(EXTRA_USER_NAME)));

        ListView list = (ListView) findViewById(R.id.list);

        list.setAdapter(adapter);
        // A row holding a user opens this activity again for that user; any other row type is left
        // to BaseDataListItemsClickListener.
        list.setOnItemClickListener(new BaseDataListItemsClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataListItem dataListItem = adapter.getItem(position);
                if (dataListItem instanceof DataListItem.User) {
                    startActivity(UserAndFollowersActivity.getOpenIntent(UserAndFollowersActivity.this, ((DataListItem.User) dataListItem).user));
                } else {
                    super.onItemClick(parent, view, position, id);
                }
            }
        });

        // The switch has no case for go_to_timeline, so this click reaches the default branch and
        // HomeOnClickListener handles it.
        this.findViewById(R.id.go_to_timeline).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume(boolean isSessionChanged) {
        super.onResume(isSessionChanged);
        // All session-dependent state is rebuilt here only when the session changed; a plain
        // resume keeps the current list and the button state.
        if (isSessionChanged) {
            if (dataList != null) {
                dataList.removeOnChangeListener(changeListener);
            }

            dataList = Sessions.hasCurrent()
                    ? Sessions.getCurrent().getUserFollowersDataList(userId)
                    : null;

            if (dataList != null) {
                dataList.addOnChangeListener(changeListener);
            }

            // Both buttons stay hidden until the relationship answer arrives, so a button left
            // over from the previous session is never shown. The progress bar appears only when
            // there is a session to ask.
            ViewHelper.setVisibleOrGone(followButton, false);
            ViewHelper.setVisibleOrGone(unfollowButton, false);
            ViewHelper.setVisibleOrGone(progressBar, Sessions.hasCurrent());
            if (Sessions.hasCurrent()) {
                Sessions.getCurrent().getRelationshipUser(userId, new OnReadyListener<TwitRelationshipResponse.TwitRelationship>() {
                    @Override
                    public void onReady(TwitRelationshipResponse.TwitRelationship result, TwitException exception) {
                        if (!isFinishing()) {
                            // result.target.followed_by picks the button: true shows unfollow,
                            // false shows follow, and a null result shows neither.
                            ViewHelper.setVisibleOrGone(followButton, result != null && !result.target.followed_by);
                            ViewHelper.setVisibleOrGone(unfollowButton, result != null && result.target.followed_by);
                            ViewHelper.setVisibleOrGone(progressBar, false);
                        }
                    }
                });
            }
        }

        // Runs on every resume so the list shows anything that changed while the activity was
        // paused.
        changeListener.onChange(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detach so the followers list stops calling into this destroyed activity.
        if (dataList != null) {
            dataList.removeOnChangeListener(changeListener);
        }
    }
}
