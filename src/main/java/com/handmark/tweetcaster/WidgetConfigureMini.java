/*
 * Configures the compact widget, whose preview shows only the selected account's screen name;
 * confirming rebuilds the widget directly through TweetCasterWidget.
 */
package com.handmark.tweetcaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.utils.DensityHelper;

public class WidgetConfigureMini extends WidgetConfigure {
	
	@Override
	protected void updateWidget() {
		// Calls the provider in-process instead of sending a broadcast.
		TweetCasterWidget.buildUpdate(this, mAppWidgetId);
	}
	
	@Override
	protected void onInflateWidgetLayout(ViewGroup viewGroup) {
		viewGroup.removeAllViews();
        int layout_id = R.layout.widget_compose_dark;
		if(getSelectedTheme() == WIDGET_THEME_PINK) layout_id = R.layout.widget_compose_pink;
		else if(getSelectedTheme() == WIDGET_THEME_LIGHT) layout_id = R.layout.widget_compose_light;
		View view = getLayoutInflater().inflate(layout_id, null);
		// Fixed 300 by 80 dp preview size.
		view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(300), DensityHelper.dipsToPixels(80)));
		viewGroup.addView(view);
	}

	@Override
	protected void onUpdateWidgetPreview() {
		TextView tv = (TextView) findViewById(R.id.wg_account_screen_name);
		tv.setText("@"+getSelectedAccount().getUser().screen_name);
	}
	
}
