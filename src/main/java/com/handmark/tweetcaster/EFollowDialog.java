/*
 * Shows recommended accounts from ERecommendsHelper as a multi-choice list with every entry
 * pre-checked, and follows the checked ones when OK is pressed. recommendedUsers and user_chckts
 * are filled together in displayFollowDialog and share indexes, so position i of the checkbox
 * array refers to user i. Nothing is shown when the recommendation list is null or empty.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class EFollowDialog {


    Activity activity;
    ArrayList<String> recommendedUsers;
    boolean[] user_chckts;

    EFollowDialog(Activity activity){
        this.activity = activity;
    }

    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            followCheckedUsers();
        }
    };


    DialogInterface.OnMultiChoiceClickListener listener2 = new DialogInterface.OnMultiChoiceClickListener() {
        public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
            // whichButton is the row index, which matches the index in recommendedUsers.
            user_chckts[whichButton] = isChecked;
        }
    };

    public void displayFollowDialog(){
        recommendedUsers = ERecommendsHelper.getERecommendsUsers(activity);
        int titleId;
        // Only the SPRINT_AMA distribution uses a different title.
        if (Tweetcaster.distributionType == Tweetcaster.DistributionType.SPRINT_AMA) {
            titleId = R.string.title_follow_ama;
        } else {
            titleId = R.string.title_follow;
        }

        if ((recommendedUsers != null) && (recommendedUsers.size() > 0)) {
            String[] list = new String[recommendedUsers.size()];
            user_chckts = new boolean[recommendedUsers.size()];
            for (int i = 0; i < recommendedUsers.size(); i++) {
                // Names are shown with an @ prefix but followed without it.
                list[i] = "@" + recommendedUsers.get(i);
                user_chckts[i] = true;
            }
            new AlertDialog.Builder(activity).setTitle(titleId).setMultiChoiceItems(list, user_chckts, listener2)
                    .setPositiveButton(R.string.label_ok, listener1).create().show();
        }
    }

    private void followUser(final String user_name) {
        try {
            // Any exception, including one from a missing kernel or session, is only printed, so
            // the loop in followCheckedUsers moves on to the next user.
            Tweetcaster.kernel.getCurrentSession().createFriendship(null, user_name, false, activity, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void followCheckedUsers() {

        // Returns without following anyone when the arrays were never filled.
        if ((user_chckts == null) || (user_chckts.length == 0))
            return;

        if ((recommendedUsers == null) || (recommendedUsers.size() == 0))
            return;

        for (int i = 0; i < recommendedUsers.size(); i++) {
            if (user_chckts[i] == true) {
                followUser(recommendedUsers.get(i));
            }
        }
    }




}
