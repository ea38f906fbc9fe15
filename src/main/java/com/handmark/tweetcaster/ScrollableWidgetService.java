/*
 * Gives collection widgets a StackRemoteViewsFactory built from the application context and the
 * requesting intent.
 */
package com.handmark.tweetcaster;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class ScrollableWidgetService extends RemoteViewsService {
    
    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), 
                intent);
    }
}
