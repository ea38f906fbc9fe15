package com.handmark.tweetcaster;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;

/**
 * A popup menu whose drop-down is centred on its anchor view.
 */
public class CenteredPopupMenu extends PopupMenu {

    public CenteredPopupMenu(Context context, View anchor) {
        super(context, anchor, Gravity.CENTER);
    }
}
