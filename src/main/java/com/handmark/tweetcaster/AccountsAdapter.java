/*
 * Feeds the account-management list: one row per account showing the name, @screen_name and medium
 * photo, then one sign-in row with the bird icon. Items and ids are plain positions, so callers
 * map a position to an account themselves.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.data.Account;

public class AccountsAdapter extends BaseAdapter {

	private com.handmark.tweetcaster.data.Accounts accounts = Tweetcaster.kernel.accountManager.getAccounts();
	private Activity mContext;

	public AccountsAdapter(Activity context) {
		mContext = context;		
	}

	@Override
	public int getCount() {
		// The extra count is the trailing sign-in row.
		return accounts.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null){
			LayoutInflater inflater = mContext.getLayoutInflater();
			view = inflater.inflate(R.layout.account_item_manage, null);
		}
		
		TextView text1 = (TextView) view.findViewById(R.id.login);
		TextView text2 = (TextView) view.findViewById(R.id.name);
		ImageView image = (ImageView) view.findViewById(R.id.icon);
		
		// Both branches set the text, the visibility and the image, so a recycled row never keeps
		// content from the other kind of row.
		if(position < accounts.size()){
			Account account = accounts.get(position);
			text1.setText(account.user.name);
			text2.setVisibility(View.VISIBLE);
			text2.setText("@" + account.user.screen_name);
			Tweetcaster.displayUserImage(account.user.getMediumPhoto(), image, false);
		} else {
			text1.setText(R.string.sign_in);
			text2.setVisibility(View.GONE);
			image.setImageResource(R.drawable.twitter_bird);
		}
		return view;
	}
	
	/**
	 * Called from AccountManager.onDestroy to drop the activity reference.
	 */
	public void destroy(){
		mContext = null;
	}

}
