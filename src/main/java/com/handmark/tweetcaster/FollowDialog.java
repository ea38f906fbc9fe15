/*
 * Shows the welcome dialog that offers to follow a few fixed accounts through checkboxes, whose
 * visibility depends on flags in Tweetcaster. On OK or Find friends, each checked and enabled box
 * leads to one createFriendship call. OK and cancel then go on to EFollowDialog for the two
 * distribution types that use it, while Find friends opens FindFriendsDialog instead.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public class FollowDialog {

	/**
	 * Fixed account ids, passed to createFriendship as the user id with no screen name.
	 */
	private final static String CUSTOMER_ID_HANDMARK = "17790274";
	private final static String CUSTOMER_ID_FYBGIRL = "19788874";
	private final static String CUSTOMER_ID_GLUMOBILE = "17906684";
	private final static String CUSTOMER_ID_GETJAR = "22929548";

	private final Activity activity;
	private final View view;

	private final CheckBox handmark_checkbox;
	private final CheckBox fybgirl_checkbox;
	private final CheckBox glumobile_checkbox;
	private final CheckBox getjar_checkbox;

	public FollowDialog(Activity activity) {
		this.activity = activity;

		view = LayoutInflater.from(activity).inflate(R.layout.follow_dialog, null);
		handmark_checkbox = (CheckBox) view.findViewById(R.id.CheckBox01);
		fybgirl_checkbox = (CheckBox) view.findViewById(R.id.CheckBox02);
		glumobile_checkbox = (CheckBox) view.findViewById(R.id.CheckBox03);
		getjar_checkbox = (CheckBox) view.findViewById(R.id.CheckBox04);
	}

	/**
	 * Only three of the four boxes are switched here; the first is never touched, so it shows as
	 * the layout defines it.
	 */
	public void displayFollowDialog() {
		if (Tweetcaster.is_pink) {
			fybgirl_checkbox.setVisibility(View.VISIBLE);
		}

		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.GLUMOBILE) {
			glumobile_checkbox.setVisibility(View.VISIBLE);
		}

		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.GETJAR) {
			getjar_checkbox.setVisibility(View.VISIBLE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
				activity.getText(R.string.welcome).toString() + " " + activity.getText(R.string.app_name)).setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						ShowEFollowDialog();
					}
				});

		// The find-friends button is left out on tablets and for the two types that go on to
		// EFollowDialog, so for those types every close path can still reach that follow-up.
		if (!Tweetcaster.isTablet && Tweetcaster.distributionType != Tweetcaster.DistributionType.EONLINE
				&& Tweetcaster.distributionType != Tweetcaster.DistributionType.SPRINT_AMA) {
			builder.setPositiveButton(R.string.find_friends, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					followCheckedCustomers();
					showFindFriendsDialog();
				}
			});
		}

		builder.setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				followCheckedCustomers();
				ShowEFollowDialog();
			}
		});

		builder.show();
	}

	private void followCustomer(String customerId) {
		try {
			// Each failure is printed and ignored, so one failed follow does not stop the
			// remaining ones.
			Tweetcaster.kernel.getCurrentSession().createFriendship(customerId, null, false, activity, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void followCheckedCustomers() {

		// The flags are checked again next to isChecked, so a box that was never made visible
		// cannot trigger a follow even if the layout leaves it checked.
		if (handmark_checkbox.isChecked()) {
			followCustomer(CUSTOMER_ID_HANDMARK);
		}

		if (Tweetcaster.is_pink && fybgirl_checkbox.isChecked()) {
			followCustomer(CUSTOMER_ID_FYBGIRL);
		}

		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.GLUMOBILE && glumobile_checkbox.isChecked()) {
			followCustomer(CUSTOMER_ID_GLUMOBILE);
		}

		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.GETJAR && getjar_checkbox.isChecked()) {
			followCustomer(CUSTOMER_ID_GETJAR);
		}
	}

	private void ShowEFollowDialog() {
		if (Tweetcaster.distributionType == Tweetcaster.DistributionType.EONLINE
				|| Tweetcaster.distributionType == Tweetcaster.DistributionType.SPRINT_AMA) {
			final EFollowDialog dialog = new EFollowDialog(activity);
			dialog.displayFollowDialog();
		}
	}

	private void showFindFriendsDialog() {
		FindFriendsDialog dialog = new FindFriendsDialog(activity);
		dialog.show();
	}
}
