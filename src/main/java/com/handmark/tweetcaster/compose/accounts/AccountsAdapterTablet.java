/*
 * Supplies the Twitter accounts held by an AccountsWrapper to a list, with one account_item row
 * per account showing the avatar, a Twitter badge, the full name and the @screen name. Checked
 * accounts get the selected background and the others get none. The click listener flips the
 * clicked account's checked state through the wrapper and then refreshes the list, so each row's
 * background follows the wrapper's state.
 */
package com.handmark.tweetcaster.compose.accounts;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.R;

public class AccountsAdapterTablet  extends BaseAdapter {

	private final AccountsWrapper accounts;
	private final Activity activity;
	
	public AccountsAdapterTablet(Activity activity, AccountsWrapper accounts) {
		this.accounts = accounts;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return accounts.getTwitterAccountsList().size();
	}

	@Override
	public TwitterAccount getItem(int position) {
		return accounts.getTwitterAccountsList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
    public int getItemViewType(int position) {		
		// Uses one view type per orientation, so a row inflated in portrait is never offered as
		// convertView in landscape. At any moment every row has the same type.
		return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TwitterAccount account = getItem(position);
		View view = convertView;
		
		if (null == convertView) {
			view = activity.getLayoutInflater().inflate(R.layout.account_item, parent, false);
		}
		
		TextView tx = (TextView)view.findViewById(R.id.item_text);
		TextView tx2 = (TextView)view.findViewById(R.id.item_login);
		ImageView imv = (ImageView)view.findViewById(R.id.item_icon);
		// A recycled row is bound again here, so the icon is made visible on every call.
		imv.setVisibility(View.VISIBLE);
		MediaDisplayer.displayUserImage(account.getPicture(), imv);
		
		ImageView mini_imv = (ImageView)view.findViewById(R.id.mini_icon);
		mini_imv.setImageResource(R.drawable.mini_icon_twitter);		
		mini_imv.setVisibility(View.VISIBLE);
				
		// The text views are null-checked, so a layout variant that lacks them still binds.
		if (tx != null) {
			tx.setText(account.getFullName());
		}
		if (tx2 != null) {
			tx2.setText("@" + account.getScreenName());
		}

		// Resource 0 clears the background, which a recycled row needs because it may still carry
		// the selected background.
		view.setBackgroundResource(account.isChecked() ? R.drawable.tablet_background_compose_account_selected : 0);

		return view;
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			TwitterAccount account = getItem(position);
			// The change is written through the wrapper by id, and notifyDataSetChanged then
			// redraws the rows so the background matches the new state.
			accounts.setAccountChecked(account.getId(), !account.isChecked());
			notifyDataSetChanged();
		}		
	};

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return clickListener;
	}

}
