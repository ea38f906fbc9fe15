/*
 * Drives the configuration screen for a home-screen widget. It reads the widget id from the
 * launching intent and loads that widget's stored account and theme through WidgetPreferences. It
 * fills two spinners whose choices are kept in account_number and color_number. Each change calls
 * the subclass hooks onInflateWidgetLayout and onUpdateWidgetPreview to redraw a preview. OK saves
 * both values, then has the subclass refresh the live widget through updateWidget before returning
 * RESULT_OK with the id. The UI is built only when at least one session exists; otherwise the
 * screen finishes at once.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.utils.Helper;

import java.util.ArrayList;

public abstract class WidgetConfigure extends Activity {
	
	/**
	 * Theme codes that getSelectedTheme returns and that subclasses compare to pick a layout; they
	 * differ from the 1-based color_number kept in preferences.
	 */
	protected static final int WIDGET_THEME_PINK	= 0;
	protected static final int WIDGET_THEME_DARK	= 1;
	protected static final int WIDGET_THEME_LIGHT 	= 2;
	
	/**
	 * Index into Sessions.getAll() of the chosen account; it stays -1 when the stored account id
	 * matches no session, and getSelectedAccount then falls back to index 0.
	 */
	private int account_number	= -1;
	/**
	 * 1-based theme number as stored in preferences; spinner position p maps to p+1, so a stored
	 * "2" selects position 1.
	 */
	private int color_number;
	
	private Spinner wg_account_ddlist;
	private Spinner wg_color_ddlist;
	
	int mAppWidgetId;

	private WidgetPreferences widgetPrefs;
	
    @Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_configure);
		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		widgetPrefs = new WidgetPreferences(mAppWidgetId);
		// Without a widget id there is nothing to configure, so the result is cancelled.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finishResultCancel();
		}else{
			/** проверка, есть ли аккаунты */
			boolean hasAccounts = (Sessions.getAll().size() > 0);
			if(!hasAccounts){
				// With no accounts, a launch flagged as coming from the widget opens the main
				// activity and cancels; any other launch still returns OK, which also runs
				// updateWidget.
				boolean is_from_widget = getIntent().getBooleanExtra("com.handmark.tweetcaster.is_from_widget", false);
				if(is_from_widget){
					Intent intent = new Intent();
					intent.setClass(this, Helper.getMainActivityClass());
					startActivity(intent);
					finishResultCancel();
				} else finishResultOk();
			}else{
				onDefineUI();
				onInflateWidgetLayout((ViewGroup)findViewById(R.id.preview_container));
				onUpdateWidgetPreview();
			}
		}
	}
    
    protected void onDefineUI() {
    	/** Обработка кнопок выхода */
    	findViewById(R.id.wg_config_ok).setOnClickListener(ok_listener);
    	findViewById(R.id.wg_config_cancel).setOnClickListener(cancel_listener);
    	
    	/** Выпадающий список для выбора аккаунтов */
    	wg_account_ddlist = (Spinner)findViewById(R.id.wg_account_ddlist);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// getAccount yields 0 when no account was stored for this widget, so no session matches
		// unless a user id is 0.
		long account_id = widgetPrefs.getAccount();
		for(int i=0;i<Sessions.getAll().size();i++){
			Session session = Sessions.getAll().get(i);			
			spinnerAdapter.add(session.getUser().screen_name);
			// If several sessions shared the id, the last matching index would win.
			if(session.getUser().id == account_id) account_number = i;
		}
		wg_account_ddlist.setAdapter(spinnerAdapter);
		wg_account_ddlist.setOnItemSelectedListener(listener);
		// Selecting an item later fires listener, which sets account_number again and refreshes
		// the preview.
		wg_account_ddlist.setSelection(account_number);
		
		
		/** Выпадающий список для выбора цвета */
		color_number = Integer.parseInt(widgetPrefs.getTheme());
		wg_color_ddlist = (Spinner)findViewById(R.id.wg_color_ddlist);
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.wg_colors));
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wg_color_ddlist.setAdapter(spinnerAdapter);
		wg_color_ddlist.setOnItemSelectedListener(listener2);
		// Stored numbers are 1-based, so theme 3 selects spinner position 2.
		wg_color_ddlist.setSelection(color_number-1);
		
		// The current wallpaper sits behind the preview so it looks as it would on the home
		// screen.
		Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
		((ImageView)findViewById(R.id.preview_back)).setImageDrawable(wallpaper);
    }
    
    
    private View.OnClickListener ok_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Settings are written first, so they are already stored when finishResultOk calls
			// updateWidget.
			saveWidgetSettings();
			finishResultOk();
		}
	};    
    
	private View.OnClickListener cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { finishResultCancel(); }
	};    
	
	private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			account_number = position;
			onUpdateWidgetPreview();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	}; 
	
	private AdapterView.OnItemSelectedListener listener2 = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			color_number = position+1;
			// The theme decides which layout is inflated, so the preview views are rebuilt before
			// being refilled.
			onInflateWidgetLayout((ViewGroup)findViewById(R.id.preview_container));
			onUpdateWidgetPreview();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
	};    
	
	private void finishResultCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void finishResultOk() {
		/** Обновляем виджет */
		updateWidget();
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	protected void saveWidgetSettings() {
		// Expects account_number to be a valid index into Sessions.getAll(); -1 would throw here.
		widgetPrefs.setAccount(Sessions.getAll().get(account_number).getUser().id);
		widgetPrefs.setTheme(String.valueOf(color_number));
	}
	
	protected WidgetPreferences getWidgetPreferences() {
		return widgetPrefs;
	}

	protected int getSelectedTheme() {
		// Only theme number 2 gives the light theme; 1, 3 or any other value gives dark.
		return color_number==2?WIDGET_THEME_LIGHT:WIDGET_THEME_DARK;
	}
	
	protected Session getSelectedAccount() {
		return Sessions.getAll().get(account_number==-1?0:account_number);
	}
	
	/**
	 * Assigns account_id to every widget of the two providers whose stored account is 0, meaning
	 * none was set; widgets that already have an account keep it.
	 */
	public static void SetAccountIdForEmptyWidgets(Context context, long account_id) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int[] mids = TweetCasterWidget.getWidgetIds(context);
		int[] lids = TweetCasterLargeWidget.getWidgetIds(context);
		for(int id : mids) ids.add(id);
		for(int id : lids) ids.add(id);
		for(int id : ids){
			WidgetPreferences widgetPrefs = new WidgetPreferences(id);
			if(widgetPrefs.getAccount() == 0) widgetPrefs.setAccount(account_id);
		}
	}
	
	protected abstract void onInflateWidgetLayout(ViewGroup viewGroup);
	protected abstract void onUpdateWidgetPreview();
	protected abstract void updateWidget();
}
