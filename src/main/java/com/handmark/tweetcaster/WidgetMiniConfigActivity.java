/*
 * Configures the compact compose widget. The preview is a theme-specific compose layout sized 300
 * by 80 dp that shows only the chosen account's screen name. The widget is refreshed by calling
 * TweetCasterWidget.buildUpdate directly.
 */
package com.handmark.tweetcaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.utils.DensityHelper;

public class WidgetMiniConfigActivity extends WidgetConfigActivity {

    @Override
    protected void updateWidget() {
        TweetCasterWidget.buildUpdate(this, getWidgetId());
    }

    @Override
    protected void onInflateWidgetLayout(ViewGroup parent) {
        // Cleared so that switching theme swaps the preview rather than adding another.
        parent.removeAllViews();

        View view=null;
        if (getSelectedTheme() == WIDGET_THEME_PINK)
            view=getLayoutInflater().inflate(R.layout.widget_compose_pink, parent, false);
        else if (getSelectedTheme() == WIDGET_THEME_LIGHT)
            view=getLayoutInflater().inflate(R.layout.widget_compose_light, parent, false);
        else
            view=getLayoutInflater().inflate(R.layout.widget_compose_dark, parent, false);

        view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(this,
                300.0F),
                DensityHelper.dipsToPixels(this,
                        80.0F)));
        parent.addView(view);
    }

    /**
     * Loads no tweet, because this layout only shows the account label.
     */
    @Override
    protected void onUpdateWidgetPreview() {
        ((TextView) findViewById(R.id.wg_account_screen_name)).setText("@" + getSelectedSession().getUserScreenName());
    }
}
