/*
 * Lists every account with its signature and opens a signature dialog, prefilled with the saved
 * text, for the tapped account. Confirming the dialog saves the text through SignatureManager and
 * refreshes the adapter so the row shows the new signature. The activity and SignatureAdapter each
 * fetch the account list themselves, and row positions index both.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.tweetcaster.data.Accounts;
import com.handmark.tweetcaster.dialogs.SignatureDialog;

public class SignatureActivity extends Activity {
	
	private ListView list;
	private SignatureAdapter adapter;
	/**
	 * Fetched when the instance is constructed, before onCreate runs.
	 */
	private Accounts accounts = Tweetcaster.kernel.accountManager.getAccounts();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(R.style.AccountsTheme);

		setContentView(R.layout.account_manager);
		
		setTitle(R.string.title_signature);
		
		list = (ListView)findViewById(R.id.list);
		
		adapter = new SignatureAdapter(this);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(listener);
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	    
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            // Positions at or beyond the account count are ignored, which keeps accounts.get in
            // range.
            if (position < accounts.size()) {
                displaySignatureDialog(position);
            }
        }
    };
    
    private void displaySignatureDialog(int position) {
        // Captured as final so the confirm listener saves under the tapped account, whatever is
        // tapped later.
        final String account_id = accounts.get(position).user.id;
        
        new SignatureDialog.Builder(this)
        .setTitle(R.string.title_signature)
        .setMessage(R.string.dialog_message_signature)
        .setSignatureText(SignatureManager.getSignatureByAccountId(this, account_id))
        .setOnConfirmListener(new SignatureDialog.OnConfirmListener() {
            
            @Override
            public void onConfirm(String new_text) {
                SignatureManager.saveSignatureByAccountId(SignatureActivity.this, 
                        account_id, new_text);
                adapter.notifyDataSetChanged();
            }
        })
        .show();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is detached before adapter.destroy clears the adapter's activity reference, so
		// getView is not called after that.
		list.setAdapter(null);
		list = null;
		adapter.destroy();
		adapter = null;
	}
}
