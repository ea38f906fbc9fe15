/*
 * Optional interfaces a fragment can implement to support refreshing, jumping to the top, or
 * showing extra options for a view.
 */
package com.handmark.tweetcaster;

import android.view.View;

public final class FragmentFeatures {

    public interface Refresh {
        void refresh();
    }

    public interface JumpToTop {
        void jumpToTop();
    }

    public interface ShowAdditionalOptions {
        boolean showAdditionalOptions(View v);
    }

}
