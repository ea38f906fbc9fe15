/*
 * Configures the large widget. The preview is a theme-specific large layout sized 300 by 150 dp,
 * filled with the account name and the tweet from getTweetForDisplay. The widget is refreshed by a
 * "build_update" broadcast to TweetCasterLargeWidget that carries the widget id.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

public class WidgetLargeConfigActivity extends WidgetConfigActivity {
    @Override
    protected void updateWidget() {
        // An explicit intent targets the widget receiver directly; the id travels under the app's
        // own extra key, not the appwidget one.
        Intent intentUpdate = new Intent(this, TweetCasterLargeWidget.class);
        intentUpdate.putExtra("com.handmark.tweetcaster.id_widget", getWidgetId());
        intentUpdate.setAction("build_update");
        sendBroadcast(intentUpdate);
    }

    @Override
    protected void onInflateWidgetLayout(ViewGroup parent) {
        // Clearing first makes a theme change replace the old preview instead of stacking a second
        // one.
        parent.removeAllViews();

        View view =null;
        // Pink and light have their own layouts; any other value, DARK included, gets the dark
        // one.
        if (getSelectedTheme() == WIDGET_THEME_PINK)
            view=getLayoutInflater().inflate(R.layout.widget_large_pink, parent, false);
        else if (getSelectedTheme() == WIDGET_THEME_LIGHT)
            view=getLayoutInflater().inflate(R.layout.widget_large_light, parent, false);
        else
            view=getLayoutInflater().inflate(R.layout.widget_large_dark, parent, false);

        // Fixed dp size converted to pixels, so the preview keeps its proportions on any density.
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(this,
                300.0F),
                DensityHelper.dipsToPixels(this,
                        150.0F)));
        parent.addView(view);
    }

    @Override
    protected void onUpdateWidgetPreview() {
        // Name and avatar come from getDisplayedTweet().user, while age and text are taken from tw
        // itself.
        final TwitStatus tw = getTweetForDisplay();

        ((TextView) findViewById(R.id.wg_account_screen_name)).setText("@"+getSelectedSession().getUserScreenName());
        ((TextView) findViewById(R.id.user_name)).setText(NamesDisplayHelper.getName(tw.getDisplayedTweet().user));
        ((TextView) findViewById(R.id.ago)).setText(DateHelper.getAbsoluteAge(tw.created_at));
        ((TextView) findViewById(R.id.twit_text_light)).setText(TweetHelper.getSpannableText(tw));
        MediaDisplayer.displayUserImage(
                UserHelper.getDensitiesAvatarUrl(tw.getDisplayedTweet().user),
                (ImageView) findViewById(R.id.twit_image));
    }
}
