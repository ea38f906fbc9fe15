/*
 * Configures the scrollable widget and adds two controls to the shared screen: a previews checkbox
 * and an opacity seek bar. onDefineUI runs the base setup, then reveals and wires these controls.
 * The preview applies the chosen opacity to the tweet background. saveWidgetSettings stores both
 * values after the base account and theme, and the widget is refreshed by a "build_update"
 * broadcast to TweetCasterLargeWidgetScrollable.
 */
package com.handmark.tweetcaster;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.media.MediaDisplayer;
import com.handmark.tweetcaster.preference.WidgetPreferences;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.DateHelper;
import com.handmark.utils.DensityHelper;
import com.handmark.utils.Helper;
import com.handmark.utils.NamesDisplayHelper;
import com.handmark.utils.TweetHelper;
import com.handmark.utils.UserHelper;

public class WidgetScrollableConfigActivity extends WidgetConfigActivity {

    /**
     * Null until onDefineUI runs; getSelectedOpacity checks for that.
     */
    private SeekBar opacitySeekBar;
    private TextView opacityLabel;

    private CheckedTextView previewsCheckBox;

    @Override
    protected void onDefineUI() {
        super.onDefineUI();

        // These rows are made visible only by this subclass.
        View container = findViewById(R.id.wg_prefs_previews_container);
        container.setVisibility(View.VISIBLE);
        findViewById(R.id.wg_prefs_previews_devider).setVisibility(View.VISIBLE);
        previewsCheckBox = (CheckedTextView) findViewById(R.id.wg_previews_checkbox);
        // Previews always start checked, whatever was saved before.
        previewsCheckBox.setChecked(true);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewsCheckBox.toggle();
            }
        });

        findViewById(R.id.wg_prefs_opacity_container).setVisibility(View.VISIBLE);
        findViewById(R.id.wg_prefs_opacity_devider).setVisibility(View.VISIBLE);
        opacityLabel = (TextView) findViewById(R.id.wg_opacity_value);
        opacityLabel.setText("100%");
        opacitySeekBar = (SeekBar) findViewById(R.id.wg_opacity_seekbar);
        // Saved opacity is 0 to 255 and the bar is in percent, using integer division: 128 * 100 /
        // 255 = 50.
        opacitySeekBar.setProgress(getWidgetPreferences().getOpacity() * 100 / 255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move updates the label and redraws the preview, so the background alpha
                // follows the bar live.
                opacityLabel.setText(progress + "%");
                onUpdateWidgetPreview();
            }
        });
    }

    @Override
    protected void saveWidgetSettings() {
        super.saveWidgetSettings();
        // Show-previews is saved through a static call keyed by widget id, and opacity through
        // this widget's preferences instance.
        WidgetPreferences.setShowPreviews(getWidgetId(), previewsCheckBox.isChecked());
        getWidgetPreferences().setOpacity(getSelectedOpacity());
    }

    /**
     * Converts percent back to 0 to 255, e.g. 50 * 255 / 100 = 127 and 100 gives 255; a saved 128
     * therefore comes back as 127. It returns 0 if called before the bar exists.
     */
    private int getSelectedOpacity() {
        int opacity;

        if (opacitySeekBar == null) {
            opacity = 0;
        } else {
            opacity = opacitySeekBar.getProgress() * 255 / 100;
            if (opacity > 255)
                opacity = 255;
        }

        return opacity;
    }

    @Override
    protected void updateWidget() {
        // Same broadcast form as the large widget, sent to the scrollable widget's receiver.
        Intent intentUpdate = new Intent(this, TweetCasterLargeWidgetScrollable.class);
        intentUpdate.putExtra("com.handmark.tweetcaster.id_widget", getWidgetId());
        intentUpdate.setAction("build_update");
        sendBroadcast(intentUpdate);
    }

    @Override
    protected void onInflateWidgetLayout(ViewGroup parent) {
        // Cleared so a theme change replaces the preview.
        parent.removeAllViews();
        View view = null;

        // Any theme other than pink or light, DARK included, uses the dark layout.
        if (getSelectedTheme() == WIDGET_THEME_PINK)
            view = getLayoutInflater().inflate(R.layout.widget_scrollable_pink, parent, false);
        else if (getSelectedTheme() == WIDGET_THEME_LIGHT)
            view = getLayoutInflater().inflate(R.layout.widget_scrollable_light, parent, false);
        else
            view = getLayoutInflater().inflate(R.layout.widget_scrollable_dark, parent, false);

        // 160 dp tall, taller than the other previews, converted to pixels for the device density.
        view.setLayoutParams(new ViewGroup.LayoutParams(DensityHelper.dipsToPixels(this,
                300.0F),
                DensityHelper.dipsToPixels(this,
                        160.0F)));
        parent.addView(view);
    }

    @Override
    protected void onUpdateWidgetPreview() {
        final TwitStatus tw = getTweetForDisplay();

        // The preview hides the list and shows one tweet with the bottom buttons.
        findViewById(R.id.list_view).setVisibility(View.GONE);
        findViewById(R.id.twit_preview).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_bottom_buttons).setVisibility(View.VISIBLE);
        final ImageView bg = (ImageView) findViewById(R.id.wg_tweet_body_bg);

        // Applies the selected 0 to 255 opacity to the tweet background image.
        Helper.setAlpha(bg, getSelectedOpacity());

        ((TextView) findViewById(R.id.wg_account_screen_name)).setText("@" + getSelectedSession().getUserScreenName());
        ((TextView) findViewById(R.id.user_name)).setText(NamesDisplayHelper.getName(tw.getDisplayedTweet().user));
        ((TextView) findViewById(R.id.ago)).setText(DateHelper.getAbsoluteAge(tw.created_at));
        ((TextView) findViewById(R.id.twit_text_light)).setText(TweetHelper.getSpannableText(tw));
        MediaDisplayer.displayUserImage(
                UserHelper.getDensitiesAvatarUrl(tw.getDisplayedTweet().user),
                (ImageView) findViewById(R.id.twit_image));
    }
}
