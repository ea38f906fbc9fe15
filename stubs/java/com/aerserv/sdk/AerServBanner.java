// Stand-in for the AerServ banner view: a plain placeholder saying "Ad"; every show() loads
// without network.
package com.aerserv.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AerServBanner extends TextView {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void configure(AerServConfig config) {
        this.config = config;
    }

    public void show() {
        final AerServConfig shown = config;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown.fire(AerServEvent.AD_LOADED);
            }
        });
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
    }
}
