/*
 * Onboarding screen for finding accounts to follow. It shows a row of users with follow
 * checkboxes, buttons to search, browse suggestions or go to the timeline, and a tip that changes
 * when tapped. A fixed account in cysaRioUser always heads the row and, unless the launch intent
 * says otherwise, is followed automatically the first time it is drawn. On a session change, the
 * activity refreshes that account and asks for recommended users once the timeline holds more than
 * two items. Each draw rebuilds the whole row from cysaRioUser and the users list.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.tweetcaster.datalists.DataListItem;
import com.handmark.tweetcaster.datalists.OnChangeListener;
import com.handmark.tweetcaster.listeners.HomeOnClickListener;
import com.handmark.tweetcaster.media.MediaDisplayer;
import com.handmark.tweetcaster.sessions.OnReadyListener;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.twitapi.TwitException;
import com.handmark.tweetcaster.twitapi.TwitUser;
import com.handmark.tweetcaster.utils.Helper;
import com.handmark.tweetcaster.utils.UserHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Random;

public class FindFriendsActivity extends SessionedActivity {

    /**
     * Read in onCreate. When the extra is absent, the fixed account is followed by default.
     */
    private static final String EXTRA_FOLLOW_1L = "com.handmark.tweetcaster.follow_1l";

    /**
     * Recommended users from the last successful fetch. They are kept across resumes so the row
     * can be redrawn at once.
     */
    private final ArrayList<TwitUser> users = new ArrayList<TwitUser>();
    private LinearLayout usersRootLayout;
    private TwitUser cysaRioUser;
    /**
     * Cleared when the single automatic follow request is sent, so later redraws don't send it
     * again.
     */
    private boolean followCysaRio = true;
    private TextView tipTextView;
    /**
     * Span objects are created once and applied again to each new tip text.
     */
    private Object tipStartSpan;
    private Object tipEndSpan;
    private String tipStart;
    private String tipEnd;
    private String[] tips;
    private Random random = new Random();

    public static Intent getOpenIntent(Context context, boolean followCysaRio) {
        return new Intent(context, FindFriendsActivity.class)
                .putExtra(EXTRA_FOLLOW_1L, followCysaRio);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the id and screen name are filled here. The full user replaces this object once
        // getUser returns in onResume.
        cysaRioUser = new TwitUser();
        cysaRioUser.id = 17790274;
        cysaRioUser.screen_name = "SampleMakerTeam";
        followCysaRio = getIntent().getBooleanExtra(EXTRA_FOLLOW_1L, true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.find_friends);

        ClickListener clickListener = new ClickListener();
        findViewById(R.id.search_button).setOnClickListener(clickListener);
        findViewById(R.id.browse_button).setOnClickListener(clickListener);
        findViewById(R.id.go_to_timeline).setOnClickListener(clickListener);
        usersRootLayout = (LinearLayout) findViewById(R.id.top_row_users);


        tipStartSpan = new StyleSpan(Typeface.BOLD);
        tipEndSpan = new ForegroundColorSpan(Helper.getColor(this, R.color.header_background_light));

        tipTextView = (TextView) findViewById(R.id.tips_text);
        tipTextView.setOnClickListener(clickListener);
        tipStart = getString(R.string.ff_tip_start);
        tipEnd = getString(R.string.ff_tip_end);

        tips = getResources().getStringArray(R.array.ff_tips);

        showNextTip();
    }

    @Override
    protected void onResume(boolean sessionChanged) {
        super.onResume(sessionChanged);
        // Network requests run only when the session changed and a session exists. The row itself
        // is redrawn on every resume.
        if (sessionChanged && Sessions.hasCurrent()) {
            ((TextView) findViewById(R.id.find_friends_label_text)).setText(getString(R.string.find_friends_label_text, Sessions.getCurrent().accountUserScreenName));
            // need check cysaRio follow status
            Sessions.getCurrent().getUser(cysaRioUser.id, new OnReadyListener<TwitUser>() {
                @Override
                public void onReady(TwitUser result, TwitException error) {
                    if (!isFinishing()) {
                        if (result != null) {
                            // The fetched user replaces the placeholder, so its real follow state
                            // is shown. showUser compares against this field, so the replacement
                            // still counts as the fixed account.
                            cysaRioUser = result;
                            showUsers();
                        }
                    }
                }
            });
            loadUsers();
        }
        // if we have cached users - show it
        showUsers();
    }

    private void loadUsers() {
        // Recommendations are requested only when the timeline holds more than two items. For
        // example, with 2 items a one-shot change listener is registered, and the check is retried
        // on the next timeline change.
        ArrayList<DataListItem> items = Sessions.getCurrent().timeline.fetch();
        if (items != null && items.size() > 2) {
            Sessions.getCurrent().getRecommendedUsers(new OnReadyListener<ArrayList<TwitUser>>() {
                @Override
                public void onReady(ArrayList<TwitUser> result, TwitException error) {
                    if (!isFinishing()) {
                        if (result != null) {
                            ViewHelper.setVisibleOrGone(findViewById(R.id.progressBarFF), false);
                            // Earlier entries are replaced by the new results.
                            users.clear();
                            users.addAll(result);
                            showUsers();
                        }
                    }
                }
            });
        } else {
            Sessions.getCurrent().timeline.addOnChangeListener(new OnChangeListener() {
                @Override
                public void onChange(boolean isAfterStreaming) {
                    // The listener removes itself first, so each registration causes at most one
                    // retry. If the timeline is still too short, loadUsers registers a new
                    // listener.
                    Sessions.getCurrent().timeline.removeOnChangeListener(this);
                    if (!isFinishing()) {
                        loadUsers();
                    }
                }
            });
        }
    }

    private void showUsers() {
        // The row is cleared and rebuilt from scratch, always starting with the fixed account.
        usersRootLayout.removeAllViews();
        showUser(cysaRioUser);
        for (TwitUser user : users) {
            showUser(user);
        }
    }

    private void showUser(final TwitUser user) {
        View userView = LayoutInflater.from(this).inflate(R.layout.account_recommend_item, usersRootLayout, false);
        TextView userNameView = (TextView) userView.findViewById(R.id.account_name);
        userNameView.setText(user.screen_name);

        ImageView userIconView = (ImageView) userView.findViewById(R.id.item_icon);
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), userIconView);

        final CheckBox userFollowView = (CheckBox) userView.findViewById(R.id.checkbox_follow);
        // The box is only ever checked here, never unchecked, so an unfollowed user keeps the
        // freshly inflated view's default.
        if (user.following) {
            userFollowView.setChecked(true);
        }
        // Shared by manual taps and the automatic follow. On success it only re-enables the box,
        // which already shows the requested state.
        final OnReadyListener<TwitUser> readyListener = new OnReadyListener<TwitUser>() {
            @Override
            public void onReady(TwitUser result, TwitException error) {
                if (!isFinishing()) {
                    if (result != null) {
                        userFollowView.setEnabled(true);
                    }
                    // On error the box is toggled back and enabled again.
                    if (error != null) {
                        userFollowView.toggle();
                        userFollowView.setEnabled(true);
                        AlertDialogFragment.showError(FindFriendsActivity.this, error);
                    }
                }
            }
        };
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled box means a request is in flight, so taps are ignored until the
                // reply. The request asks for the opposite of the current check before the box is
                // toggled: an unchecked box sends follow=true and then becomes checked.
                if (userFollowView.isEnabled()) {
                    Sessions.getCurrent().setFollowingUser(user.id, !userFollowView.isChecked(), readyListener);
                    userFollowView.toggle();
                    userFollowView.setEnabled(false);
                }
            }
        });
        // While followCysaRio is set, the next redraw sends a single follow request for the fixed
        // account and locks its box until the reply.
        if (user == cysaRioUser && followCysaRio) {
            followCysaRio = false;
            Sessions.getCurrent().setFollowingUser(user.id, true, readyListener);
            userFollowView.setChecked(true);
            userFollowView.setEnabled(false);
        }
        usersRootLayout.addView(userView);
    }

    private void showNextTip() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tipStart);
        builder.append(" ");
        // Picks a uniformly random tip, which can repeat the one already shown. An empty ff_tips
        // array would make nextInt(0) throw.
        builder.append(tips[random.nextInt(tips.length)]);
        builder.append(" ");
        builder.append(tipEnd);

        // Bold covers only the start text and the color covers only the end text, so the tip
        // between them stays plain. With a 4-character start, bold spans 0 to 4.
        builder.setSpan(tipStartSpan, 0, tipStart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(tipEndSpan, builder.length() - tipEnd.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tipTextView.setText(builder);

    }

    /**
     * Extends HomeOnClickListener so the timeline button can fall through to its onClick via
     * super; every other id is handled here.
     */
    private class ClickListener extends HomeOnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_button:
                    startActivity(SearchUsersActivity.getOpenIntent(FindFriendsActivity.this, SearchUsersActivity.FIND_USERS_AND_FOLLOWERS));
                    break;
                case R.id.browse_button:
                    startActivity(SuggestionsActivity.getOpenWithButtonIntent(FindFriendsActivity.this));
                    break;
                case R.id.tips_text:
                    showNextTip();
                    break;
                case R.id.go_to_timeline:
                    super.onClick(v);
                    break;
            }
        }
    }
}
