// Stand-in for the PSM MRAID SDK's click-through screen. Ads are not rebuilt: it shows the
// clicked ad address (extra "url") as plain text, and a tap closes it.
package psm.advertising.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PsmClickAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText(getIntent().getStringExtra("url"));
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
