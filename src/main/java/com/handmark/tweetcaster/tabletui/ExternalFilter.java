package com.handmark.tweetcaster.tabletui;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A filter picker shown by the activity, outside the fragment it filters. The activity is the
 * Viewer: it shows the label and, when tapped, a popup menu that the visible Controller fragment
 * fills and handles.
 */
public final class ExternalFilter {

    public interface Controller {
        void configureExternalFilterMenu(Menu menu);

        void onExternalFilterMenuClicked(MenuItem menuItem);
    }

    public interface Viewer {
        void showExternalFilterLabel(int labelId);
    }

}
