/*
 * List adapter over the wrapper's Twitter accounts. Each row shows the avatar, a Twitter overlay
 * icon, the full name and "@" plus the screen name. A checked account gets a highlighted
 * background. The click listener flips the account's checked state in the wrapper and redraws the
 * list.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;
import com.handmark.utils.getScreenOrientationHelper;

public class AccountsAdapterTablet extends BaseAdapter {
    private final AccountsWrapper accounts;
    private final Activity activity;
    private final getScreenOrientationHelper screenOrientatinHelper;

    public AccountsAdapterTablet(Activity activity, AccountsWrapper accounts) {
        this.accounts = accounts;
        this.activity = activity;
        this.screenOrientatinHelper = new getScreenOrientationHelper(activity);
    }

    public int getCount() {
        return accounts.getTwitterAccountsList().size();
    }

    public TwitterAccount getItem(int position) {
        // Casts each element of the wrapper's list to TwitterAccount.
        return (TwitterAccount) accounts.getTwitterAccountsList().get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * All rows share one type at a time, chosen by orientation (1 gives type 0, anything else type
     * 1). This keeps rows recycled under one orientation from being reused under the other.
     */
    public int getItemViewType(int position) {
        return screenOrientatinHelper.getOrientation() == 1 ? 0 : 1;
    }

    public View getView(int position, View view, ViewGroup parent) {
        TextView tx, tx2;

        TwitterAccount account = getItem(position);

        if (view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.account_item, null);
        }

        tx = (TextView) view.findViewById(R.id.item_text);
        tx2 = (TextView) view.findViewById(R.id.item_login);

        ImageView imv = (ImageView) view.findViewById(R.id.item_icon);
        imv.setVisibility(View.VISIBLE);
        MediaDisplayer.displayUserImage(account.getPicture(), imv);

        ImageView mini_imv = (ImageView) view.findViewById(R.id.mini_icon);
        mini_imv.setImageResource(R.drawable.mini_icon_twitter);
        mini_imv.setVisibility(View.VISIBLE);

        // findViewById returns null when the inflated layout lacks these ids, so each text is set
        // only if its view exists.
        if (tx != null) {
            tx.setText(account.getFullName());
        }
        if (tx2 != null) {
            tx2.setText("@" + account.getScreenName());
        }

        if (account.isChecked()) {
            view.setBackgroundResource(
                    R.drawable.tablet_background_compose_account_selected);
        } else {
            // Clears the highlight, which a recycled row may still carry from a checked account.
            view.setBackgroundResource(0);
        }

        return view;
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            TwitterAccount account = getItem(position);
            // Changes state through the wrapper by id, then notifyDataSetChanged redraws the
            // backgrounds.
            accounts.setAccountChecked(account.getId(),
                    !account.isChecked());
            notifyDataSetChanged();
        }
    };

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return clickListener;
    }
}
