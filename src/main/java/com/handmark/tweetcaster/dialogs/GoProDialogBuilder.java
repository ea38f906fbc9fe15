/*
 * Builds a dialog titled with the go_pro string, with a content layout of three buttons. Each
 * button starts a different PurchaseHelper flow (month, year or permanent), and any press then
 * dismisses the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.billing.PurchaseHelper;

public final class GoProDialogBuilder extends BuilderAbs<CustomDialog> {
    private final View contentView;
    /**
     * Assigned in onCreateDialog, and the click listener dismisses through it.
     */
    private CustomDialog dialog;
    private Activity activity;

    @SuppressLint("InflateParams")
	public GoProDialogBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.gopro_dialog, null);
        setListeners();
    }

    /**
     * Instance field initialisers run before the constructor body, so this listener already exists
     * when the constructor calls setListeners.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                // Plans are chosen by view id: button_feedback starts the monthly flow,
                // button_about the yearly flow and button_details the permanent flow.
                case R.id.button_feedback:
                	PurchaseHelper.goProMarketMonth(activity);
                    break;
                case R.id.button_about:
                	PurchaseHelper.goProMarketYear(activity);
                    break;
                case R.id.button_details:
                	PurchaseHelper.goProMarketPermanent(activity);
                    break;
            }
            dialog.dismiss();
        }
    };

    @Override
    protected CustomDialog onCreateDialog() {
        dialog = new CustomDialog(getContext());
        dialog.setHeader(-1, getContext().getString(R.string.go_pro));
        dialog.setView(contentView);
        return dialog;
    }

    private void setListeners() {
        contentView.findViewById(R.id.button_feedback).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_about).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_details).setOnClickListener(clickListener);
    }
}
