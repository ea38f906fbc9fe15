/*
 * Builds the account management screen in code, with one avatar row per session and a sign-in row
 * at the bottom. Tapping an account row asks for confirmation, then removes the session and
 * everything tied to it. Tapping sign-in starts NewAccountActivity for a result. When that result
 * is RESULT_OK, onActivityResult scans all sessions and adds rows only for accounts whose
 * "account_<id>" key is not yet on the screen. The account rows and the rescan depend on that
 * shared key format.
 */
package com.handmark.tweetcaster.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.CleanupService;
import com.handmark.tweetcaster.NewAccountActivity;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.TimelineActivity;
import com.handmark.tweetcaster.dialogs.ConfirmDialog;
import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.Helper;
import com.handmark.utils.UserHelper;

public class SettingsAccountsActivity extends PreferenceActivity {

    /**
     * Request code sent with the sign-in intent and matched again in onActivityResult.
     */
    public static final int REQUEST_NEW_ACCOUNT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen starts empty and is filled entirely in code, with no XML resource.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		
		for (Session session : Sessions.getAll()) {
			getPreferenceScreen().addPreference(createPreferenceForAccount(session));
		}
		
		// The preference_with_avatar layout holds the avatar image view. The null check means
		// binding still works if the view is missing.
		Preference addPref = new Preference(this){
			     @Override
			      protected void onBindView(View view){
			        super.onBindView(view);
			        ImageView userView = (ImageView) view.findViewById(R.id.avatar_image_view);
			        if (userView != null) {
				        userView.setImageResource(R.drawable.twitter_bird);
			        }
			      }			         
			};
		addPref.setLayoutResource(R.layout.preference_with_avatar);
		
		addPref.setKey("add_account");
		addPref.setTitle(R.string.sign_in);
		addPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsAccountsActivity.this, NewAccountActivity.class);
				intent.putExtra("select_account", false);
				startActivityForResult(intent, REQUEST_NEW_ACCOUNT);
				return true;
			}

		});
		// Account rows are added with no explicit order, so the screen gives them increasing order
		// values as they arrive (0, 1, 2 and so on). With 1000 here, the sign-in row stays last,
		// even after later additions, while fewer than 1000 accounts exist.
		addPref.setOrder(1000);
		getPreferenceScreen().addPreference(addPref);
	}
	
	 /**
	  * The "account_<id>" key is what onActivityResult looks up to avoid adding a second row for
	  * the same account.
	  */
	 private Preference createPreferenceForAccount(final Session session) {
	        Preference accPref = new Preference(this){
	             @Override
	              protected void onBindView(View view){
	                super.onBindView(view);
	                ImageView userView = (ImageView) view.findViewById(R.id.avatar_image_view);
	                if (userView != null) {
		        		// The avatar URL is worked out each time the row is bound, from the
		        		// session's user.
		        		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(session
								.getUser()), userView);
	                }
	              }			             
	        	};           	
			accPref.setLayoutResource(R.layout.preference_with_avatar);
			 accPref.setKey("account_" + session.getUser().id);
			 accPref.setTitle(session.getUser().name);
			 accPref.setSummary("@" + session.getUser().screen_name);
			 accPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				 @Override
				 public boolean onPreferenceClick(Preference preference) {
					 displayRemoveDialog(preference, session);
					 return true;
				 }
			 });        	
	        return accPref;
	    }
	 
	 private void displayRemoveDialog(final Preference preference, final Session session) {			
			new ConfirmDialog.Builder(SettingsAccountsActivity.this)
	        	.setTitle(R.string.log_out)
	        	.setMessage(R.string.signout_confirm)
	        	.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {					
					@Override
					public void onConfirm() {
						// On confirm, the session is removed first, then its row. After that come
						// the account's notifications, the widget update for that user id, and
						// finally the cleanup service.
						Sessions.remove(session);
						getPreferenceScreen().removePreference(preference);
						TimelineActivity.clearNotifications(SettingsAccountsActivity.this, session.getUser().id);
						Helper.updateWidget(session.getUser().id, true);				
						Intent cleanupIntent = new Intent(SettingsAccountsActivity.this, CleanupService.class);
						cleanupIntent.setAction("remove_account");
						// The user id becomes the intent data as a plain Uri string, for example
						// 12345 becomes "12345". The service receives it together with the
						// "remove_account" action.
						cleanupIntent.setData(Uri.parse(String.valueOf(session.getUser().id)));
						startService(cleanupIntent);					
					}
				}).show();
		}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_NEW_ACCOUNT:
			if (resultCode == RESULT_OK) {
				// Resets the static flag on NewAccountActivity before the screen is refreshed.
				NewAccountActivity.showFollowDialog = false;
				// Rows that already exist are skipped by key, so only newly signed-in accounts are
				// appended. They land before the sign-in row because of its order of 1000.
				for (Session session : Sessions.getAll()) {
					Preference fPref = getPreferenceScreen().findPreference("account_" + session.getUser().id);
					if (fPref == null) {
						getPreferenceScreen().addPreference(createPreferenceForAccount(session));
					}
				}									
			}
			break;
		}
	}
}
