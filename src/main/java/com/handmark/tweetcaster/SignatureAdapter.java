/*
 * Supplies one list row per account, showing the user's name, the saved signature and the medium
 * photo. Recycled row views are reused, and only their contents are rebound on each getView.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Account;
import com.handmark.tweetcaster.data.Accounts;

public class SignatureAdapter extends BaseAdapter {

	/**
	 * The row count and the row contents both come from this object, fetched when the adapter is
	 * constructed.
	 */
	private Accounts accounts = Tweetcaster.kernel.accountManager.getAccounts();
	private Activity mContext;
	
	public SignatureAdapter(Activity c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the account; callers such as SignatureActivity
		// index the account list on their own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.account_item_manage, null);
		}
		
		TextView text1 = (TextView) view.findViewById(R.id.login);
        TextView text2 = (TextView) view.findViewById(R.id.name);
        ImageView image = (ImageView) view.findViewById(R.id.icon);
		
		Account account = accounts.get(position);
		text1.setText(account.user.name);
		
		text2.setVisibility(View.VISIBLE);
		// The second text view holds the signature here; it shows an empty string when none is
		// saved, because getSignatureByAccountId defaults to "".
		text2.setText(SignatureManager.getSignatureByAccountId(mContext, account.user.id));
		
		String photo = account.user.getMediumPhoto();
		Tweetcaster.displayUserImage(photo, image, false);
		
		return view;
	}

    /**
     * Drops the activity reference; SignatureActivity calls this after detaching the adapter from
     * its list.
     */
    public void destroy() {
    	mContext = null;
    }

}
