/*
 * Optional interfaces a fragment may implement to refresh, jump to the top, or show extra options
 * for a view.
 */
package com.handmark.tweetcaster.tabletui;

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
