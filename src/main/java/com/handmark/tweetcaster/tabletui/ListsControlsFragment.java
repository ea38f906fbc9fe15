/*
 * Shows the member and subscriber counts, a privacy lock and the owner or follow actions for the
 * selected list, and reports clicks to the hosting activity. onAttach requires the activity to
 * implement both OnOpenListener and OnEditListener. The subscriber and member buttons call onOpen
 * with MYLISTS and FOLLOWINGME. setData can run before the view exists: it then only stores the
 * list, and onCreateView applies it later. For a list the user does not own, the follow button
 * stays invisible until an asynchronous subscription check returns; each follow or unfollow then
 * runs that check again, which relabels the button.
 */
package com.handmark.tweetcaster.tabletui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.Tweetcaster;
import com.handmark.tweetcaster.data.SessionBase;
import com.handmark.twitapi.TwitList;
import com.handmark.utils.ConfirmDialogBuilder;
import com.handmark.utils.Helper;

public class ListsControlsFragment extends Fragment {

    /**
     * The list currently shown; the subscription callback compares against this reference to
     * discard results for a list that is no longer selected.
     */
    private TwitList twitList;
    private Button bSubscribers;
    private Button bMembers;
    private Button bFollow;
    private Button bEditList;
    private ListsFragment.OnOpenListener lsOpen;
    private OnEditListener lsEdit;
    private ImageView iLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager places the returned view in the
        // container.
        View thisView = inflater.inflate(R.layout.tablet_lists_controls_fragment, null);

        bSubscribers = (Button) thisView.findViewById(R.id.b_subscribers);
        bSubscribers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MYLISTS makes ListsCurrentFragment show the list's subscribers; onOpen leaves
                // the controls unchanged, because the type is not IFOLLOW.
                lsOpen.onOpen(twitList, ListsActivity.MYLISTS);
            }
        });
        bMembers = (Button) thisView.findViewById(R.id.b_members);
        bMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FOLLOWINGME makes ListsCurrentFragment show the list's members.
                lsOpen.onOpen(twitList, ListsActivity.FOLLOWINGME);
            }
        });
        bFollow = (Button) thisView.findViewById(R.id.b_follow);
        bEditList = (Button) thisView.findViewById(R.id.b_edit_list);
        iLock = (ImageView) thisView.findViewById(R.id.iv_lock_icon);

        // Applies a list that setData stored before the view existed.
        if(twitList != null) setData(twitList);

        return thisView;
    }

    public void setData(final TwitList list){
        twitList = list;

        // A null button means the view has not been created yet, so only the list is stored.
        if(bSubscribers == null) return;

        String subscribers = getString(R.string.label_subscribers);
        // A null or empty count is shown as " 0"; otherwise Helper.getNum formats the count after
        // the label and a space.
        if(twitList.subscriber_count != null && !twitList.subscriber_count.equals("")) {
            subscribers += " " + Helper.getNum(twitList.subscriber_count);
        }else{
            subscribers += " 0";
        }

        String members = getString(R.string.label_members);
        if(twitList.member_count != null && !twitList.member_count.equals("")) {
            members += " " + Helper.getNum(twitList.member_count);
        }else{
            members += " 0";
        }

        bSubscribers.setText(subscribers);
        bMembers.setText(members);

        // Only the exact string "private" shows the lock; any other mode hides it.
        if(twitList.mode.equals("private")){
            iLock.setVisibility(View.VISIBLE);
        }else{
            iLock.setVisibility(View.GONE);
        }

        // The owner of the list may delete and edit it, others may only follow or unfollow it
        if(Tweetcaster.kernel.getCurrentSession().user.screen_name.equals(twitList.user.screen_name)) {
            // An owner's follow button becomes a delete action behind a confirmation dialog.
            bFollow.setText(R.string.title_remove);
            bFollow.setVisibility(View.VISIBLE);
            bFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialogBuilder dialogBuider = new ConfirmDialogBuilder(getActivity());
                    dialogBuider.setTitle(R.string.delete_list_dialog_title);
                    dialogBuider.setMessage(R.string.delete_list_dialog_messsage);

                    dialogBuider.setOnConfirmListener(new ConfirmDialogBuilder.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The delete is sent with a null callback, so nothing in this fragment
                            // updates the screen afterwards.
                            Tweetcaster.kernel.getCurrentSession().deleteList(
                                    twitList.user.screen_name,
                                    twitList.slug,
                                    getActivity(),
                                    null);
                        }
                    });

                    dialogBuider.show();
                }
            });

            // The edit button forwards to the activity, which opens the edit dialog.
            bEditList.setVisibility(View.VISIBLE);
            bEditList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lsEdit.onEdit(twitList);
                }
            });
        }else{
            // The check is started first; until it answers, the follow button is INVISIBLE, so it
            // keeps its space, while the edit button is GONE.
            checkFollowOptions(twitList);
            bFollow.setVisibility(View.INVISIBLE);
            bEditList.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the session whether the current user is subscribed to the list, then sets the follow
     * button's label and action from the answer.
     */
    private void checkFollowOptions(final TwitList twitList) {
        SessionBase.TwitSerivceCallbackResultData<Boolean> res = new SessionBase.TwitSerivceCallbackResultData<Boolean>() {
            @Override
            public void ready(SessionBase.TwitSerivceResultData<Boolean> result) {
                // This is a reference comparison: if the user selected another list while the
                // request was running, the stale answer is ignored.
                if (ListsControlsFragment.this.twitList != twitList) return;
                // On failure the button stays invisible, since nothing here makes it visible.
                if (result.success) {
                    // false means not subscribed, so the button offers Follow; true means
                    // subscribed, so it offers Unfollow.
                    if (!result.data) {
                        bFollow.setText(R.string.title_follow);
                        bFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setFollowOptions(twitList, true);
                            }
                        });
                    } else {
                        bFollow.setText(R.string.title_unfollow);
                        bFollow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setFollowOptions(twitList, false);
                            }
                        });
                    }
                    bFollow.setVisibility(View.VISIBLE);
                }
            }
        };
        // The current session's user id is passed as the subscriber to look up.
        String user_id = Tweetcaster.kernel.getCurrentSession().user.id;
        Tweetcaster.kernel.getCurrentSession().listSubscriptionExists(
                false,
                twitList.user.screen_name,
                twitList.slug,
                user_id,
                getActivity(),
                res);
    }

    /**
     * Follows or unfollows the list, then re-runs checkFollowOptions, so the button reflects the
     * state reported by the new check.
     */
    private void setFollowOptions(final TwitList twitList, boolean follow) {
        SessionBase.TwitSerivceCallbackResultData<TwitList> res = new SessionBase.TwitSerivceCallbackResultData<TwitList>() {
            @Override
            public void ready(SessionBase.TwitSerivceResultData<TwitList> result) {
                // Runs the check again whether or not the follow or unfollow succeeded.
                checkFollowOptions(twitList);
            }
        };
        if(follow) {
            Tweetcaster.kernel.getCurrentSession().listFollow(
                    twitList.user.screen_name,
                    twitList.slug,
                    null,
                    getActivity(),
                    res);
        }else {
            Tweetcaster.kernel.getCurrentSession().listUnfollow(
                    twitList.user.screen_name,
                    twitList.slug,
                    null,
                    getActivity(),
                    res);
        }
    }

    /**
     * Both casts are done at attach time, so an activity missing either interface fails here with
     * a ClassCastException that names the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            lsOpen = (ListsFragment.OnOpenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnOpenListener");
        }
        try {
            lsEdit = (OnEditListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEditListener");
        }
    }

    /**
     * Implemented by ListsActivity, which opens ListsEditFragment for the given list.
     */
    public interface OnEditListener{
        public void onEdit(TwitList twitList);
    }
}
