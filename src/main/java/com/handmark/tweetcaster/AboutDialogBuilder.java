/*
 * Assembles the About dialog from an inflated layout: a version line, buttons that open web pages
 * or a share chooser, and a details button that leads to privacy and terms links. The constructor
 * fills the view and wires one shared click listener, and setPink can switch the details button to
 * launching the AboutPink activity instead. Call create() or show() before any button is tapped,
 * because the handlers dismiss through the dialog field that those methods set. Each page-opening
 * action hands a VIEW intent to whatever app handles the URL.
 */
package com.handmark.tweetcaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class AboutDialogBuilder {
    private static final String URL_TWEETCASTER_HELP = "http://app.example/support";
    private static final String URL_TWEETCASTER_FEEDBACK = "http://app.example/feedback.php";
    public static final String URL_TWEETCASTER_PRIVACY = "http://app.example/privacy";
    public static final String URL_TWEETCASTER_TERMS = "http://app.example/terms";
    private static final String URL_ONE_LOUDER_COMPANY = "http://company.example/company";
    private static final String URL_ONE_LOUDER_APPS = "http://company.example/apps";

    private final AlertDialog.Builder dialogBuilder;
    private final View contentView;
    private final Context context;
    /**
     * Fixed two-item list; the index reported by the details dialog selects the entry, so position
     * 0 is privacy and 1 is terms.
     */
    private final ArrayList<MenuItemDetails> detailsMenuItems;
    /**
     * Read only when the details button is tapped, so setPink takes effect even if it is called
     * after the dialog is shown.
     */
    private boolean isPink = false;
    private Dialog dialog;

    private static final int CODE_PRIVACY = 1;
    private static final int CODE_TERMS = 2;

    public AboutDialogBuilder(Context context, String version) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.about_dialog, null);
        dialogBuilder = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.title_about)
                .setView(contentView);

        setVersion(version);
        // clickListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here even though it is declared further down.
        setListeners();
        detailsMenuItems = createDetailsMenuItems();
    }

    private void setVersion(String version) {
        TextView tv = (TextView) contentView.findViewById(R.id.version_text);
        tv.setText(context.getString(R.string.text_about, version));
    }

    private void setListeners() {
        contentView.findViewById(R.id.button_share).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_apps).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_help).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_feedback).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_about).setOnClickListener(clickListener);
        contentView.findViewById(R.id.button_details).setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cases that break fall through to the shared dismiss below; the details case returns
            // instead.
            switch (id) {
                case R.id.button_share: {
                    openShare();
                    break;
                }
                case R.id.button_apps: {
                    openSite(URL_ONE_LOUDER_APPS);
                    break;
                }
                case R.id.button_help: {
                    openSite(URL_TWEETCASTER_HELP);
                    break;
                }
                case R.id.button_feedback: {
                    openSite(URL_TWEETCASTER_FEEDBACK);
                    break;
                }
                case R.id.button_about: {
                    openSite(URL_ONE_LOUDER_COMPANY);
                    break;
                }
                // Returns early instead of reaching the shared dismiss. On the non-pink path the
                // About dialog stays open behind the details list, which dismisses it only after
                // an entry is chosen.
                case R.id.button_details: {
                    if (isPink) {
                        openPinkDetails();
                        dialog.dismiss();
                    } else {
                        openDialogDetails();
                    }
                    return;
                }
            }
            dialog.dismiss();
        }
    };

    private ArrayList<MenuItemDetails> createDetailsMenuItems() {
        ArrayList<MenuItemDetails> result = new ArrayList<MenuItemDetails>();
        result.add(new MenuItemDetails(R.string.privacy_policy, -1010, CODE_PRIVACY));
        result.add(new MenuItemDetails(R.string.term_of_use, -1010, CODE_TERMS));
        return result;
    }

    /**
     * startActivity throws if no installed app handles the URL.
     */
    private void openSite(String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        context.startActivity(intent);
    }

    /**
     * Shows a separate list dialog over the About dialog; detailsClickListener handles the chosen
     * row.
     */
    private void openDialogDetails() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_details)
                .setAdapter(new MenuAdapter(detailsMenuItems), detailsClickListener)
                .show();
    }

    private void openPinkDetails() {
        Intent intent = new Intent(context, AboutPink.class);
        context.startActivity(intent);
    }

    /**
     * Sends plain text through the system chooser, so the user picks the target app each time.
     */
    private void openShare() {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.share_tweetcaster_subject));
        it.putExtra(Intent.EXTRA_TEXT, context.getText(R.string.share_tweetcaster_text));
        context.startActivity(Intent.createChooser(it, context.getText(R.string.share_tweetcaster)));
    }

    private DialogInterface.OnClickListener detailsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is used as an index into detailsMenuItems, the same list the adapter was built
            // from.
            MenuItemDetails item = detailsMenuItems.get(which);
            switch (item.code) {
                case CODE_PRIVACY: {
                    openSite(URL_TWEETCASTER_PRIVACY);
                    break;
                }
                case CODE_TERMS: {
                    openSite(URL_TWEETCASTER_TERMS);
                    break;
                }
            }
            // Dismisses the outer About dialog. It is reached through the enclosing instance
            // because the dialog parameter here is the details list.
            AboutDialogBuilder.this.dialog.dismiss();
        }
    };

    public AboutDialogBuilder setPink(boolean isPink) {
        this.isPink = isPink;
        return this;
    }

    /**
     * Each call to create() or show() builds a new dialog from the same builder and replaces the
     * field, so the handlers dismiss only the latest one.
     */
    public Dialog create() {
        dialog = dialogBuilder.create();
        return dialog;
    }

    public Dialog show() {
        dialog = dialogBuilder.show();
        return dialog;
    }
}
