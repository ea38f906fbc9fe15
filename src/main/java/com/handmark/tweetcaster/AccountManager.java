/*
 * Lists the signed-in accounts followed by one extra sign-in row, lets the user log an account out
 * after confirming, and opens NewAccountActivity from the extra row. This activity and
 * AccountsAdapter both index the accounts from Tweetcaster.kernel.accountManager.getAccounts() by
 * list position, so row i is account i and row accounts.size() is the sign-in entry. A removal and
 * a successful sign-in both refresh the adapter so the list follows the account store.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.utils.Helper;

public class AccountManager extends Activity {

	public static final int REQUEST_NEW_ACCOUNT = 1;
	ListView list;
	AccountsAdapter adapter;

	com.handmark.tweetcaster.data.Accounts accounts = Tweetcaster.kernel.accountManager.getAccounts();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AccountsTheme);
		setContentView(R.layout.account_manager);
		setTitle(R.string.label_accounts);
		list = (ListView) findViewById(R.id.list);
		adapter = new AccountsAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions below accounts.size() are account rows; the one row after them is the
			// sign-in row the adapter appends.
			if (position < accounts.size()) {
				displayRemoveDialog(position);
			} else {
				Intent intent = new Intent(AccountManager.this, NewAccountActivity.class);
				intent.putExtra("select_account", false);
				startActivityForResult(intent, REQUEST_NEW_ACCOUNT);
			}
		}
	};

	private void displayRemoveDialog(final int position) {
		new ConfirmDialog.Builder(this).setTitle(R.string.log_out).setMessage(R.string.signout_confirm).setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				// The bounds are checked again because the account list may have changed between
				// showing the dialog and confirming it.
				if(position >= 0 && position < accounts.size()) {
					Account account = accounts.get(position);
					Tweetcaster.kernel.accountManager.remove(account);
					TimelineActivity.clearNotifications(AccountManager.this, account.user.id);
					Helper.updateWidget(account.user.id, AccountManager.this, true);
					adapter.notifyDataSetChanged();
					
					// CleanupService receives the removed user's id as the intent data URI.
					Intent intent = new Intent(AccountManager.this, CleanupService.class);
					intent.setAction("remove_account");
					intent.setData(Uri.parse(account.user.id));
					startService(intent);					
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NEW_ACCOUNT:
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
				NewAccountActivity.showFollowDialog = false;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter and calling destroy drop the references held to this activity.
		list.setAdapter(null);
		list = null;
		adapter.destroy();
		adapter = null;
	}

}
