package com.handmark.tweetcaster.tabletui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DbHelper;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LeftFragment extends LeftFragmentWithAd {

    private static final String ARG_KEY_USER_TIMELINE_NEW_TWEET = "timeline_new_tweet";
    private static final String ARG_KEY_USER_MENTIONS_NEW_TWEET = "mentions_new_tweet";
    private static final String ARG_KEY_USER_MESSAGES_NEW_TWEET = "messages_new_tweet";
    private static final String ARG_KEY_USER_CURRENT_POSITION = "current_position";

    private TextView profileFollowers;
    private TextView profileFollowing;
    private ImageView profileImage;
    private ImageView profileBanner;
    private TextView profileName;
    private TextView profileLogin;
    private TextView timelineTitle;
    private TextView mentionsTitle;
    private TextView messagesTitle;
    private TextView timelineNewTweet;
    private TextView mentionsNewTweet;
    private TextView messagesNewTweet;
    private TextView listsInTimeline;
    private ArrayList<View> actionsViews = new ArrayList<View>();
    private final Handler handler = new Handler();

    public interface OnActionListener {
        void onAction(int id);

        void onActionAgain(int id);

        boolean onActionLong(View view);

        void onDeleteAccount(long accountId);
    }

    private View.OnClickListener accountsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppPreferences.isLargeScreen()) {
                showAccountPopup(v);
            } else {
                showSelectAccountPopup(v);
            }
        }
    };

    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAccountPopup(v);
        }

    };

    private View.OnLongClickListener longAccountClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            openEditDialog();
            return true;
        }
    };

    private View.OnClickListener actionNoSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((OnActionListener) getActivity()).onAction(v.getId());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.tablet_left_fragment, container, false);
        profileName = (TextView) thisView.findViewById(R.id.profile_name);
        profileLogin = (TextView) thisView.findViewById(R.id.profile_login);
        profileFollowers = (TextView) thisView.findViewById(R.id.profile_followers_count);
        profileFollowing = (TextView) thisView.findViewById(R.id.profile_following_count);
        profileImage = (ImageView) thisView.findViewById(R.id.profile_image);
        profileBanner = (ImageView) thisView.findViewById(R.id.profile_banner);
        View followers = thisView.findViewById(R.id.profile_followers);
        if (followers != null) {
            actionsViews.add(followers);
        }
        View following = thisView.findViewById(R.id.profile_following);
        if (following != null) {
            actionsViews.add(following);
        }
        actionsViews.add(thisView.findViewById(R.id.action_timeline));
        actionsViews.add(thisView.findViewById(R.id.action_mentions));
        actionsViews.add(thisView.findViewById(R.id.action_favorites));
        actionsViews.add(thisView.findViewById(R.id.action_messages));
        actionsViews.add(thisView.findViewById(R.id.action_my_tweets));
        actionsViews.add(thisView.findViewById(R.id.action_retweets));
        actionsViews.add(thisView.findViewById(R.id.action_lists));

        View.OnClickListener actionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionClick(v.getId());
            }
        };

        View.OnLongClickListener actionLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return v.isActivated() && actionLongClick(v);
            }
        };

        for (View view : actionsViews) {
            view.setOnClickListener(actionClickListener);
            view.setOnLongClickListener(actionLongClickListener);
        }
        thisView.findViewById(R.id.button_dash).setOnClickListener(actionNoSwitchClickListener);
        profileImage.setOnClickListener(accountsClickListener);
        profileImage.setOnLongClickListener(longAccountClickListener);
        if (profileName != null) {
            profileName.setOnClickListener(accountClickListener);
        }
        if (profileLogin != null) {
            profileLogin.setOnClickListener(accountClickListener);
        }
        timelineTitle = (TextView) thisView.findViewById(R.id.timeline_title);
        mentionsTitle = (TextView) thisView.findViewById(R.id.mentions_title);
        messagesTitle = (TextView) thisView.findViewById(R.id.messages_title);
        timelineNewTweet = (TextView) thisView.findViewById(R.id.timeline_new_twit_count);
        mentionsNewTweet = (TextView) thisView.findViewById(R.id.mentions_new_twit_count);
        messagesNewTweet = (TextView) thisView.findViewById(R.id.messages_new_twit_count);
        listsInTimeline = (TextView) thisView.findViewById(R.id.lists_in_timeline);

        displayUserInfo();
        setNewTweetCount(timelineNewTweet, timelineTitle, getArguments().getInt(ARG_KEY_USER_TIMELINE_NEW_TWEET, -1));
        setNewTweetCount(mentionsNewTweet, mentionsTitle, getArguments().getInt(ARG_KEY_USER_MENTIONS_NEW_TWEET, -1));
        setNewTweetCount(messagesNewTweet, messagesTitle, getArguments().getInt(ARG_KEY_USER_MESSAGES_NEW_TWEET, -1));
        displayListsInTimelineInfo();
        int position = getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION, -1);
        if(position != -1) {
            actionClick(position, thisView);
        }

        defineAdViews(thisView);
        return thisView;
    }

    public void displayUserInfo() {

        if (!Sessions.hasCurrent()) {
            return;
        }

        TwitUser user = null;
        long id = Sessions.getCurrent().getUser().id;
        String login = Sessions.getCurrent().getUser().screen_name;
        try {
            user = DbHelper.fetchUser(id, login);
        } catch (Throwable e) {
            e.printStackTrace();
            Helper.reportError(e, null);
        }

        if (user == null) {
            user = Sessions.getCurrent().getUser();
        }

        if (profileName != null) {
            profileName.setText(user.name == null ? "" : user.name);
        }

        if (profileLogin != null) {
            profileLogin.setText(user.screen_name == null ? "" : "@" + user.screen_name);
        }

        if (profileFollowers != null)
            profileFollowers.setText(Helper.getFormattedNumber(user.followers_count));
        if (profileFollowing != null)
            profileFollowing.setText(Helper.getFormattedNumber(user.friends_count));

        if (profileImage != null) {
            MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(user), profileImage);
        }

        if (profileBanner != null) {
            MediaDisplayer.displayProfileBanner(UserHelper.getDensitiesBannerUrl(user), profileBanner);
        }

    }

    public void setTimelineNewTweetCount(int count) {
        getArguments().putInt(ARG_KEY_USER_TIMELINE_NEW_TWEET, count);
        if (timelineNewTweet != null) {
            setNewTweetCount(timelineNewTweet, timelineTitle, count);
        }
    }

    public void setMentionsNewTweetCount(int count) {
        getArguments().putInt(ARG_KEY_USER_MENTIONS_NEW_TWEET, count);
        if (mentionsNewTweet != null) {
            setNewTweetCount(mentionsNewTweet, mentionsTitle, count);
        }
    }

    public void setMessagesNewTweetCount(int count) {
        getArguments().putInt(ARG_KEY_USER_MESSAGES_NEW_TWEET, count);
        if (messagesNewTweet != null) {
            setNewTweetCount(messagesNewTweet, messagesTitle, count);
        }
    }


    private void setNewTweetCount(
            final TextView textViewNewTweet,
            final TextView textViewTitle,
            final int count) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            || AppPreferences.isLargeScreen()) {
                        if (textViewTitle != null) {
                            String text = String.valueOf(textViewTitle.getText());
                            int pos = text.indexOf(" ");
                            if (pos >= 0) {
                                text = text.substring(0, pos);
                            }
                            if (count > 0) {
                                textViewTitle.setText(text + " (" + Helper.getFormattedNumber(count) + ")");
                            } else {
                                textViewTitle.setText(text);
                            }
                        }
                    } else {
                        if (textViewNewTweet != null) {
                            if (count > 0) {
                                textViewNewTweet.setText(Helper.getFormattedNumber(count));
                                textViewNewTweet.setVisibility(View.VISIBLE);
                            } else {
                                textViewNewTweet.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
    }

    private void deactivatedAllSelection() {
        for (View view : actionsViews) {
            view.setActivated(false);
        }
    }

    public void actionClick(int id) {

        if (id == getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION) && getActivity() != null) {
            ((OnActionListener) getActivity()).onActionAgain(id);
        }
        getArguments().putInt(ARG_KEY_USER_CURRENT_POSITION, id);
        if (getView() != null) {
            actionClick(id, getView());
        }
    }

    private void actionClick(int id, View view) {
        ((OnActionListener) getActivity()).onAction(id);
        deactivatedAllSelection();
        View viewForActivate = view.findViewById(id);
        if (viewForActivate != null) {
            viewForActivate.setActivated(true);
        }
    }

    public boolean actionLongClick(View view) {
        return ((OnActionListener) getActivity()).onActionLong(view);
    }

    @Override
    public void onResume() {
        displayListsInTimelineInfo();
        super.onResume();
    }

    private void openEditDialog() {
        android.app.DialogFragment editProfileDialog = EditProfileDialogFragment.newInstance();
        ((EditProfileDialogFragment) editProfileDialog).setOnProfileChangedListener(new EditProfileDialogFragment.OnProfileChangedListener() {
            @Override
            public void onProfileChanged() {
                displayUserInfo();
                // reload the profile from the server a bit later and redisplay it
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Sessions.getCurrent().userShow(0L, Sessions.getCurrent().getUser().screen_name, false, true, getActivity(), new Session.SessionCallback<TwitUser>() {
                            @Override
                            public void ready(Session.SessionResult<TwitUser> result) {
                                if (result.success && getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            displayUserInfo();
                                        }
                                    });
                                }

                            }
                        });
                    }
                };
                handler.postDelayed(r, 5000);
            }

        });
        editProfileDialog.show(getFragmentManager(), "editProfile");
    }

    public void displayListsInTimelineInfo() {
        if (Sessions.hasCurrent() && listsInTimeline != null) {
            int count = Sessions.getCurrent().getMergedLists().size();
            if (count > 0) {
                listsInTimeline.setVisibility(View.VISIBLE);
                listsInTimeline.setText(getResources().getQuantityString(R.plurals.label_lists_in_timeline, count, count));
            } else
                listsInTimeline.setVisibility(View.GONE);
        }
    }

    private void showSelectAccountPopup(final View v) {
        final ListPopupWindow window = new ListPopupWindow(getActivity());
        AccountsAdapter adapter = new AccountsAdapter(getActivity());
        window.setAnchorView(v);
        window.setModal(true);
        window.setAdapter(adapter);
        window.setContentWidth(DensityHelper.dipsToPixels(300.0));
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (position < Sessions.getAll().size())
                    ((FirstActivity) getActivity()).selectAccount(
                            position);
                else
                    // add new account
                    ((FirstActivity) getActivity()).dispayNewAccountDialog();
                window.dismiss();
            }
        });
        adapter.setOnDeleteListener(new AccountsAdapter.OnDeleteListener() {

            @Override
            public void onDelete(long accountId) {
                if (getActivity() != null && !getActivity().isFinishing())
                    ((OnActionListener) getActivity()).onDeleteAccount(accountId);
                window.dismiss();
            }
        });
        window.show();
    }

    private void showAccountPopup(View v) {
        ProfilePopupWindow window = new ProfilePopupWindow(getActivity(), v,
                Sessions.getCurrent().getUser().screen_name);
        window.show();
    }

    public int getCurrentPosition(){
        return getArguments().getInt(ARG_KEY_USER_CURRENT_POSITION,-1);
    }
}
