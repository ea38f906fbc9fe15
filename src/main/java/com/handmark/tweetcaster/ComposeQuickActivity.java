/*
 * A compact compose screen that passes nearly all its work to a ComposeUIHelper in phone mode.
 * onCreate wires the close, camera, gallery and post buttons to helper actions, builds the helper,
 * then feeds it the starting intent. Lifecycle, key, activity-result, permission and result
 * callbacks are all forwarded to the helper. The title shows the current session's screen name and
 * is refreshed when a new intent arrives. The helper reports back through onResult, where one tag
 * turns the post button on or off.
 */
package com.handmark.tweetcaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.tweetcaster.sessions.Sessions;

public class ComposeQuickActivity extends SessionedActivity implements OnResultListener {
    private ComposeUIHelper composeHelper;
    private View postButton;

    /**
     * Intent that opens this screen with the account id in an extra.
     */
    public static Intent getOpenIntent(Context context, long accId) {
        return new Intent(context, ComposeQuickActivity.class)
                .putExtra("com.handmark.tweetcaster.account_id", accId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_quick_activity);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.compose_close: {
                        // Close acts like the back key. If the helper consumes it (returns true),
                        // the screen stays open; otherwise the activity finishes.
                        if (!composeHelper.onKeyDown(KeyEvent.KEYCODE_BACK)) {
                            finish();
                        }
                        break;
                    }
                    case R.id.compose_camera_button: {
                        composeHelper.onAction(ComposeUIHelper.CAPTURE_IMAGE);
                        break;
                    }
                    case R.id.compose_attachments_button: {
                        composeHelper.onAction(ComposeUIHelper.GALLERY_IMAGE);
                        break;
                    }
                    case R.id.compose_post_button: {
                        composeHelper.onAction(ComposeUIHelper.POST);
                        break;
                    }
                }
            }
        };

        findViewById(R.id.compose_close).setOnClickListener(clickListener);
        findViewById(R.id.compose_camera_button).setOnClickListener(clickListener);
        findViewById(R.id.compose_attachments_button).setOnClickListener(clickListener);
        // Kept in a field so onResult can enable or disable it later.
        postButton = findViewById(R.id.compose_post_button);
        postButton.setOnClickListener(clickListener);

        // The listeners read composeHelper only when clicked, which happens after onCreate
        // returns. Building the helper after wiring them therefore works. handleIntent runs only
        // after the helper's own onCreate.
        composeHelper = new ComposeUIHelper(ComposeUIHelper.PHONE, this);
        composeHelper.onCreate();
        composeHelper.handleIntent(getIntent());
        ((TextView)findViewById(R.id.compose_title)).setText("@" + Sessions.getCurrent().accountUserScreenName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        composeHelper.handleIntent(intent);
        ((TextView)findViewById(R.id.compose_title)).setText("@" + Sessions.getCurrent().accountUserScreenName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        composeHelper.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper gets the first chance at every key. Default handling runs only when the
        // helper returns false.
        return composeHelper.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        composeHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go straight to the helper without calling the superclass.
        composeHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(String tag, boolean result, Object... data) {
        switch (tag) {
            case "compose_set_post_button_enabled": {
                // True enables the post button and false disables it. Every tag, this one
                // included, is then passed on to the helper.
                postButton.setEnabled(result);
                break;
            }
        }

        composeHelper.onResult(tag, result, data);
    }
}
