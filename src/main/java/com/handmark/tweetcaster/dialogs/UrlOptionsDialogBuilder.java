/*
 * Builds a dialog offering actions on one URL: open, open with readability, copy and read later.
 * Each action is reported to an optional listener together with the state of an "always" checkbox.
 * The constructor inflates the view and wires every button to one shared click listener; the
 * readability button is shown and wired only when the external browser preference is on.
 * onCreateDialog makes the CustomDialog and starts a background lookup that may replace the shown
 * URL with its long form.
 */
package com.handmark.tweetcaster.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.utils.Helper;

public class UrlOptionsDialogBuilder extends BuilderAbs<CustomDialog> {
	
	public interface OnUrlOptionSelectedListener{
		void onOpenUrl(String url, boolean saveAsDefault);
		void onOpenWithReadAbilityUrl(String url, boolean saveAsDefault);
		void onCopyUrl(String url, boolean saveAsDefault);
		void onReadLaterUrl(String url, boolean saveAsDefault);
	}
	
	private OnUrlOptionSelectedListener urlListener = null;
    private final View view;
    private TextView urlText;
    private CheckBox alwaysCheckbox;
	private final Activity activity;
	
	@SuppressLint("InflateParams")
	public UrlOptionsDialogBuilder(Activity activity, String url) {
		super(activity);
		
		this.activity = activity;
		this.url = url;

		view = LayoutInflater.from(getContext()).inflate(R.layout.url_dialog, null);
        
		urlText = (TextView) view.findViewById(R.id.url_text);
        urlText.setText(url);        
        
        alwaysCheckbox = (CheckBox) view.findViewById(R.id.always_chkbox);
        // clickListener is a field initializer that runs before this constructor body, so it is
        // already set here.
        view.findViewById(R.id.url_open_btn).setOnClickListener(clickListener);
        ((TextView)view.findViewById(R.id.url_open_btn)).setText(R.string.label_open);
        if (AppPreferences.isUseExternalBrowser()){
            view.findViewById(R.id.url_readability_btn).setVisibility(View.VISIBLE);            	
            view.findViewById(R.id.url_readability_btn).setOnClickListener(clickListener);
        }
        view.findViewById(R.id.url_copy_btn).setOnClickListener(clickListener);
        view.findViewById(R.id.instapaper_btn).setOnClickListener(clickListener);
	}
	
	public UrlOptionsDialogBuilder setOnUrlOptionSelectedListener(OnUrlOptionSelectedListener listener) {
		urlListener = listener;
        return this;
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (urlListener != null){
				// Branches by view id; every branch passes the original url field, even after the
				// shown text has been replaced by the long form.
				if (v.getId() == R.id.url_open_btn)
					urlListener.onOpenUrl(url, alwaysCheckbox.isChecked());
				else if (v.getId() == R.id.url_readability_btn)
					urlListener.onOpenWithReadAbilityUrl(url, alwaysCheckbox.isChecked());
				else if (v.getId() == R.id.url_copy_btn)
					urlListener.onCopyUrl(url, alwaysCheckbox.isChecked());
                else if (v.getId() == R.id.instapaper_btn)
                    urlListener.onReadLaterUrl(url, alwaysCheckbox.isChecked());
            }
                
            // Runs whether or not a listener is set or an id matched.
            dialog.dismiss();
            
		}
	};
	
	private CustomDialog dialog;
	
	@Override
	protected CustomDialog onCreateDialog() {
		dialog = new CustomDialog(getContext());
            dialog.setHeader(R.drawable.dialog_icon_url, getContext().getString(R.string.title_url_options));
            dialog.setView(view);
            
            // Started again each time a dialog is created.
            unshortUrl();
            
		return dialog;
	}
	
	private final String url;

    private void unshortUrl() {
    	new Thread(){
    		public void run() {
        		try {
        			// Runs off the UI thread; an empty result keeps the shown URL, and any thrown
        			// exception, including a null result failing equals, is caught and only
        			// printed.
        			final String long_url = Helper.getLongUrl(url);
        			if (!long_url.equals(""))
        				activity.runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							urlText.setText(long_url);
    						}
    					});
				} catch (Exception e) {
					e.printStackTrace();
				}
    		};
    	}.start();
    }
}
