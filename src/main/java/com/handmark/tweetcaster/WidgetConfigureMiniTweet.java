/*
 * Configures the single-tweet widget. The preview shows the first normal or own tweet from the
 * selected account's stored timeline, or a placeholder tweet when none is found. Confirming
 * rebuilds the widget directly through TweetCasterWidgetTweet.buildUpdate.
 */
package com.handmark.tweetcaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.db.DataList;
import com.handmark.tweetcaster.db.DbTweetStorage;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.FilterHelper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;
import java.util.Date;

public class WidgetConfigureMiniTweet extends WidgetConfigure {

	@Override
	protected void updateWidget() {
		// The two boolean flags are passed as they stand to the provider's buildUpdate.
		TweetCasterWidgetTweet.buildUpdate(this, mAppWidgetId, false, true);
	}
	
	@Override
	protected void onInflateWidgetLayout(ViewGroup viewGroup) {
		viewGroup.removeAllViews();
        int layout_id = R.layout.widget_tweet_dark;
		if(getSelectedTheme() == WIDGET_THEME_PINK) layout_id = R.layout.widget_tweet_pink;
		else if(getSelectedTheme() == WIDGET_THEME_LIGHT) layout_id = R.layout.widget_tweet_light;
		View view = getLayoutInflater().inflate(layout_id, null);
		// Fixed 300 by 80 dp preview size, converted to pixels.
		view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(300), DensityHelper.dipsToPixels(80)));
		viewGroup.addView(view);
		
	}

	@Override
	protected void onUpdateWidgetPreview() {
		TwitStatus tweet = getTweetForDisplay();
		// The placeholder uses the selected user and the current time, so name, age and avatar can
		// still be filled.
		if(tweet == null){
			tweet = new TwitStatus();
			tweet.user = getSelectedAccount().getUser();
			tweet.created_at = new Date().getTime();
			tweet.text = "It is widget preview text.";
		}
		((TextView)findViewById(R.id.user_name)).setText(NamesDisplayHelper.getName(tweet.getDisplayedTweet().user));
		((TextView)findViewById(R.id.ago)).setText(DateHelper.getAbsoluteAge(tweet.created_at));	
		((TextView)findViewById(R.id.twit_text_light)).setText(TweetHelper.getSpannableText(tweet));
		MediaDisplayer.displayUserImage(UserHelper.getDensitiesAvatarUrl(tweet.getDisplayedTweet().user), (ImageView)findViewById(R.id.twit_image));	
	}
	
	private TwitStatus getTweetForDisplay() {
		TwitStatus tweet = null;
		long account_id = getSelectedAccount().getUser().id;
		// The timeline comes from the database storage for the selected account's user id.
		DataList timeline = DataList.Factory.getTimeline(account_id, DbTweetStorage.getInstance(), null);
		ArrayList<TweetData> list = timeline.fetchTweets();
		FilterHelper.doFilter(list, FilterHelper.ContentFilter.ALL);
		ArrayList<TweetData> real_tweets = new ArrayList<TweetData>();
		for(TweetData d : list){
			// Items with other statuses are skipped; the first remaining item wins, and with none
			// the result is null.
			if(d.status == ItemStatus.NORMAL || d.status == ItemStatus.MY_TWEET) real_tweets.add(d);
		}
		return real_tweets.size() == 0 ? tweet : real_tweets.get(0).twit;
	}
}
