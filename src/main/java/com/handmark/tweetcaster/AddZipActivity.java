/*
 * Form screen that returns the text typed into its field to the calling activity. Save returns
 * RESULT_OK with the field's text under RESULT_TEXT; cancel returns RESULT_CANCELED without data;
 * both finish the activity.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class AddZipActivity extends BaseActivity {

    /**
     * Extra key the caller reads from the result Intent when resultCode is RESULT_OK.
     */
    public static final String RESULT_TEXT = "text";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_zip_activity);

        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cancel and save get this listener, so any id other than save is handled as
                // cancel.
                if (v.getId() == R.id.save) {
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra(AddZipActivity.RESULT_TEXT, ((EditText) findViewById(R.id.zip_edit_text)).getText().toString()));
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        };

        findViewById(R.id.cancel).setOnClickListener(buttonClick);
        findViewById(R.id.save).setOnClickListener(buttonClick);
    }
}
