/*
 * Configures the scrollable widget and adds an opacity seek bar to the shared screen. The bar
 * works in percent, while preferences hold 0 to 255. Each bar change updates the percent label and
 * the preview background alpha; OK saves the converted opacity with account and theme. Confirming
 * broadcasts a rebuild request to the scrollable widget provider.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;
import java.util.Date;

public class WidgetConfigureScrollable extends WidgetConfigure {

	private TextView opacityLabel;
	private SeekBar opacitySeekBar;
	
	/**
	 * Only progress changes matter; each one rewrites the percent label and redraws the preview at
	 * the new opacity.
	 */
	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			opacityLabel.setText(progress+"%");
			onUpdateWidgetPreview();
		}
	};

	@Override
	protected void onDefineUI() {
		super.onDefineUI();
		findViewById(R.id.opacity_container).setVisibility(View.VISIBLE);
		opacityLabel = (TextView) findViewById(R.id.wg_opacity_value);
		opacitySeekBar = (SeekBar) findViewById(R.id.wg_opacity_seekbar);
		// Converts stored 0 to 255 into percent with integer division, e.g. 255 gives 100 and 128
		// gives 50.
		opacitySeekBar.setProgress(getWidgetPreferences().getOpacity() * 100 / 255);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
	}
	
	@Override
	protected void saveWidgetSettings() {
		// The base class saves account and theme first, then opacity is added.
		super.saveWidgetSettings();
		getWidgetPreferences().setOpacity(getSelectedOpacity());
	}
	
	private int getSelectedOpacity() {
		// Before onDefineUI has run there is no bar, so opacity 0 is returned.
		if(opacitySeekBar == null) return 0;
		// Percent back to 0 to 255, e.g. 50 gives 127 and 100 gives 255; the cap below bounds
		// larger results.
		int opacityForSave = opacitySeekBar.getProgress() * 255 / 100;
		if(opacityForSave > 255) opacityForSave = 255;
		return opacityForSave;
	}
	
	
	@Override
	protected void updateWidget() {
		// The same broadcast as the large widget, sent to TweetCasterLargeWidgetScrollable.
		final Intent intent_build_update = new Intent(this, TweetCasterLargeWidgetScrollable.class);
		intent_build_update.putExtra("com.handmark.tweetcaster.id_widget", mAppWidgetId);
		intent_build_update.setAction("build_update");
		sendBroadcast(intent_build_update);
	}
	
	@Override
	protected void onInflateWidgetLayout(ViewGroup viewGroup) {
		viewGroup.removeAllViews();
        int layout_id = R.layout.widget_scrollable_dark;
		if(getSelectedTheme() == WIDGET_THEME_PINK) layout_id = R.layout.widget_scrollable_pink;
		else if(getSelectedTheme() == WIDGET_THEME_LIGHT) layout_id = R.layout.widget_scrollable_light;
		View view = getLayoutInflater().inflate(layout_id, null);
		// Fixed 300 by 160 dp preview size.
		view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(300), DensityHelper.dipsToPixels(160)));
		viewGroup.addView(view);
	}
	
	@Override
	protected void onUpdateWidgetPreview() {
		TextView tv = (TextView) findViewById(R.id.wg_account_screen_name);
		tv.setText("@"+getSelectedAccount().getUser().screen_name);
		
		TwitStatus tweet = getTweetForDisplay();
		if(tweet == null){
			tweet = new TwitStatus();
			tweet.user = getSelectedAccount().getUser();
			tweet.created_at = new Date().getTime();
			tweet.text = "It is widget preview text.";
		}
		
        // The preview hides the list and shows a single tweet card instead.
        findViewById(R.id.list_view).setVisibility(View.GONE);
        findViewById(R.id.twit_preview).setVisibility(View.VISIBLE);
                
        //setting background opacity for this screen
        Helper.setAlpha((ImageView)findViewById(R.id.wg_tweet_body_bg), getSelectedOpacity());
        
        ((TextView)findViewById(R.id.user_name)).setText(NamesDisplayHelper.getName((tweet).getDisplayedTweet().user));
        
        long created_date = tweet.created_at;
        String ago_text = DateHelper.getAbsoluteAge(created_date);
        ((TextView)findViewById(R.id.ago)).setText(ago_text);

        SpannableStringBuilder spannable = TweetHelper.getSpannableText(tweet);
        ((TextView)findViewById(R.id.twit_text_light)).setText(spannable);
        
        MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl((tweet).getDisplayedTweet().user), (ImageView)findViewById(R.id.twit_image));
        
        // The bottom buttons row is made visible in the preview.
        findViewById(R.id.ll_bottom_buttons).setVisibility(View.VISIBLE);
	}
	
	private TwitStatus getTweetForDisplay() {
		TwitStatus tweet = null;
		// Reads the timeline held by the selected session, unlike the other widgets, which load it
		// from the database storage.
		ArrayList<TweetData> list = getSelectedAccount().timeline.fetchTweets();
		FilterHelper.doFilter(list, FilterHelper.ContentFilter.ALL);
		ArrayList<TweetData> real_tweets = new ArrayList<TweetData>();
		for(TweetData d : list){
			if(d.status == ItemStatus.NORMAL || d.status == ItemStatus.MY_TWEET) real_tweets.add(d);
		}
		// Returns the first NORMAL or MY_TWEET item after filtering, or null when none remain.
		return real_tweets.size() == 0 ? tweet : real_tweets.get(0).twit;
	}
}
