// Stand-in for the AerServ SDK's ad configuration: keeps the listener and the preload flag.
package com.aerserv.sdk;

import android.content.Context;

import java.util.Collections;

public class AerServConfig {
    AerServEventListener listener;
    boolean preload;

    public AerServConfig(Context context, String placement) {
    }

    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    void fire(AerServEvent... events) {
        if (listener != null)
            for (AerServEvent event : events)
                listener.onAerServEvent(event, Collections.<Object>emptyList());
    }
}
