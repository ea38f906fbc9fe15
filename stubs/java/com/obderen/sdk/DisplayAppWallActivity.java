// Stand-in for the Obderen SDK's app wall screen (shown as a popup). The app wall service is not
// rebuilt: the screen shows a plain "App wall" placeholder with the address it would load, and a
// tap closes it.
package com.obderen.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class DisplayAppWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("com.obderen.sdk.APP_WALL_URL_EXTRA");
        TextView placeholder = new TextView(this);
        placeholder.setText(url == null ? "App wall" : "App wall\n" + url);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(placeholder);
    }
}
