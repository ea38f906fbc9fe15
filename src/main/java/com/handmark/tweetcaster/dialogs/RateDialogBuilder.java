/*
 * Shows a rating prompt built from a custom layout whose three buttons share one click listener.
 * The last button clears three rate-related preference keys, the open button starts the market
 * intent for this app's package, and the cancel button only closes the dialog. Every click ends by
 * dismissing the dialog.
 */
package com.handmark.tweetcaster.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.MarketIntentHelper;

public class RateDialogBuilder extends BuilderAbs<CustomDialog> {
    private final View contentView;
    private CustomDialog dialog;

    public RateDialogBuilder(Context context) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.rate_dialog, null);
        contentView.findViewById(R.id.rate_last_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.rate_open_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.rate_cancel_btn).setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it. Each click dismisses the dialog field, which is set only in
     * onCreateDialog, so the dialog must be created before a button can be pressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.rate_last_btn) {

                AppPreferences.remove("rate_dialog_counter");
                AppPreferences.remove("key_started_count");
                AppPreferences.remove("rate_dialog_displayed");

            } else if (v.getId() == R.id.rate_open_btn) {

                String packageName = getContext().getPackageName();
                Intent intent = MarketIntentHelper.getMarketIntent(packageName);

                getContext().startActivity(intent);

            }
            dialog.dismiss();
        }
    };

    @Override
    protected CustomDialog onCreateDialog() {
        dialog = new CustomDialog(getContext());
        dialog.setHeader(android.R.drawable.ic_dialog_info,
                getContext().getString(R.string.title_rate));
        dialog.setView(contentView);

        return dialog;
    }
}
